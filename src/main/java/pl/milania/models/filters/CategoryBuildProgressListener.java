/*
 * Callbacks for build progress: start, step count, each step, stop.
 */
package pl.milania.models.filters;

public interface CategoryBuildProgressListener
{
	public void startBuilding();
	public void buildingSteps(int stepCount);
	public void step();
	public void stopBuilding();
}

/*
 * Callback pair for a route lookup: a start notice, then the route or the failure.
 */
package pl.milania.bll.tasks;

import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;

public interface IRouteDetermineListener {
	public void startDetermineRoute();
	public void stopDetermineRoute(Position[] route, OrlenMobileException ex);
}

/*
 * Holds the northeast and southwest corner positions of a route's bounding box, set once through
 * the constructor.
 */
package pl.milania.common;

public class RouteBound {
	Position mNortheast;
	Position mSouthwest;
	
	public RouteBound(Position northeast, Position southwest){
		this.mNortheast = northeast;
		this.mSouthwest = southwest;
	}

	public Position getNortheast() {
		return mNortheast;
	}
	
	public Position getSouthwest() {
		return mSouthwest;
	}
}

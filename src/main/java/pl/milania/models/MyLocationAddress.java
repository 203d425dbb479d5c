/*
 * A custom address whose isMyLocation reports whether it still holds only the starting position.
 */
package pl.milania.models;

import pl.milania.common.Position;

public class MyLocationAddress extends CustomAddress {

	public MyLocationAddress(Position position) {
		super(position);
	}

	public boolean isMyLocation() {
		return mCurrent;
	}
}

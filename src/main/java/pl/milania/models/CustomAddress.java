/*
 * Wraps a raw position as an address whose label text is shown as is until a resolved location is
 * set, after which it behaves like its parent class.
 */
package pl.milania.models;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.Position;

public class CustomAddress extends ExtendedAddress {

	/**
	 * True while only coordinates are known; setAddress clears it.
	 */
	boolean mCurrent;
	
	public CustomAddress(Position position) {
		mAddress = new ExtendedLocation();
		mAddress.setLongitude(position.getLongitude());
		mAddress.setLatitude(position.getLatitude());
		mCurrent = true;
	}
	
	private CustomAddress() {
	}
	
	@Override
	public String getLabel() {
		return mCurrent ? mLabel : super.getLabel();
	}
	
	@Override
	public String getReadableAddress() {
		return mCurrent ? mLabel : super.getReadableAddress();
	}

	@Override
	public void setAddress(ExtendedLocation addr) {
		super.setAddress(addr);
		mCurrent = false;
	}
	
	@Override
	public CustomAddress clone() {
		ExtendedLocation adr = null;
		if (mAddress != null ) {
			adr = super.cloneAddress(mAddress);
		}
		CustomAddress addr = new CustomAddress();
		addr.setAddress(adr);
		addr.setLabel(mLabel);
		// Copied after setAddress, because setAddress would otherwise leave the clone non-current.
		addr.mCurrent = this.mCurrent;
		return addr;
	}
	
	public boolean isCurrent() {
		return mCurrent;
	}

}

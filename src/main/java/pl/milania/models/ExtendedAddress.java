/*
 * Pairs an optional resolved location with a display label. While a location is set, the label is
 * refreshed from its full readable address; when the location is absent, the stored label stands
 * in for it. getPosition turns the location into coordinates and throws the application's
 * exception when there is no location or it has no coordinates.
 */
package pl.milania.models;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;

public class ExtendedAddress {
	
	protected ExtendedLocation mAddress;
	protected String mLabel;
	
	public ExtendedAddress(ExtendedLocation address) {
		this();
		if (address != null) {
			mAddress = address;
			mLabel = mAddress.getReadableFullAddress();
		}
	}
	
	public ExtendedAddress() {
		mAddress = null;
		// Empty label rather than null, so a fresh empty address returns an empty string from
		// getLabel and getReadableAddress.
		mLabel = new String();
	}
	
	public String getLabel() {
		return isEmpty() ? mLabel : getReadableAddress();
	}
	
	public String getReadableAddress() {
		return mAddress == null ? mLabel : mAddress.getReadableFullAddress();
	}
	
	public Position getPosition() throws OrlenMobileException {
		if (mAddress == null) {
			throw new OrlenMobileException(ERRORS.EMPTY_ADDRESS);
		}
		Position position = new Position();
		try {
			position.setLatitude(mAddress.getLat());
			position.setLongitude(mAddress.getLon());
		} catch (IllegalStateException ex) {
			// An IllegalStateException from the coordinate getters is rewrapped, so callers see
			// only the application's exception type.
			throw new OrlenMobileException(ERRORS.ADDRESS_WITHOUT_COORDINATES, ex);
		}
		return position;
	}
	
	protected ExtendedLocation cloneAddress(ExtendedLocation adr) {
		ExtendedLocation a = new ExtendedLocation(adr.getNr(), adr.getUlica(), adr.getMiejscowosc(), 
				adr.getGmina(), adr.getPowiat(), adr.getWojewodztwo(), adr.getAdres(),  adr.getLat(),  adr.getLon());
		return a;		
	}
	
	public void setAddress(ExtendedLocation addr) {
		mAddress = addr;
		// A null location leaves the old label in place, so the last text survives.
		if (addr != null) {
			mLabel = mAddress.getReadableFullAddress();
		}
	}
	
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public static ExtendedAddress createEmptyAddress() {
		return new ExtendedAddress();
	}

	public boolean isEmpty() {
		return mAddress == null;
	}

	public ExtendedLocation getAddress() {
		return mAddress;
	}
	
	@Override
	public ExtendedAddress clone() {
		ExtendedLocation adr = null;
		if (mAddress != null ) {
			adr = cloneAddress(mAddress);
		}
		ExtendedAddress addr = new ExtendedAddress(adr);
		addr.setLabel(mLabel);
		return addr;
	}

	public void clearAddress() {
		// Only the location is dropped: mLabel keeps the last text, which getLabel then returns
		// because isEmpty becomes true.
		mAddress = null;
	}
	
}

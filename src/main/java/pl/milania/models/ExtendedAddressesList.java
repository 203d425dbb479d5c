/*
 * An ArrayList of addresses that can be built from an array of locations and queried for gaps.
 * Every gap helper tests isEmpty, meaning no location is set, and returns -1 or null when all
 * slots are filled.
 */
package pl.milania.models;

import java.util.ArrayList;
import java.util.Iterator;

import pl.milania.common.ExtendedLocation;

public class ExtendedAddressesList extends ArrayList<ExtendedAddress> {

	private static final long serialVersionUID = -1037183222250609058L;

	/**
	 * Each location becomes one entry, and a null element yields an empty address; a null array
	 * throws NullPointerException.
	 */
	public ExtendedAddressesList(ExtendedLocation[] addresesList) {
		super();
		for(ExtendedLocation address : addresesList) {
			this.add(new ExtendedAddress(address));
		}
	}
	
	public ExtendedAddressesList() {
		super();
	}
	
	public ArrayList<String> toReadableAddresesList() {
		// Sized to the list, so it holds one string per entry in the same order.
		ArrayList<String> list = new ArrayList<String>(this.size());
		for(ExtendedAddress addr : this) {
			list.add(addr.getReadableAddress());
		}
		return list;
	}
	

	/**
	 * An empty list counts as complete.
	 */
	public boolean isComplete() {
		for(ExtendedAddress addr : this) {
			if (addr.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public int getFirstEmptyIndex() {
		int i = 0;
		for(ExtendedAddress addr : this) {
			if (addr.isEmpty()) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public ExtendedAddress getFirstEmptyAddress() {
		Iterator<ExtendedAddress> iterator = this.iterator();
		while (iterator.hasNext()) {
			ExtendedAddress address = iterator.next();
			if (address.isEmpty()) {
				return address;
			}
		}
		return null;
	}
	
	public int getNonEmptyAddressesCount() {
		int count = 0;
		for(ExtendedAddress addr : this) {
			if (!addr.isEmpty()) {
				count++;
			}
		}
		return count;
	}
}

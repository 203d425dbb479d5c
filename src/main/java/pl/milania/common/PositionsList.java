/*
 * List of Position objects whose clone builds a deep copy.
 */
package pl.milania.common;

import java.util.ArrayList;

public class PositionsList extends ArrayList<Position> {

	private static final long serialVersionUID = -5404095230333526570L;
	
	/**
	 * Builds new Position objects from each element's coordinates, so copy and original share no
	 * elements.
	 */
	@Override
    public PositionsList clone() {
		PositionsList copy = new PositionsList();
		
		for (Position pos : this){
			copy.add(new Position(pos.getLongitude(),pos.getLatitude()));
		}
		
		return copy;
	}
	
}

/*
 * Holds the positions for a station query: a main list and an additional list, each replaced
 * wholesale by its setters.
 */
package pl.milania.bll.tasks;

import java.util.ArrayList;

import pl.milania.common.Position;
import pl.milania.common.PositionsList;

public class StationsQueryData
{
	PositionsList mMainPositions = new PositionsList();
	PositionsList mAdditionalPositions = new PositionsList();

	/**
	 * Returns the held list itself, so changes the caller makes alter this object's state.
	 */
	public PositionsList getMainPositions()
	{
		return mMainPositions;
	}

	/**
	 * Copies the main positions, in list order, into an array sized to the list.
	 */
	public Position[] getMainPositionsArray()
	{
		Position[] res = new Position[mMainPositions.size()];
		mMainPositions.toArray(res);
		return res;
	}

	/**
	 * Replaces any earlier main positions with just this one.
	 */
	public void setMainStation(Position position)
	{
		mMainPositions.clear();
		mMainPositions.add(position);
	}

	public void setMainStations(ArrayList<Position> positions)
	{
		mMainPositions.clear();
		mMainPositions.addAll(positions);
	}

	public void setMainStations(Position[] positionsToSearch)
	{
		mMainPositions.clear();
		for (Position pos : positionsToSearch)
			mMainPositions.add(pos);
	}

	public void setAdditionalPoint(PositionsList additionalPositions)
	{
		mAdditionalPositions.clear();
		mAdditionalPositions.addAll(additionalPositions);
	}

	public PositionsList getAdditionalPositions()
	{
		return mAdditionalPositions;
	}

}

/*
 * Holds the short form of a station: its type name and type id, station id, coordinates, a
 * stop-cafe flag, and a distance that starts unset. Each of these fields can be read and written
 * through accessors.
 */
package pl.milania.models;

public class StationShortDescription {
	
	/**
	 * distance value used when no distance has been set
	 */
	public static int NULL_DISTANCE_VALUE = -1;
	
	/**
	 * distance to the station
	 */
	protected int distance = NULL_DISTANCE_VALUE;
	
	/**
	 * gas station type string
	 */
	protected String gasStationType;
	
	/**
	 * gas station type id
	 */
	protected int gasStationTypeId;
	
	/**
	 * station id
	 */
	protected int id;
	
	/*
	 * station position
	 */
	protected double latitude;
	protected double longitude;
	
	protected boolean stopCafe;
	
	/**
	 * distance is not a parameter, so it keeps NULL_DISTANCE_VALUE until setDistance is called.
	 */
	public StationShortDescription(String gasStationType, int gasStationTypeId, int id, double latitude, double longitude, boolean stopCafe) {
		super();
	
		this.gasStationType = gasStationType;
		this.gasStationTypeId = gasStationTypeId;
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.stopCafe = stopCafe;
	}
	
	//------------------------------------------
	// GETTERS AND SETTERS
	//------------------------------------------

	public void setDistance(int distance) {
		// No range check is made, so any int, including -1, is stored as is.
		this.distance = distance;
	}
	
	/**
	 * A result of -1 (NULL_DISTANCE_VALUE) means no distance has been set, not a real distance.
	 */
	public int getDistance() {
		return distance;
	}
	
	public String getGasStationType() {
		return gasStationType;
	}

	public void setGasStationType(String gasStationType) {
		this.gasStationType = gasStationType;
	}

	public int getGasStationTypeId() {
		return gasStationTypeId;
	}

	public void setGasStationTypeId(int gasStationTypeId) {
		this.gasStationTypeId = gasStationTypeId;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isStopCafe() {
		return stopCafe;
	}

	public void setStopCafe(boolean stopCafe) {
		this.stopCafe = stopCafe;
	}
}

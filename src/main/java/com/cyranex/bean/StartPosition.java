package com.cyranex.bean;

public class StartPosition {
	public   static String address;
	public   static double latitue=0.0;
	public   static double longitude=0.0;
	public   static String name;
	public   static String city;
	public   static String townShip;

	public StartPosition() {
	}

	/**
	 * This writes to static fields, so constructing any instance changes the shared start point
	 * for every reader.
	 */
	public StartPosition(double latitude, double longtitude, String street,
			String region) {
		latitue=latitude;
		longitude=longtitude;
		address=street;	
	}

}

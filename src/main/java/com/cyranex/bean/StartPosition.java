/*
 * Keeps a single start point in static fields shared across the process.
 */
package com.cyranex.bean;

public class StartPosition {
	public   static String address;
	public   static double latitude=0.0;
	public   static double longitude=0.0;
	public   static String name;
	public   static String city;
	public   static String townShip;

	public StartPosition() {
	}

	/**
	 * Writes straight into the static fields, so constructing any instance replaces the start
	 * point for all code; only latitude, longitude and address change.
	 */
	public StartPosition(double latitude, double longitude, String street,
			String region) {
		StartPosition.latitude=latitude;
		StartPosition.longitude=longitude;
		address=street;	
	}

}

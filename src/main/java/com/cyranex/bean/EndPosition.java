/*
 * Keeps a single destination in static fields shared across the process, so each new value
 * overwrites the last; the coordinates start at 0.0.
 */
package com.cyranex.bean;

public class EndPosition {
	public static String address;
	public static double latitude=0.0;
	public static double longitude=0.0;
	public static String name;
	public static String city;
	public static String townShip;
}

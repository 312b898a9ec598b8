package com.brirodex.models.OpenWeather;

/**
 * System block of the response; numeric ids are held as double.
 */
public class Sys {
	public double type;
	public double id;
	public double message;
	public String country;
	/**
	 * Sunrise and sunset are timestamps held as double, not dates.
	 */
	public double sunrise;
	public double sunset;

	/*
	THEORIE :
		Sunrise is the moment when the upper limb of the Sun appears on the horizon in the morning.
Sunset is the moment when the upper limb of the Sun disappears below the horizon at night.
	*/
}

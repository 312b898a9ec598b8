package com.brirodex.models.OpenWeather;

/**
 * Wind speed plus direction in degrees.
 */
public class Wind {
	public double speed;
	/**
	 * Direction the wind comes from: 0 or 360 is north, 90 east, 180 south, 270 west.
	 */
	public double deg;

	/*
	THEORIE :
		The wind is the movement of air. It is caused by the uneven heating of the surface of the Earth
	by the Sun, by the rotation of the Earth, and by other forces.
		Wind is measured by its speed, by the direction from which it originates, and by changes in its direction.
	The direction of the wind is given with respect to the four points of the horizon and is often expressed in degrees:
	0°, 90°, 180°, 270°, or 360° if the wind blows from the north, east, south, west, or north, respectively.
	*/
}

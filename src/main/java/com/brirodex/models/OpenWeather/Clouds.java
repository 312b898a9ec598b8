/*
 * Holds one public double, all, which is 0.0 until assigned.
 */
package com.brirodex.models.OpenWeather;

public class Clouds {
	public double all;
}

/*
 * Five public double fields, each 0.0 until assigned, with no validation.
 */
package com.brirodex.models.OpenWeather;

public class Main {
	public double temp;
	public double pressure;
	public double humidity;
	public double temp_min;
	public double temp_max;

}

/*
 * One numeric id and three text fields; the Strings start as null.
 */
package com.brirodex.models.OpenWeather;

public class Weather {
	public double id;
	public String main;
	public String description;
	public String icon;
}

/*
 * Public fields hold the response's parts: position, conditions, readings, wind, clouds, system
 * data and place name.
 */
package com.brirodex.models.OpenWeather;

import java.util.List;

/**
 * The OpenWeather current-weather response.
 */
public class OpenWeatherModel {
	public Coord coord;
	public List<Weather> weather;
	public Main main;
	public Wind wind;
	public Clouds clouds;
	public Sys sys;
	public String name;
}

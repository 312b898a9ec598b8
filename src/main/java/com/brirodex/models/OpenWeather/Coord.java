package com.brirodex.models.OpenWeather;

/**
 * Geographic position of the city as returned by OpenWeather.
 */
public class Coord {
	/**
	 * Positive north, negative south, within -90 to 90.
	 */
	public double lat; // City geo location, latitude
	/**
	 * Positive east of the Greenwich meridian, within -180 to 180.
	 */
	public double lon; // City geo location, longitude

	/*
	THEORIE :
		Latitude

		In geography, latitude is a coordinate that specifies the north–south position of a point on the Earth's
	surface. Latitude is an angle which ranges from 0° to 90° north (positive) to 0° to 90° south (negative).

		Longitude

		Longitude is a geographic coordinate that specifies the east–west position of a point on the Earth's surface.
	It is an angular measurement, usually expressed in degrees and denoted by the Greek letter lambda (λ). Meridians
	(lines running from the North Pole to the South Pole) connect points with the same longitude. By convention,
	one of these, the Prime Meridian, which passes through the Royal Observatory, Greenwich, in southeast London,
	England, is accorded the position of zero longitude.
	*/
}

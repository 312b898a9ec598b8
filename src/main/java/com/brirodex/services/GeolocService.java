/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.brirodex.services;

public class GeolocService {
}

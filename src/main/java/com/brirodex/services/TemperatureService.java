package com.brirodex.services;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodex.enums.TemperatureType;
import com.brirodex.models.Parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts temperatures between Kelvin, Celsius (DEGREE) and Fahrenheit.
 */
public class TemperatureService {
    public static final double FEHRENHEIT_CONSTANT = 32;
    public static final double FEHRENHEIT_COEFFICIENT = 1.8;
    public static final double KELVIN_CONSTANT = 273.15;

    /**
     * Every pair is handled one way; same-unit pairs fall through unchanged.
     */
    public double convertTemperature(double temperature, TemperatureType from, TemperatureType destination) {
        // Tempeture from Kelvin to Degree
        if (from == TemperatureType.KELVIN && destination == TemperatureType.DEGREE) {
            // Example: 300 K gives 26.85 degrees.
            return temperature - KELVIN_CONSTANT;
        }
        // Tempeture from Kelvin to Fehrenheit
        else if (from == TemperatureType.KELVIN && destination == TemperatureType.FEHRENHEIT) {
            // Example: 300 K gives 26.85 * 1.8 + 32 = 80.33 F.
            return (temperature - KELVIN_CONSTANT) * FEHRENHEIT_COEFFICIENT + FEHRENHEIT_CONSTANT;
        }
        // Tempeture from Degree to Kelvin
        else if (from == TemperatureType.DEGREE && destination == TemperatureType.KELVIN) {
            // Example: 0 degrees gives 273.15 K.
            return KELVIN_CONSTANT + temperature;
        }
        // Tempeture from Degree to Fehrenheit
        else if (from == TemperatureType.DEGREE && destination == TemperatureType.FEHRENHEIT) {
            // Example: 100 degrees gives 212 F.
            return temperature * FEHRENHEIT_COEFFICIENT + FEHRENHEIT_CONSTANT;
        }
        // Tempeture from Fehrenheit to Kelvin
        else if (from == TemperatureType.FEHRENHEIT && destination == TemperatureType.KELVIN) {
            // Example: 212 F gives 180 / 1.8 + 273.15 = 373.15 K.
            return (temperature - FEHRENHEIT_CONSTANT) / FEHRENHEIT_COEFFICIENT + KELVIN_CONSTANT;
        }
        // Tempeture from Fehrenheit to Celcius
        else if (from == TemperatureType.FEHRENHEIT && destination == TemperatureType.DEGREE) {
            // Example: 212 F gives 100 degrees.
            return (temperature - FEHRENHEIT_CONSTANT) / FEHRENHEIT_COEFFICIENT;
        } else {
            // if the conversion isn't handled above, then we give the unchanged temperature back
            return temperature;
        }
    }

    /**
     * This function will change the temperature type
     * of the temperature fetched previously.
     *
     * @param activity the AppCompatActivity used to save the parameters
     */
    public void changeTemperatureType(AppCompatActivity activity) {
        // A Map of all the choices between to TemperatureType
        Map<TemperatureType, TemperatureType> conversions = new HashMap<>();
        // Each call advances one step in the cycle DEGREE, FEHRENHEIT, KELVIN, back to DEGREE.
        conversions.put(TemperatureType.DEGREE, TemperatureType.FEHRENHEIT);
        conversions.put(TemperatureType.FEHRENHEIT, TemperatureType.KELVIN);
        conversions.put(TemperatureType.KELVIN, TemperatureType.DEGREE);

        // Uses the current type as the conversion source, so it must be read before being
        // overwritten.
        TemperatureType currentType = Parameters.DefaultTemperatureType;
        TemperatureType newType;

        // We check if the current temperature type is known in values
        if (conversions.containsValue(currentType))
            // we apply the logic of the change
            newType = conversions.get(currentType);
        else
            newType = currentType;

        // We convert the temperature from the current type to the new one.
        Parameters.LastTemperature = (float) convertTemperature(Parameters.LastTemperature, currentType, newType);
        // We change the temperature type
        Parameters.DefaultTemperatureType = newType;
        // We save the modification in the parameters
        Parameters.save(activity);
    }
}

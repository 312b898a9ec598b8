package com.brirodex.enums;

/**
 * Temperature units; the value is what the preferences store and the text is what the screen
 * shows.
 */
public enum TemperatureType {
    /**
     * The stored values 1 to 3 come back through fromValue; the tests save 3 and expect Kelvin, so
     * keep this numbering.
     */
    DEGREE(1, "°C"),
    FEHRENHEIT(2, "°F"),
    KELVIN(3, "°K");

    private final int value;
    private final String text;

    TemperatureType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives DEGREE, the default unit.
     */
    public static TemperatureType fromValue(int value) {
        for (TemperatureType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEGREE;
    }

    @Override
    public String toString() {
        return text;
    }
}

package com.brirodex;

/**
 * Settings of the app's outside services: the ad units and the weather server.
 */
public class AppConfig {
    public static final String AdInterstitialUnitId = "interstitial-main";

    /**
     * The current-weather address; the system property brirodex.weather.url points it at another
     * server, such as the stand-in in stubs/weather.
     */
    public static String getOpenWeatherUrl() {
        // Read at every call, so a property set later, as each test does for its own server,
        // applies to the next request.
        return System.getProperty("brirodex.weather.url", "https://api.openweathermap.org/data/2.5/weather");
    }

    /**
     * The weather service's key, from the system property brirodex.weather.key.
     */
    public static String getOpenWeatherKey() {
        return System.getProperty("brirodex.weather.key", "");
    }
}

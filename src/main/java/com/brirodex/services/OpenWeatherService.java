/*
 * Builds a GET address from the configured server, the position and the key, and adds it to one
 * Volley queue that every instance shares. On success the listener gets the raw response text, and
 * on failure the error listener gets the error. The queue is made on first use from the
 * application context, so it is not tied to the activity that asked.
 */
package com.brirodex.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brirodex.AppConfig;

/**
 * Asks the OpenWeather server for the current weather at a position; the temperature comes in
 * Kelvin.
 */
public class OpenWeatherService {
    /**
     * This is static, so each service instance adds to the same queue; it stays null until the
     * first request.
     */
    private static RequestQueue requestQueue;
    private final Context context;

    public OpenWeatherService(Context context) {
        this.context = context;
    }

    public void GetTemperature(double latitude, double longitude, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The doubles go in as Java's own text form, so 59.91 becomes lat=59.91. A key that is not
        // set still adds appid= with nothing after it.
        String url = AppConfig.getOpenWeatherUrl() + "?lat=" + latitude + "&lon=" + longitude + "&appid=" + AppConfig.getOpenWeatherKey();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}

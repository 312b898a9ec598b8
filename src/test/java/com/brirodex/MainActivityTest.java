package com.brirodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Date;

import openweather.WeatherServer;

/** The start, the outside reading, the cached reading, its errors and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = Launcher.startWeatherServer();
        Launcher.fix = Launcher.location(59.91, 10.75);
        Launcher.denyNext = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same preferences file the app keeps its keys in, such as default_temperature_type and
     * last_temperature; tests write it before launch to set up state.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was made from, so it can be compared with
     * R.drawable values.
     */
    static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsBothPanelsInTheSavedUnit() throws Exception {
        // 3 is KELVIN, so both panels open in Kelvin: 268.7 shows as 269, and the 20 °C battery's
        // 293.15 shows as 293.
        prefs().edit().putInt("default_temperature_type", 3).commit();
        Launcher.device(20, true, true);
        Activity activity = Launcher.launch(null);
        assertEquals("269 °K", text(activity, R.id.txtTemperature) + " " + text(activity, R.id.txtParam));
        assertEquals("293 °K", text(activity, R.id.txtTemperatureInside) + " " + text(activity, R.id.txtParamInside));
        // The ad view is expected to be a text view showing Ad.
        assertEquals("Ad", text(activity, R.id.adView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());
    }

    @Test
    public void outsideReadingOfTheLocationIsShownAndSaved() throws Exception {
        Launcher.device(20, true, true);
        Activity activity = Launcher.launch(null);
        assertEquals("-4", text(activity, R.id.txtTemperature));
        assertEquals("Humidity : 86%", text(activity, R.id.txtHumidity));
        assertEquals(R.drawable.weather_state_01n, drawable(activity, R.id.imgWeather));
        // The saved value is in Celsius here: 268.7 − 273.15 = −4.45, checked within 0.01.
        assertEquals(268.7 - 273.15, prefs().getFloat("last_temperature", 0), 0.01);
        assertEquals("01n", prefs().getString("last_weather_icon", null));

        // Clearing the preferences drops the cached reading, so the second launch asks the server
        // again; the count of 2 checks that it did.
        prefs().edit().clear().commit();
        Launcher.fix = Launcher.location(30.04, 31.24);
        activity = Launcher.launch(null);
        assertEquals("30", text(activity, R.id.txtTemperature));
        assertEquals(R.drawable.weather_state_01d, drawable(activity, R.id.imgWeather));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void refreshRestartsAndShowsTheCachedReadingWithoutRequest() throws Exception {
        // The battery is 10 °C for the first launch and 31 °C before the refresh, so the inside
        // reading shows which launch read it.
        Launcher.device(10, true, true);
        Activity first = Launcher.launch(null);
        Launcher.device(31, true, true);
        // Refresh finishes the activity and starts a new MainActivity, which Launcher.tap launches
        // and returns.
        Activity second = Launcher.tap(first, "btnRefresh");
        assertNotSame(first, second);
        assertTrue(first.isFinishing());
        assertEquals("-4", text(second, R.id.txtTemperature));
        assertEquals("31", text(second, R.id.txtTemperatureInside));
        assertEquals(R.drawable.inside_hot, drawable(second, R.id.imgState));
        // Only the first launch reached the server; the new activity uses the saved reading.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void unknownIconCodeShowsNoWeatherIcon() throws Exception {
        // A reading saved now counts as fresh, so the launch shows 12 without a request. 99x
        // matches no icon, which gives weather_state_none.
        prefs().edit().putString("last_measure_time", Utils.convertDateToString(new Date()))
                .putFloat("last_temperature", 12).putString("last_weather_icon", "99x").commit();
        Activity activity = Launcher.launch(null);
        assertEquals("12", text(activity, R.id.txtTemperature));
        assertEquals(R.drawable.weather_state_none, drawable(activity, R.id.imgWeather));
        assertEquals(0, server.getRequestCount());
    }

    /**
     * An error screen shows the given message and hides the temperature text.
     */
    static void assertError(Activity activity, int message) {
        assertEquals(activity.getString(message), text(activity, R.id.txtErrorMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtErrorMessage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtTemperature).getVisibility());
    }

    @Test
    public void noNetworkShowsItsError() throws Exception {
        // Offline device: the active network is null.
        Launcher.device(20, false, true);
        assertError(Launcher.launch(null), R.string.alert_network_failed);
    }

    @Test
    public void providersOffShowItsErrorWhoseTapOpensLocationSettings() throws Exception {
        // GPS and network providers are off; tapping the message opens the system location
        // settings.
        Launcher.device(20, true, false);
        Activity activity = Launcher.launch(null);
        assertError(activity, R.string.alert_gps_enable);
        Launcher.tap(activity, "txtErrorMessage");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedPermissionShowsItsErrorWhoseTapAsksAgainAndFetches() throws Exception {
        Launcher.device(20, true, true);
        // The first permission answer is a denial. Launcher.settle grants the request that the
        // message tap makes, after which the fix comes and the reading shows.
        Launcher.denyNext = true;
        Activity activity = Launcher.launch(null);
        assertError(activity, R.string.alert_gps_permission);
        Launcher.tap(activity, "txtErrorMessage");
        assertEquals("-4", text(activity, R.id.txtTemperature));
        assertEquals(View.GONE, activity.findViewById(R.id.txtErrorMessage).getVisibility());
    }

    @Test
    public void unreachableServerShowsRequestError() throws Exception {
        // Stopped before launch, so the request cannot connect; the next setUp replaces the
        // address.
        server.stop();
        Launcher.device(20, true, true);
        assertError(Launcher.launch(null), R.string.alert_request_error);
    }

    @Test
    public void unreadableResponseShowsResponseError() throws Exception {
        // A server on a free local port that answers every path with 200 and an HTML body, which
        // is not weather JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            // A length of 0 sends the body chunked, so any size can follow.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        html.start();
        System.setProperty("brirodex.weather.url", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
        Launcher.device(20, true, true);
        try {
            assertError(Launcher.launch(null), R.string.alert_response_error);
        } finally {
            // Stopped in finally so the port is freed even when the assert fails.
            html.stop(0);
        }
    }
}

package com.brirodex;

import static com.brirodex.MainActivityTest.drawable;
import static com.brirodex.MainActivityTest.prefs;
import static com.brirodex.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import openweather.WeatherServer;

/** The inside reading, the unit changes and the ads. */
@RunWith(RobolectricTestRunner.class)
public class InsideUnitsAdsTest {
    private WeatherServer server;
    /**
     * Shadow of the app's sensor manager: sensors added here are the ones MainActivity finds, and
     * hasListener tells whether it still listens.
     */
    private final ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

    @Before
    public void setUp() throws Exception {
        server = Launcher.startWeatherServer();
        Launcher.fix = Launcher.location(59.91, 10.75);
        // Reset here because the flag is static and settle clears it only after answering a
        // request.
        Launcher.denyNext = false;
        Launcher.device(20, true, true);
    }

    @After
    public void tearDown() {
        // Frees the port; the next setUp starts a new server.
        server.stop();
    }

    @Test
    public void temperatureSensorValueIsShownThenTheSensorIsReleased() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensors.addSensor(sensor);
        Activity activity = Launcher.launch(null);
        assertTrue(sensors.hasListener((MainActivity) activity));
        // Sends one ambient reading of 10 °C. The activity is expected to show it, pick the cold
        // image and stop listening after this first event.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 10 }).build());
        // Runs the main looper so the posted view updates land before the asserts.
        Launcher.settle(activity);
        assertEquals("10", text(activity, R.id.txtTemperatureInside));
        assertEquals(R.drawable.inside_cold, drawable(activity, R.id.imgState));
        assertFalse(sensors.hasListener((MainActivity) activity));
    }

    @Test
    public void pauseReleasesTheTemperatureSensor() {
        // The TYPE_TEMPERATURE sensor is taken as well; no event is sent here, so the listener
        // stays until pause.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_TEMPERATURE));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(sensors.hasListener(controller.get()));
        controller.pause();
        assertFalse(sensors.hasListener(controller.get()));
    }

    /**
     * Joins outside value, outside unit, a space, inside value and inside unit, giving for example
     * -4°C 20°C.
     */
    private static String readings(Activity activity) {
        return text(activity, R.id.txtTemperature) + text(activity, R.id.txtParam) + " "
                + text(activity, R.id.txtTemperatureInside) + text(activity, R.id.txtParamInside);
    }

    @Test
    public void unitTextsCycleAndUnitButtonsGoStraightToTheirUnit() throws Exception {
        Activity activity = Launcher.launch(null);
        // 268.7 K − 273.15 = −4.45, shown as -4; the 20 °C battery shows 20.
        assertEquals("-4°C 20°C", readings(activity));
        Launcher.tap(activity, "txtTemperature");
        // Tapping a temperature text moves to the next unit: −4.45 × 9/5 + 32 = 23.99 shows 24,
        // and 20 °C gives 68.
        assertEquals("24°F 68°F", readings(activity));
        Launcher.tap(activity, "txtParamInside");
        // Any of the four texts moves both panels on. Kelvin shows 268.7 as 269 and 293.15 as 293,
        // and the next tap wraps back to Celsius.
        assertEquals("269°K 293°K", readings(activity));
        Launcher.tap(activity, "txtParam");
        assertEquals("-4°C 20°C", readings(activity));

        Launcher.tap(activity, "btn_klvn");
        assertEquals("269°K 293°K", readings(activity));
        // The button of the unit in use is disabled, and it is enabled again once another unit is
        // picked.
        assertFalse(activity.findViewById(R.id.btn_klvn).isEnabled());
        Launcher.tap(activity, "btn_frn");
        assertEquals("24°F 68°F", readings(activity));
        assertTrue(activity.findViewById(R.id.btn_klvn).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_frn).isEnabled());
        Launcher.tap(activity, "btn_cls");
        Launcher.tap(activity, "btn_klvn");
        assertEquals("269°K 293°K", readings(activity));

        // 3 is KELVIN's stored value. The saved last temperature is expected in the chosen unit:
        // 268.7 here, against 268.7 − 273.15 in MainActivityTest.
        assertEquals(3, prefs().getInt("default_temperature_type", 0));
        assertEquals(268.7, prefs().getFloat("last_temperature", 0), 0.01);
        // Refresh restarts the activity, which shows the cached reading in Kelvin without a second
        // request.
        assertEquals("269°K 293°K", readings(Launcher.tap(activity, "btnRefresh")));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void interstitialIsShownOnTheTenthReadingAndAfterSixUnitTaps() throws Exception {
        // Preloads request_number at 8, so the launch's reading is the ninth (no ad) and the
        // refresh's is the tenth.
        prefs().edit().putInt("request_number", 8).commit();
        Activity activity = Launcher.launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        // The refresh returns the restarted activity, so the taps below go to the live one.
        activity = Launcher.tap(activity, "btnRefresh");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Five taps alternate Fahrenheit and Celsius, each one changing the unit; that is not yet
        // enough for an ad.
        for (int i = 0; i < 5; i++) {
            Launcher.tap(activity, i % 2 == 0 ? "btn_frn" : "btn_cls");
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The sixth unit tap shows the interstitial again.
        Launcher.tap(activity, "btn_klvn");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

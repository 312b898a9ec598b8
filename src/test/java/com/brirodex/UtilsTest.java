package com.brirodex;

import static com.brirodex.enums.TemperatureType.DEGREE;
import static com.brirodex.enums.TemperatureType.FEHRENHEIT;
import static com.brirodex.enums.TemperatureType.KELVIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirodex.enums.RatingState;
import com.brirodex.enums.TemperatureType;
import com.brirodex.models.Parameters;
import com.brirodex.services.TemperatureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.ParseException;
import java.util.Date;

/** The public calls of Utils and TemperatureService from the app's activity. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Built and resumed anew for each test, since JUnit makes a new test instance for every test
     * method.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Clears earlier starts first so the intent returned is the one this click started, or null if
     * there was none. Idling the looper runs the work the click posted.
     */
    private Intent click(int button) {
        app.clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return app.peekNextStartedActivity();
    }

    @Test
    public void dialogsDoWhatTheirButtonsSay() {
        Utils.displayPromptForEnablingGPS(activity);
        // The GPS prompt's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(DialogInterface.BUTTON_POSITIVE).getAction());

        Utils.displayAlertRequestPermission(activity, "Allow?");
        click(DialogInterface.BUTTON_POSITIVE);
        // The permission alert's positive button asks for the location permission with
        // Utils.REQUEST_LOCATION as the request code.
        assertEquals(Utils.REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        Utils.displayHtmlDialog(activity, "Help", "<b>Bold</b> text");
        // The HTML is rendered, so the message shows its text without the tags.
        assertEquals("Bold text", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        Utils.displayAlertAskForRate(activity, "Rate?");
        // Accepting the rate prompt opens the store page of com.brirodex and saves RATED; refusing
        // saves LATER. Both are read back through Parameters.load.
        assertEquals("market://details?id=com.brirodex", click(DialogInterface.BUTTON_POSITIVE).getDataString());
        Parameters.load(activity);
        assertEquals(RatingState.RATED, Parameters.HasRated);
        Utils.displayAlertAskForRate(activity, "Rate?");
        click(DialogInterface.BUTTON_NEGATIVE);
        Parameters.load(activity);
        assertEquals(RatingState.LATER, Parameters.HasRated);
    }

    /**
     * Registers an activity under the given package that handles ACTION_VIEW with the default
     * category for these schemes, so an intent with such a data scheme resolves to it.
     */
    private void addViewer(String name, String... schemes) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs the call and returns the data of the activity it started; the clear makes sure that
     * activity came from this call.
     */
    private String started(Runnable call) {
        app.clearNextStartedActivities();
        call.run();
        return app.getNextStartedActivity().getDataString();
    }

    @Test
    public void storeLinksOpenTheStoreElseTheWeb() throws Exception {
        // With checks on, Robolectric throws ActivityNotFoundException for an intent no activity
        // handles, so each link's fallback can be seen.
        app.checkActivities(true);
        // With only a browser installed, market: links cannot open and the calls fall back to the
        // web store. Rate is expected on http and the others on https, and the developer name
        // keeps its encoded space.
        addViewer("org.browser", "http", "https");
        assertEquals("https://play.google.com/store/apps/details?id=org.sample", started(() -> Utils.openMarket(activity, "org.sample")));
        assertEquals("https://play.google.com/store/apps/developer?id=sample%20studio", started(() -> Utils.openMarketMoreApps(activity)));
        assertEquals("http://play.google.com/store/apps/details?id=com.brirodex", started(() -> Utils.openMarketRate(activity)));

        // Once a market handler exists, the store links use market: directly.
        addViewer("org.store", "market");
        assertEquals("market://details?id=org.sample", started(() -> Utils.openMarket(activity, "org.sample")));
        assertEquals("market://developer?id=sample%20studio", started(() -> Utils.openMarketMoreApps(activity)));
    }

    @Test
    public void appDetailsSettingsAndWifiCheck() {
        app.clearNextStartedActivities();
        // Expected to open this app's details page in system settings, addressed as
        // package:com.brirodex.
        Utils.requestGpsPermission(activity);
        Intent details = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.brirodex", details.getDataString());

        // False with the default active network, and true once a connected Wi-Fi network is the
        // active one.
        assertFalse(Utils.isWiFiNetwork(activity));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utils.isWiFiNetwork(activity));
    }

    @Test
    public void preferencesAndDateTextRoundTripAndAnUnreadableDateIsObsolete() throws Exception {
        Utils.saveStringParam(activity, R.string.param_last_weather_icon, "10d");
        Utils.saveIntParam(activity, R.string.param_request_number, 7);
        // Any string resource can serve as a key; app_name is used here only for a boolean.
        Utils.saveBoolParam(activity, R.string.app_name, true);
        Utils.saveFloatParam(activity, R.string.param_last_temperature, 1.5f);
        assertEquals("10d", Utils.loadStringParam(activity, R.string.param_last_weather_icon, ""));
        assertEquals(7, (int) Utils.loadIntParam(activity, R.string.param_request_number, 0));
        assertTrue(Utils.loadBoolParam(activity, R.string.app_name, false));
        assertEquals(1.5f, Utils.loadFloatParam(activity, R.string.param_last_temperature, 0), 0);
        // A key that was never saved gives back the default, 5 here.
        assertEquals(5, (int) Utils.loadIntParam(activity, R.string.param_has_rated, 5));

        // Date text keeps whole seconds only: 1700000000123 ms comes back as 1700000000000.
        assertEquals(1700000000000L, Utils.convertStringToDate(Utils.convertDateToString(new Date(1700000000123L))).getTime());
        // Text that does not fit the date format throws ParseException.
        assertThrows(ParseException.class, () -> Utils.convertStringToDate("yesterday"));
        Utils.saveStringParam(activity, R.string.param_last_measure_time, "yesterday");
        Parameters.load(activity);
        // Parameters.load turns an unreadable saved time into about ten hours before now (checked
        // within a minute), which isObsoleteTemperature counts as stale.
        assertEquals(10 * 3600000L, System.currentTimeMillis() - Parameters.LastMeasureTime.getTime(), 60000);
        assertTrue(Parameters.isObsoleteTemperature());
    }

    @Test
    public void conversionsBetweenKelvinCelsiusAndFahrenheit() {
        TemperatureService service = new TemperatureService();
        // Each row is from, to, input, expected: 300 K − 273.15 = 26.85 °C; 26.85 × 9/5 + 32 =
        // 80.33 °F; 212 °F is 100 °C and 373.15 K; the same unit returns the input.
        Object[][] cases = {
            { KELVIN, DEGREE, 300.0, 26.85 }, { KELVIN, FEHRENHEIT, 300.0, 80.33 },
            { DEGREE, KELVIN, 0.0, 273.15 }, { DEGREE, FEHRENHEIT, 100.0, 212.0 },
            { FEHRENHEIT, KELVIN, 212.0, 373.15 }, { FEHRENHEIT, DEGREE, 212.0, 100.0 },
            { KELVIN, KELVIN, 5.0, 5.0 },
        };
        for (Object[] c : cases) {
            // The message reads like °K->°C because the enum's toString gives the unit symbol;
            // 1e-9 allows for double rounding.
            assertEquals(c[0] + "->" + c[1], (double) c[3],
                    service.convertTemperature((double) c[2], (TemperatureType) c[0], (TemperatureType) c[1]), 1e-9);
        }
    }
}

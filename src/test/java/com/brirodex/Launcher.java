package com.brirodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import openweather.WeatherServer;

/**
 * The start: launches MainActivity under Robolectric, its host here, as Android launches it, and
 * plays the host's part: the device's battery, network and location providers, its location fix,
 * the user's answer to the location permission request, the taps on the views given, and the main
 * looper with its delayed posts. Then it prints what the screen shows and saves it as a PNG.
 * Arguments: LATITUDE LONGITUDE [battery=CELSIUS] [deny] [offline] [providersoff] [png=FILE] [VIEW_ID ...]
 * Unless brirodex.weather.url is given, it starts the weather stand-in of stubs/weather for the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** The location fix that the host gives once the app listens for one; null gives none. */
    static Location fix;
    /** Whether the user denies the next location permission request; later ones are granted. */
    static boolean denyNext;
    /**
     * Static and compared by identity, so each request is answered once though settle sees it on
     * every round.
     */
    private static ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) throws Exception {
        // JUnitCore passes no arguments, so they reach the test method through a system property.
        System.setProperty("start.args", String.join(" ", args));
        // Only an unset or empty address starts the bundled server; a given one is used as it is.
        if (System.getProperty("brirodex.weather.url", "").isEmpty()) {
            startWeatherServer();
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the weather stand-in of stubs/weather on a free port and points the app at it. */
    static WeatherServer startWeatherServer() throws IOException {
        WeatherServer server = WeatherServer.start(0, Paths.get("stubs/weather/stations.csv"));
        System.setProperty("brirodex.weather.url", server.getUrl());
        return server;
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        fix = location(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        double battery = 25;
        boolean online = true;
        boolean providersOn = true;
        String png = "target/screen.png";
        List<String> taps = new ArrayList<>();
        // From the third argument on, known words set options and every other word is a view id,
        // tapped in the given order.
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("battery=")) {
                battery = Double.parseDouble(args[i].substring(8));
            } else if (args[i].startsWith("png=")) {
                png = args[i].substring(4);
            } else if (args[i].equals("deny")) {
                denyNext = true;
            } else if (args[i].equals("offline")) {
                online = false;
            } else if (args[i].equals("providersoff")) {
                providersOn = false;
            } else {
                taps.add(args[i]);
            }
        }
        device(battery, online, providersOn);
        Activity activity = launch(null);
        for (String id : taps) {
            System.out.println("tap " + id);
            // A tap may start a new MainActivity, so later taps go to the one returned.
            activity = tap(activity, id);
        }
        System.out.print(screen(activity));
        savePng(activity, new File(png));
        System.out.println("screen saved to " + png);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The device: its battery temperature, whether it is online and its location providers are on. */
    static void device(double batteryCelsius, boolean online, boolean providersOn) {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a registerReceiver with a null receiver reads it back; the extra is in
        // tenths, e.g. 31.5 °C is sent as 315.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, (int) Math.round(batteryCelsius * 10)));
        if (!online) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
    }

    /** Launches MainActivity with the intent (null for the launcher's) and lets the screen settle. */
    static MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Plays the host until the outside reading stops loading (10 s at most): answers the
     * permission request, gives the location fix once the app listens, and runs the main looper;
     * then runs the delayed posts of the next 2 s.
     */
    static void settle(Activity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        boolean fixGiven = false;
        // The 10 s bound stops a reading that never ends from hanging the run; settle then goes on
        // with wangAvi still shown.
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int result = denyNext ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                // Only a grant is recorded on the application, so later permission checks see it;
                // a denial leaves none.
                if (!denyNext) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                denyNext = false;
                // Robolectric never answers a request by itself, so the result is delivered here
                // as the system would.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { result });
            }
            // Given once, and only after a GPS listener is registered, since simulateLocation
            // reaches only listeners present then.
            if (fix != null && !fixGiven && !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
                fixGiven = true;
                locations.simulateLocation(fix);
            }
            // Runs main-looper work falling due in the next 50 ms, such as responses posted from
            // Volley's threads; the sleep lets those threads work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (activity.findViewById(R.id.wangAvi).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the view; where that starts MainActivity, launches it and returns it. */
    static Activity tap(Activity activity, String id) throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that only a start caused by this tap is found.
        shadowApp.clearNextStartedActivities();
        // The id is looked up by name; an unknown name gives 0, findViewById returns null and the
        // click throws.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        settle(activity);
        Intent started = shadowApp.peekNextStartedActivity();
        // Only a start of MainActivity is taken off the queue and launched; other starts are
        // printed and stay queued for the caller.
        if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
            return launch(shadowApp.getNextStartedActivity());
        }
        if (started != null) {
            System.out.println("started activity: " + started);
        }
        return activity;
    }

    /** What the screen shows: each visible view with an id, its text, state or drawable. */
    static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        describe(activity.getWindow().getDecorView(), text);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            text.append("dialog: shown\n");
        }
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids of the app's own resources, with 0x7f in the top byte, have their names
        // printed; others are left out.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (id != null && view instanceof TextView) {
            text.append(id).append(": ").append(((TextView) view).getText());
            text.append(view instanceof Button ? (view.isEnabled() ? " [enabled]" : " [disabled]") : "").append('\n');
        } else if (id != null && view instanceof ImageView) {
            // The resource id the drawable was made from; zero or less means none is known and
            // prints ?.
            int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text.append(id).append(": ").append(drawable > 0 ? view.getResources().getResourceEntryName(drawable) : "?").append('\n');
        } else if (id != null && view instanceof ProgressBar) {
            text.append(id).append(": loading\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets draw paint real pixels; the view must be laid out, as a zero
        // size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

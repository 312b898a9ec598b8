/*
 * Static helpers shared by the app's activities. They cover dialogs for GPS, location permission,
 * errors, HTML help text and rating prompts, typed reads and writes of the activity's private
 * preferences keyed by string resources, conversion of dates to and from text, network checks and
 * links into the Play Store. Every helper takes the calling activity and uses it as the context
 * for its dialogs, intents, views and preferences. The rating dialog sets the rating state in
 * Parameters and saves all of its fields, while Parameters stores itself through the load and save
 * helpers here.
 */
package com.brirodex;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brirodex.enums.RatingState;
import com.brirodex.models.Parameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Month/day/year, then 24-hour time to the second, with no zone and no milliseconds; a date
     * written and read back loses its milliseconds and is read in the device's current default
     * time zone.
     */
    private static final String DateFormatString = "MM/dd/yyyy HH:mm:ss";

    /**
     * Request code passed to requestPermissions for fine location; the activity's
     * onRequestPermissionsResult receives it back to recognise the answer to this request.
     */
    public static final int REQUEST_LOCATION= 2;

    /**
     * Shows a single-button dialog whose OK opens the system location settings and then closes the
     * dialog; the builder keeps the default cancelable setting, so back closes it without opening
     * settings.
     */
    public static void displayPromptForEnablingGPS(final AppCompatActivity activity)
    {
        final AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "Please, enable Gps Location service";
        builder.setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface d, int id) {
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        });
        builder.create().show();
    }

    public static void requestEnableGps(AppCompatActivity activity)
    {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens this app's page in system settings through a package URI built from the package name,
     * where the location permission can be granted by hand.
     */
    public static void requestGpsPermission(AppCompatActivity activity){
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void displayAlertErrorMessage(AppCompatActivity activity, String message){
        displayErrorMessage(activity, message);
    }

    /**
     * Only the positive button triggers the runtime request; any exception while building or
     * showing the dialog is caught, and the user then sees nothing.
     */
    public static void displayAlertRequestPermission(final AppCompatActivity activity, String message){
        try{
            AlertDialog.Builder builder =  new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(activity, new String[]{
                                                    Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQUEST_LOCATION);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
            builder.create().show();
                }
        catch(Exception exc){}
    }

    /**
     * Switches the screen into error mode by hiding the temperature, parameter and info views and
     * showing the message; the activity's current layout must contain all four ids, since each
     * view is used directly.
     */
    public static void displayErrorMessage(AppCompatActivity activity, String message){
        View temperature = activity.findViewById(R.id.txtTemperature);
        TextView errorMsg = activity.findViewById(R.id.txtErrorMessage);
        View param= activity.findViewById(R.id.txtParam);
        View infos = activity.findViewById(R.id.layInfos);

        temperature.setVisibility(View.GONE);
        param.setVisibility(View.GONE);
        infos.setVisibility(View.GONE);

        errorMsg.setText(message);

        errorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * getPreferences uses a file named after the activity's class, so a value saved from one
     * activity class is read back only through that same class; the key is the text of the string
     * resource paramName, not its numeric id.
     */
    public static String loadStringParam(AppCompatActivity activity, int paramName, String defaultValue) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        return params.getString(activity.getString(paramName), defaultValue);
    }

    /**
     * Same key scheme as loadStringParam; the boxed default is unboxed when passed to getInt, so
     * it must not be null.
     */
    public static Integer loadIntParam(AppCompatActivity activity, int paramName, Integer defaultValue) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        return params.getInt(activity.getString(paramName), defaultValue);
    }

    public static Boolean loadBoolParam(AppCompatActivity activity, int paramName, Boolean defaultValue) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        return params.getBoolean(activity.getString(paramName), defaultValue);
    }

    public static Float loadFloatParam(AppCompatActivity activity, int paramName, float defaultValue) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        return params.getFloat(activity.getString(paramName), defaultValue);
    }

    /**
     * commit writes synchronously before returning, so a load made right after the save sees the
     * new value; the other save helpers work the same way.
     */
    public static void saveStringParam(AppCompatActivity activity, int paramName, String paramValue) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = params.edit();
        editor.putString(activity.getString(paramName), paramValue);
        editor.commit();
    }

    public static void saveIntParam(AppCompatActivity activity, int param, int value) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = params.edit();
        editor.putInt(activity.getString(param), value);
        editor.commit();
    }

    public static void saveBoolParam(AppCompatActivity activity, int param, boolean value) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = params.edit();
        editor.putBoolean(activity.getString(param), value);
        editor.commit();
    }

    public static void saveFloatParam(AppCompatActivity activity, int param, float value) {
        SharedPreferences params = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = params.edit();
        editor.putFloat(activity.getString(param), value);
        editor.commit();
    }

    /**
     * A new SimpleDateFormat is built on each call because its instances are not thread-safe;
     * formatting uses the default locale and time zone.
     */
    public static String convertDateToString(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatString);
        return sdf.format(date);
    }

    /**
     * Inverse of convertDateToString; text that does not match the pattern throws ParseException,
     * which Parameters catches to fall back to a default time.
     */
    public static Date convertStringToDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatString);
        return sdf.parse(date);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline;
     * a network that is still connecting already counts as connected.
     */
    public static boolean isNetworkConnected(AppCompatActivity activity){
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    /**
     * True when the default network is of Wi-Fi type; unlike isNetworkConnected, this does not
     * look at the connection state.
     */
    public static boolean isWiFiNetwork(AppCompatActivity activity){
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Android N (API 24) added the flags overload, and FROM_HTML_MODE_LEGACY parses the same way
     * as the older single-argument call, which older devices still use; hence the suppressed
     * deprecation warning.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(html);
    }

    public static void displayHtmlDialog(AppCompatActivity activity, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(fromHtml(message));
        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setCancelable(true);

        // Android dismisses the dialog on any button press, so an empty listener is enough for an
        // OK button that only closes it.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });

        // show creates the dialog and displays it in one call.
        builder.show();
    }

    /**
     * Each button records the choice in Parameters.HasRated and then saves all of Parameters so
     * the choice persists, with Rate opening the store first; exceptions while building or showing
     * the dialog are caught and nothing is shown.
     */
    public static void displayAlertAskForRate(final AppCompatActivity activity, String message){
        try{

            AlertDialog.Builder builder =  new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(message)
                    .setPositiveButton(R.string.rate,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Utils.openMarketRate(activity);
                                    Parameters.HasRated = RatingState.RATED;
                                    Parameters.save(activity);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(R.string.later,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Parameters.HasRated = RatingState.LATER;
                                    Parameters.save(activity);
                                    dialog.dismiss();
                                }
                            }
                    );
            builder.create().show();

        }
        catch(Exception exc){}
    }

    /**
     * The market scheme is handled by the Play Store app; when no app can take it, startActivity
     * throws ActivityNotFoundException and the same page is opened as a web URL instead. The
     * fallback is outside the try, so if nothing handles it either, that exception reaches the
     * caller.
     */
    public static void openMarket(AppCompatActivity activity, String appId){
        try{
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId)));
        }
        catch(ActivityNotFoundException ex){
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+ appId)));
        }
    }

    /**
     * Same store-app-then-web fallback as openMarket, but for a developer page; the id is already
     * URL-encoded.
     */
    public static void openMarketMoreApps(AppCompatActivity activity){
        try{
            String appName = "sample%20studio";
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=" + appName)));
        }
        catch(ActivityNotFoundException ex){
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id="+ "sample%20studio")));
        }
    }

    public static void openMarketRate(AppCompatActivity activity){
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id="+ activity.getPackageName()));
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own instead of on top of this
        // app's task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        rateIntent.addFlags(flags);
        try {
            activity.startActivity(rateIntent);
        }
        catch(ActivityNotFoundException ex){
            // The web fallback reuses the package name but carries none of the flags above.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+ activity.getPackageName())));
        }
    }
}

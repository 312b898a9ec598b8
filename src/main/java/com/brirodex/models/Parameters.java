/*
 * Holds app state in static fields shared across the process: the temperature unit, the last
 * measurement's time, temperature, humidity and icon, a request counter and the rating prompt
 * state. A static initializer fills defaults when the class loads. load then replaces each field
 * from the activity's preferences and save writes each one back, all through the Utils helpers
 * keyed by string resources, so both must be given the same activity class to reach the same
 * preference file. isObsoleteTemperature uses the last measure time to tell whether the stored
 * reading is more than ten minutes old.
 */
package com.brirodex.models;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodex.R;
import com.brirodex.Utils;
import com.brirodex.enums.RatingState;
import com.brirodex.enums.TemperatureType;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Parameters {
    public static TemperatureType DefaultTemperatureType;
    public static Date LastMeasureTime;
    public static float LastTemperature;
    public static int LastHumidity;
    public static String LastWeatherIcon;
    public static int RequestNumber;
    public static RatingState HasRated;

    /**
     * Read as hours when default times are set and as minutes in isObsoleteTemperature, so a
     * default time of ten hours ago is well past the ten-minute limit.
     */
    private final static int obsoleteTime = 10;

    static{
        // Runs once when the class is first used, so DefaultTemperatureType, HasRated and
        // LastMeasureTime are non-null even before load; the other fields keep Java defaults
        // (zero, and a null icon) until load.
        loadDefault();
    }

    /**
     * Can also be called later to reset those three fields; it leaves the measurement values and
     * the counter unchanged.
     */
    public static void loadDefault(){
        DefaultTemperatureType = TemperatureType.DEGREE;
        HasRated = RatingState.NOT_YET;

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.add(Calendar.HOUR, -obsoleteTime);
        LastMeasureTime = today.getTime();
    }

    public static void load(AppCompatActivity activity){
        loadDefaultTemperatureType(activity);
        loadLastMeasureTime(activity);
        loadLastTemperature(activity);
        loadLastHumidity(activity);
        loadLastWeatherIcon(activity);
        loadRequestNumber(activity);
        loadHasRated(activity);
    }

    public static void save(AppCompatActivity activity){
        saveDefaultTemperatureType(activity);
        saveLastMeasureTime(activity);
        saveLastTemperature(activity);
        saveLastHumidity(activity);
        saveLastWeatherIcon(activity);
        saveRequestNumber(activity);
        saveHasRated(activity);
    }

    /**
     * Integer division truncates to whole minutes: 660,000 ms gives 11 and counts as obsolete,
     * while 10 minutes 59 seconds gives 10 and does not.
     */
    public static boolean isObsoleteTemperature(){
        Date now = Calendar.getInstance().getTime();
        long diffMiliTime = now.getTime() - Parameters.LastMeasureTime.getTime();
        long diffMinutes = diffMiliTime / (60 * 1000);
        return diffMinutes > obsoleteTime;
    }

    /**
     * Wraps after one million: 1,000,000 becomes 1,000,001 and is reset to 1; save then writes
     * every field, not only the counter.
     */
    public static void IncrementRequestNumber(AppCompatActivity activity){
        RequestNumber++;
        if (RequestNumber > 1000000)
            RequestNumber = 1;
        save(activity);
    }

    private static void loadDefaultTemperatureType(AppCompatActivity activity){
        // The stored int defaults to 1 when absent and is mapped back through
        // TemperatureType.fromValue, and saveDefaultTemperatureType writes getValue, so the two
        // must stay inverses.
        DefaultTemperatureType = TemperatureType.fromValue(Utils.loadIntParam(activity, R.string.param_default_temperature_type, 1));
    }

    private static void saveDefaultTemperatureType(AppCompatActivity activity){
        Utils.saveIntParam(activity, R.string.param_default_temperature_type, DefaultTemperatureType.getValue());
    }

    /**
     * When nothing is stored, the default is ten hours ago, formatted and parsed back, which drops
     * its milliseconds; stored text that fails to parse also falls back to that time.
     */
    private static void loadLastMeasureTime(AppCompatActivity activity){

        Calendar today = Calendar.getInstance();
        today.add(Calendar.HOUR, -obsoleteTime);

        try {
            String lastMeasureTimeText = Utils.loadStringParam(activity, R.string.param_last_measure_time, Utils.convertDateToString(today.getTime()));
            LastMeasureTime = Utils.convertStringToDate(lastMeasureTimeText);
        }
        catch (ParseException exc){
            LastMeasureTime =today.getTime();
        }
    }

    private static void saveLastMeasureTime(AppCompatActivity activity){
        Utils.saveStringParam(activity, R.string.param_last_measure_time, Utils.convertDateToString(LastMeasureTime));
    }

    private static void loadLastTemperature(AppCompatActivity activity){
        LastTemperature = Utils.loadFloatParam(activity, R.string.param_last_temperature, 0);
    }

    private static void saveLastTemperature(AppCompatActivity activity){
        Utils.saveFloatParam(activity, R.string.param_last_temperature, LastTemperature);
    }

    private static void loadLastHumidity(AppCompatActivity activity){
        LastHumidity = Utils.loadIntParam(activity, R.string.param_last_humidity, 0);
    }

    private static void saveLastHumidity(AppCompatActivity activity){
        Utils.saveIntParam(activity, R.string.param_last_humidity, LastHumidity);
    }

    private static void loadLastWeatherIcon(AppCompatActivity activity){
        LastWeatherIcon = Utils.loadStringParam(activity, R.string.param_last_weather_icon, "");
    }

    private static void saveLastWeatherIcon(AppCompatActivity activity){
        Utils.saveStringParam(activity, R.string.param_last_weather_icon, LastWeatherIcon);
    }

    private static void loadRequestNumber(AppCompatActivity activity){
        RequestNumber = Utils.loadIntParam(activity, R.string.param_request_number, 0);
    }

    private static void saveRequestNumber(AppCompatActivity activity){
        Utils.saveIntParam(activity, R.string.param_request_number, RequestNumber);
    }

    private static void loadHasRated(AppCompatActivity activity){
        // Stored as the enum's int value, with 0 when absent; fromValue must map back whatever
        // getValue wrote.
        HasRated = RatingState.fromValue(Utils.loadIntParam(activity, R.string.param_has_rated, 0));
    }

    private static void saveHasRated(AppCompatActivity activity){
        Utils.saveIntParam(activity, R.string.param_has_rated, HasRated.getValue());
    }
}

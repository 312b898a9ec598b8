package com.brirodex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirodex.enums.TemperatureType;
import com.brirodex.models.OpenWeather.OpenWeatherModel;
import com.brirodex.models.OpenWeather.Weather;
import com.brirodex.models.Parameters;
import com.brirodex.services.BatteryService;
import com.brirodex.services.OpenWeatherService;
import com.brirodex.services.TemperatureService;

import java.util.Calendar;

/**
 * Registered as the SensorEventListener for the inside temperature sensor, so the sensor events
 * arrive in onSensorChanged and onAccuracyChanged below.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * The three unit buttons act as a radio group: a click disables the chosen one and enables the
     * other two.
     */
    Button btn_cls, btn_frn, btn_klvn;
    // Number of clicks on the unit buttons; once it goes above 5 an interstitial ad is loaded
    int count;

    //BANNERS
    private AdView mAdView;
    /**
     * Recreated on each loadInterstitialAds call; showInterstitialAds reads whichever instance was
     * created last.
     */
    private InterstitialAd interstitialAd;
    /**
     * Divisor applied to Parameters.RequestNumber: with 10, the interstitial loads when the
     * counter reaches 10, 20, 30 and so on after showOutsideTemperature increments it.
     */
    private static final int INTERSTITIEL_AD_NUMBER = 10;
    private static final int INTERSTITIEL_AD_SLEEP_TIME = 1;

    private static final int SENSOR_MNUMBER = 3;
    /**
     * Delay in milliseconds before the saved outside values are shown when no fresh fetch is
     * needed, so the loading ring still appears briefly.
     */
    private static final int SIMULATED_OUTSIDE_WAITING_SLEEP_TIME = 1000;
    /**
     * Delay in milliseconds before the inside views reappear after the inside loading state ends.
     */
    private static final int SIMULATED_INSIDE_WAITING_SLEEP_TIME = 500;
    /**
     * Upper bound for numberRefreshTry in the forced branch of GetOutsideTemperature: a forced
     * refresh fetches while the counter is 0, 1 or 2.
     */
    private final static int MAX_REFRESH_TRY = 2;

    // The minimum time beetwen updates in milliseconds
    private static final long LOCATION_REFRESH_TIME = 3000;
    // The minimum distance to change updates in meters
    private static final float LOCATION_REFRESH_DISTANCE = 0;


    /**
     * Supplies the fallback inside temperature when the device has neither temperature sensor
     * type.
     */
    private BatteryService batteryService = new BatteryService();
    /**
     * Holds the ambient temperature sensor, else the older TYPE_TEMPERATURE sensor, else null;
     * onResume checks it before registering again.
     */
    private Sensor mTemperature;
    private Sensor mHumidity;
    private Sensor mPressure;

    private SensorManager mSensorManager;
    /**
     * Set in onCreate before any outside lookup; setOutsideLoading and onDestroy call
     * removeUpdates on it, so it must not be null by then.
     */
    LocationManager locationManager;

    // Gson for parsing
    final Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Inside temperature kept in the current display unit rather than the sensor's unit:
     * defineInsideTemperature converts on arrival and changeTemperatureType converts it again on
     * each unit change.
     */
    private double temperature;
    /**
     * Raw readings from the humidity and pressure sensors as delivered in onSensorChanged.
     */
    private double humidity;
    private double pressure;

    private boolean isCalculatingInside = true;
    private boolean isInsideHumidity = false;
    /**
     * True from GetInsideTemperature until stopInsideTemperature; while true, onResume registers
     * the temperature sensor again and changeTemperatureType leaves the inside text alone.
     */
    private boolean isInsideLoading = false;
    private boolean isInsidePressure = false;
    /**
     * Set once a temperature value has arrived from the sensor or the battery;
     * showInsideTemperature uses it to stop listening.
     */
    private boolean isInsideTemperature = false;
    /**
     * Set by outsideError and cleared only at the start of GetCurrentLocation. While set,
     * setTextOutsideTemperature writes nothing, setOutsideLoading shows the error text instead of
     * the weather, and GetOutsideTemperature always does a fresh fetch.
     */
    private boolean isOutsideError = false;
    /**
     * Mirrors the last value passed to setOutsideLoading; changeTemperatureType skips the outside
     * text while it is true.
     */
    private boolean isOutsideLoading = false;
    /**
     * String resource ID of the latest outside error, or -1 before any; manageErrorClick compares
     * it with the GPS-enable and GPS-permission messages to pick the recovery action.
     */
    public int lastErrorMessage = -1;


    /**
     * Compared with MAX_REFRESH_TRY when GetOutsideTemperature is forced; reset to 0 in onCreate.
     */
    public int numberRefreshTry = 0;
    private int sensorCount = 0;

    public TemperatureService temperatureService = new TemperatureService();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Show banner ads
        loadBannerAds();
        // Must run before the reading calls below, since they read
        // Parameters.DefaultTemperatureType and the saved last measurement.
        Parameters.load(this);       //Charger les donnees a partir de stockage interne
        btn_cls = findViewById(R.id.btn_cls);
        btn_frn = findViewById(R.id.btn_frn);
        btn_klvn = findViewById(R.id.btn_klvn);


        // Tapping any of the four temperature or unit texts steps the unit once; the refresh image
        // restarts the activity, and the error text runs the recovery action that matches
        // lastErrorMessage.
        ImageView imgRefresh = findViewById(R.id.btnRefresh);
        TextView txtTemperature = findViewById(R.id.txtTemperature);
        TextView txtParam = findViewById(R.id.txtParam);
        TextView txtTemperatureInside = findViewById(R.id.txtTemperatureInside);
        TextView txtParamInside = findViewById(R.id.txtParamInside);
        TextView txtErrorMessage = findViewById(R.id.txtErrorMessage);
        imgRefresh.setOnClickListener(refreshTemperatureClick());
        txtTemperature.setOnClickListener(changeTemperatureTypeClick());
        txtParam.setOnClickListener(changeTemperatureTypeClick());
        txtTemperatureInside.setOnClickListener(changeTemperatureTypeClick());
        txtParamInside.setOnClickListener(changeTemperatureTypeClick());
        txtErrorMessage.setOnClickListener(manageErrorClick());

        // Get the location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        //initialiser le  numero de requétes non déclenchés
        numberRefreshTry = 0;

        // Create the refresh event to get the temperatures
        GetOutsideTemperature(false);
        // The outside lookup starts first, then the inside one; locationManager is already set by
        // now, which GetOutsideTemperature needs because its early error returns call
        // setOutsideLoading(false) and so removeUpdates.
        GetInsideTemperature();

        // Unit buttons: cycle the temperature type until the selected unit is reached
        btn_cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // count is shared by all three unit buttons, so the sixth click in total (count
                // reaching 6) loads an interstitial and resets count to 0.
                count++;
                if (count > 5) {
                    loadInterstitialAds();
                    count = 0;
                }
                btn_cls.setEnabled(false);
                btn_frn.setEnabled(true);
                btn_klvn.setEnabled(true);
                // The current unit is read back from the outside unit label, written from
                // Parameters.DefaultTemperatureType.toString() in setTextOutsideTemperature. The
                // call counts imply the step order °C, °F, °K and back to °C: one step from °K,
                // two from °F. Any other label, °C included, leaves the unit as it is.
                TextView tx = findViewById(R.id.txtParam);
                String unit = tx.getText().toString();
                if (unit.equals("°K")) {
                    changeTemperatureType();
                } else if (unit.equals("°F")) {
                    changeTemperatureType();
                    changeTemperatureType();
                }
            }
        });

        btn_frn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                if (count > 5) {
                    loadInterstitialAds();
                    count = 0;
                }
                btn_frn.setEnabled(false);
                btn_klvn.setEnabled(true);
                btn_cls.setEnabled(true);
                // Same label check aimed at Fahrenheit: one step from °C, two steps from °K.
                TextView tx = findViewById(R.id.txtParam);
                String unit = tx.getText().toString();
                if (unit.equals("°K")) {
                    changeTemperatureType();
                    changeTemperatureType();
                } else if (unit.equals("°C")) {
                    changeTemperatureType();
                }

            }
        });

        btn_klvn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count++;
                if (count > 5) {
                    loadInterstitialAds();
                    count = 0;
                }

                btn_klvn.setEnabled(false);
                btn_frn.setEnabled(true);
                btn_cls.setEnabled(true);
                // Aimed at Kelvin: one step from °F, two steps from °C.
                TextView tx = findViewById(R.id.txtParam);
                String unit = tx.getText().toString();
                if (unit.equals("°C")) {
                    changeTemperatureType();
                    changeTemperatureType();
                } else if (unit.equals("°F")) {
                    changeTemperatureType();
                }
            }
        });


    }



    /**
     * For the GPS-disabled message, Utils prompts to enable GPS. For the permission message,
     * ACCESS_FINE_LOCATION is requested with Utils.REQUEST_LOCATION, whose answer arrives in
     * onRequestPermissionsResult. Any other message makes the tap do nothing.
     */
    private View.OnClickListener manageErrorClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {      //gestiomnnaire de clic

                // Error due to GPS not enable
                if (lastErrorMessage == R.string.alert_gps_enable) {
                    Utils.requestEnableGps(MainActivity.this);      //demnader d'ativer gps
                }

                // Error due to permission not granted
                if (lastErrorMessage == R.string.alert_gps_permission) {

                    // request the permission
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                            Utils.REQUEST_LOCATION);
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the location request code is handled. A grant goes straight to GetCurrentLocation;
        // a denial or a cancelled dialog, which leaves the arrays empty, records the permission
        // error and hides the loading ring.
        switch (requestCode) {
            case Utils.REQUEST_LOCATION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetCurrentLocation();
                } else {
                    outsideError(R.string.alert_gps_permission);
                    setOutsideLoading(false);
                }
                return;
            }
        }
    }

    // Region : ° Sensors events °
    @Override
    public final void onSensorChanged(SensorEvent event) {

        // Get a sensor temperature
        if (event.sensor != null) {

            // Temperature sensor
            if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE || event.sensor.getType() == Sensor.TYPE_TEMPERATURE) {
                // Temperature sensors report in values[0]; the raw value is stored and at once
                // converted to the display unit by defineInsideTemperature, which also leads to
                // the listener being stopped.
                temperature = event.values[0];
                defineInsideTemperature(temperature);
            }

            // Humidity sensor
            if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                // Humidity and pressure are only stored and refresh the inside text, so stopping
                // the sensors still depends on isInsideTemperature. The else-if pairs pressure
                // with the humidity test, not with the temperature one.
                humidity = event.values[0];
                isInsideHumidity = true;
                showInsideTemperature();
            }

            // Pressure sensor
            else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                pressure = event.values[0];
                isInsidePressure = true;
                showInsideTemperature();
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // End region ° Sensors events °

    // Region : ° OnResume / OnPause °
    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters every sensor, so the temperature sensor is registered again on
        // return, but only while no reading has arrived yet.
        if (isInsideLoading && mTemperature != null) {
            mSensorManager.registerListener(this, mTemperature, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);        //supprimer le listneer d'écouteur
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends location updates in case the activity is destroyed while a lookup is still waiting
        // for a fix.
        locationManager.removeUpdates(mLocationListener);
    }

    // End region ° OnResume / OnPause °

    // Region : ° Current location °

    // Define a listener that responds to location updates
    public final LocationListener mLocationListener = new LocationListener() {
        // Each fix received while updates are registered sends its own weather request; updates
        // end when setOutsideLoading(false) runs after the response or an error.
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {             //si la location est bien élue
                // Before Jelly Bean (API 16), a GPS fix pauses all updates and registers both
                // providers again after LOCATION_REFRESH_TIME (3000 ms), checking permission first
                // since requestLocationUpdates needs it; the weather request below still goes
                // ahead for this fix.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    locationManager.removeUpdates(this);        // stop the location updates
                    new Handler().postDelayed(new Runnable() {      // register the location updates again after a delay
                        @Override
                        public void run() {
                            // Check permission
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                setOutsideLoading(false);
                                return;
                            }
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);

                        }
                    }, LOCATION_REFRESH_TIME);      //rafraichir toutes les 3sec.
                }

                // Create the open weather service to get get the weather information
                new OpenWeatherService(MainActivity.this).GetTemperature(
                        location.getLatitude(),
                        location.getLongitude(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Gson maps the JSON onto OpenWeatherModel, and main.temp is taken
                                // as Kelvin and converted to the display unit, e.g. 293.15 K
                                // becomes 20 when the unit is Celsius. Humidity is rounded to a
                                // whole percent. The converted value, not Kelvin, is what is shown
                                // and saved.
                                try {

                                    // Map the json response
                                    OpenWeatherModel openWeatherModel = gson.fromJson(response, OpenWeatherModel.class);

                                    // Get the values from the json response
                                    float temperature = (float) temperatureService.convertTemperature(openWeatherModel.main.temp, TemperatureType.KELVIN, Parameters.DefaultTemperatureType);
                                    int humidity = (int) Math.round(openWeatherModel.main.humidity);
                                    // Starts as an empty string, so a response without weather
                                    // entries, or with a null first entry, maps to the none icon
                                    // in getWeatherIcon; only the first entry's icon is used.
                                    String weatherIcon = "";
                                    if (openWeatherModel.weather != null && !openWeatherModel.weather.isEmpty()) {
                                        Weather weather = openWeatherModel.weather.get(0);
                                        if (weather != null) {
                                            weatherIcon = weather.icon;
                                        }
                                    }

                                    // Show the response
                                    showOutsideTemperature(temperature, humidity, weatherIcon);

                                    // Save temperatures datas
                                    saveTemperature(temperature, humidity, weatherIcon);
                                } catch (Exception ex) {
                                    // Parsing or display failures, such as a response missing its
                                    // main object, land here: the exception text is toasted, the
                                    // response error is recorded, and loading is closed, which
                                    // also removes the location updates.
                                    Toast.makeText(MainActivity.this, "" + ex, Toast.LENGTH_SHORT).show();
                                    outsideError(R.string.alert_response_error);
                                    setOutsideLoading(false);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failures reported by Volley get the same
                                // handling as a parse failure, but with the request error message.
                                Toast.makeText(MainActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                                outsideError(R.string.alert_request_error);
                                setOutsideLoading(false);
                            }
                        }
                );
            } else {
                // A null fix just closes loading, which also stops updates, without recording an
                // error.
                setOutsideLoading(false);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * isOutsideError is reset first so a new attempt can show its result; each failed check sets
     * it again through outsideError. Either fine or coarse permission is enough, and either the
     * GPS or the network provider being on is enough. On success both providers are registered
     * with a 3000 ms minimum interval and no distance threshold, and results arrive in
     * mLocationListener.
     */
    private void GetCurrentLocation() {
        // Reset the outside error
         isOutsideError = false;

        // Check permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            outsideError(R.string.alert_gps_permission);
            setOutsideLoading(false);
            return;
        }

        // Is location provider enable
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            outsideError(R.string.alert_gps_enable);
            setOutsideLoading(false);
            return;
        }

        // Get the current location
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
    }

    // End region ° Current location °

    // Region : ° Inside and outside temperatures °
    public void GetInsideTemperature() {       //obtenir la temperature interne
        // Marks the inside reading as pending and shows the loading ring before any sensor work,
        // because the battery fallback below can finish the reading at once.
        isInsideLoading = true;
        setInsideLoading(true);

        // Get sensors
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager nothing is registered and the inside ring stays shown; the
        // message goes through outsideError, so it also sets isOutsideError and lastErrorMessage.
        if (mSensorManager == null) {
            outsideError(R.string.alert_sensor_manager);
            return;
        }

        // Get the temperature sensor     //capteur de temperature
        mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // Falls back from the ambient sensor to the older TYPE_TEMPERATURE sensor, then to the
        // battery temperature; the battery path converts the value, shows it and calls
        // stopInsideTemperature straight away.
        if (mTemperature == null) {
            mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
        }     // verifie si le temperature sesor est existant
        if (mTemperature == null) {       //si la temperature est toujours null
            defineInsideBatteryTemperature(batteryService.getAdaptedTemperature(this));         //obtenir la temperture interne a partir de la batterie
        }

        //sensor de l`humidité
        mHumidity = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

        //pression
        mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);


        // Define the validation of sensors
        isCalculatingInside = true;
        isInsideTemperature = false;
        isInsideHumidity = false;
        isInsidePressure = false;

        // Initialise sensor count
        sensorCount = 0;

        // Register listeners
        if (mTemperature != null) {
            // Only the temperature sensor is registered, at normal delay; its first event
            // completes the reading.
            mSensorManager.registerListener(this, mTemperature, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    /**
     * The (int) cast truncates, so 21.8 shows as 21 and -0.5 as 0, unlike the rounding used for
     * the outside value; humidity is passed as 0. Once a temperature is defined, the sensors are
     * unregistered and the ring is hidden.
     */
    private void showInsideTemperature() {      // display the inside temperature and stop the sensors once it is known
        setTextInsideTemperature((int) temperature, 0);
        if (isInsideTemperature) {
            stopInsideTemperature();
        }
    }

    /**
     * Ends the inside reading: it clears the pending flags, unregisters this listener from every
     * sensor and starts the delayed reveal of the inside views.
     */
    private void stopInsideTemperature() {
        isCalculatingInside = false;
        isInsideLoading = false;

            // Stopping sensor
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            setInsideLoading(isInsideLoading);
    }

    /**
     * Loading hides the inside value, unit and state icon and shows the ring immediately; ending
     * it swaps them back after SIMULATED_INSIDE_WAITING_SLEEP_TIME (500 ms). The refresh button is
     * made visible in both cases.
     */
    private void setInsideLoading(boolean isLoading) {
        final View txtTemperature = findViewById(R.id.txtTemperatureInside);
        final View txtParam = findViewById(R.id.txtParamInside);
        final View imgState = findViewById(R.id.imgState);
        View btnRefresh = findViewById(R.id.btnRefresh);
        final View wangAvi = findViewById(R.id.wangAviInside);
        

        //const météo en cours de charhement
        if (isLoading) {
            txtTemperature.setVisibility(View.GONE);
            txtParam.setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            wangAvi.setVisibility(View.VISIBLE);
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtTemperature.setVisibility(View.VISIBLE);     //afficher la temperature inkterne
                    txtParam.setVisibility(View.VISIBLE);
                    imgState.setVisibility(View.VISIBLE);
                    wangAvi.setVisibility(View.GONE);
                }
            }, SIMULATED_INSIDE_WAITING_SLEEP_TIME);
        }
        btnRefresh.setVisibility(View.VISIBLE);
    }


    /**
     * A real fetch happens in three cases: Parameters reports the saved measurement as obsolete,
     * bForce is set and numberRefreshTry is at most MAX_REFRESH_TRY, or the last outside attempt
     * ended in an error. Otherwise the saved Parameters values are shown after a 1000 ms simulated
     * wait, with the loading ring in between.
     */
    public void GetOutsideTemperature(boolean bForce) {     //bforce je le passe pour force  la reouverture de la localisation et de tout les resources
        // Define if we get the actual temperature of we simulate in case there is not changes to avoid waste ressources

        if (Parameters.isObsoleteTemperature() || (bForce && numberRefreshTry <= MAX_REFRESH_TRY) || isOutsideError) {
            // Check network availability
            boolean bNetworkConnected = Utils.isNetworkConnected(this);
            // Without a network the fetch stops before the loading ring is shown; the error is
            // recorded, and setOutsideLoading(false) swaps in the error text.
            if (!bNetworkConnected) {
                outsideError(R.string.alert_network_failed);
                setOutsideLoading(false);
                return;
            }

            // Define that the temperatures is searching
            searchTemperature();

            // Permission not granted yet
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // If a rationale should be shown, go on without requesting the location permission again
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // When a rationale should be shown, no request is made: GetCurrentLocation
                    // fails its own permission check and shows the permission error, whose tap
                    // handler makes the request. Otherwise the request result continues the flow
                    // in onRequestPermissionsResult.
                    GetCurrentLocation();
                }
                else {
                    // Register the permission requests
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, Utils.REQUEST_LOCATION);
                }
            }
            else {
                GetCurrentLocation();       //exécuter laapplicaton
            }
        }
        // If not simulate the last temperature
        else {
            // Display last temperature
            searchTemperature();

            // Simulate waiting showing
            new Handler().postDelayed(new Runnable() {
                // Goes through showOutsideTemperature, so the cached display also hides loading
                // and counts toward the interstitial counter.
                @Override
                public void run() {
                    // Show the temperature
                    showOutsideTemperature(Parameters.LastTemperature, Parameters.LastHumidity, Parameters.LastWeatherIcon);

                }
            }, SIMULATED_OUTSIDE_WAITING_SLEEP_TIME);
        }
    }


    /**
     * While isOutsideError is set, the previous texts stay as they were. The value passed in is
     * already in the display unit, and the unit label written here is what the unit buttons read
     * back.
     */
    private void setTextOutsideTemperature(int temperature, int humidity, String weatherIcon) {

        if (!isOutsideError) {

            // Get information header
            TextView txtParam = findViewById(R.id.txtParam);
            TextView txtHumidity = findViewById(R.id.txtHumidity);
            ImageView imgWeather = findViewById(R.id.imgWeather);

            // Set texts
            TextView txtTemperature = findViewById(R.id.txtTemperature);
            txtTemperature.setText("" + temperature);
            txtParam.setText(Parameters.DefaultTemperatureType.toString());
            // Produces text of the form '<humidity label> : 65%'.
            txtHumidity.setText(getString(R.string.humidity) + " : " + humidity + "%");

            // Set icon according to weather
            int iconID = getWeatherIcon(weatherIcon);
            // Unknown or empty icon codes map to the none drawable.
            imgWeather.setImageResource(iconID);
        }
    }


    /**
     * Writes the inside value and unit label, then picks the hot or cold icon from the value,
     * which is in the display unit.
     */
    private void setTextInsideTemperature(int temperature, int humidity) {

        // Get texts
        TextView txtParam = findViewById(R.id.txtParamInside);
        ImageView imgState = findViewById(R.id.imgState);

        // Set texts
        TextView txtTemperature = findViewById(R.id.txtTemperatureInside);
        txtTemperature.setText("" + temperature);
        txtParam.setText(Parameters.DefaultTemperatureType.toString());

        // Set icon according to temperature
        int iconID = getStateIcon(temperature);
        imgState.setImageResource(iconID);
    }

    /**
     * Stores the state in isOutsideLoading, which changeTemperatureType reads. Ending loading
     * removes the location listener, which is where location updates end, then shows either the
     * weather views or the error text according to isOutsideError. layInfos is INVISIBLE while
     * loading so it keeps its space, but GONE on error.
     */
    public void setOutsideLoading(boolean isLoading) {
        final View layTemperature = findViewById(R.id.layTemperature);
        final View imgWeather = findViewById(R.id.imgWeather);
        final View txtTemperature = findViewById(R.id.txtTemperature);
        final View txtParam = findViewById(R.id.txtParam);
        View btnRefresh = findViewById(R.id.btnRefresh);
        final View layInfos = findViewById(R.id.layInfos);
        final View wangAvi = findViewById(R.id.wangAvi);
        final View txtError = findViewById(R.id.txtErrorMessage);

        isOutsideLoading = isLoading;
        //le chargement des données météorologiques a frs demandé
        if (isOutsideLoading) {
            imgWeather.setVisibility(View.GONE);
            txtTemperature.setVisibility(View.GONE);
            txtParam.setVisibility(View.GONE);
            layInfos.setVisibility(View.INVISIBLE);
            wangAvi.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.GONE);

        }
        else {

            // Remove location listener
            locationManager.removeUpdates(mLocationListener);       // supprimer le locationlistener

            // Show temperature
            if (!isOutsideError) {       //si il n'ya pas d'erreur
                imgWeather.setVisibility(View.VISIBLE);
                txtTemperature.setVisibility(View.VISIBLE);
                txtParam.setVisibility(View.VISIBLE);
                layInfos.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
            }
            else {
                imgWeather.setVisibility(View.GONE);
                txtTemperature.setVisibility(View.GONE);
                txtParam.setVisibility(View.GONE);
                layInfos.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
            }

            // Hide waiting ring
            wangAvi.setVisibility(View.GONE);
        }
        // The refresh button is visible in every state.
        btnRefresh.setVisibility(View.VISIBLE);
    }


    /**
     * Loading is ended before the text is written, so the revealed views get the new value in the
     * same call; the value is rounded, e.g. 20.5 becomes 21 and 20.4 becomes 20.
     */
    public void showOutsideTemperature(float temperature, int humidity, String weatherIcon) {
        // Hide loading
        setOutsideLoading(false);
        setTextOutsideTemperature(Math.round(temperature), humidity, weatherIcon);

        //================================================================
        // Show interstitiel ads
        Parameters.IncrementRequestNumber(this);
        // The counter is incremented by Parameters before the check, so with
        // INTERSTITIEL_AD_NUMBER at 10 the ad loads whenever the count is a multiple of ten,
        // cached displays included.
        if (Parameters.RequestNumber % INTERSTITIEL_AD_NUMBER == 0) {
            loadInterstitialAds();
        }
    }


    /**
     * Only switches the outside views into their loading state; the caller starts the actual
     * lookup.
     */
    private void searchTemperature() {
        setOutsideLoading(true);
    }

    /**
     * Stores the values as displayed, so LastTemperature is in the unit current at save time.
     * LastMeasureTime is stamped with the current time before Parameters.save writes everything
     * out.
     */
    public void saveTemperature(float temperature, int humidity, String weatherIcon) {
        Parameters.LastTemperature = temperature;
        Parameters.LastHumidity = humidity;
        Parameters.LastWeatherIcon = weatherIcon;
        Parameters.LastMeasureTime = Calendar.getInstance().getTime();
        Parameters.save(this);
    }
    //================================================================

    private void loadBannerAds() {
        // Banner ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * A new InterstitialAd is built and loaded on each call, and it is shown from its onAdLoaded
     * callback as soon as loading finishes; a failed load shows nothing.
     */
    private void loadInterstitialAds() {

        // Create the interstitieladvertisement
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.AdInterstitialUnitId);

        // interstitial listener for load
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAds();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAds() {
        // Skips showing when the ad has not finished loading.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    //================================================================


    public void changeTemperatureType() {

        // The old unit is captured before TemperatureService changes
        // Parameters.DefaultTemperatureType, because converting the held inside temperature needs
        // both the old and the new unit; reading it afterwards would convert from the new unit to
        // itself.
        TemperatureType previous = Parameters.DefaultTemperatureType;
        temperatureService.changeTemperatureType(this);

        // Refresh outside temperature
        if (!isOutsideLoading) {
            // The outside text is rebuilt from the saved Parameters values only while no fetch is
            // running; during a fetch, showOutsideTemperature writes the new value later.
            setTextOutsideTemperature(Math.round(Parameters.LastTemperature), Parameters.LastHumidity, Parameters.LastWeatherIcon);
        }

        // Refresh inside temperature
        temperature = temperatureService.convertTemperature(temperature, previous, Parameters.DefaultTemperatureType);
        // The inside value was converted just above even while loading, but the text is redrawn
        // only when no reading is pending.
        if (!isInsideLoading) {
            showInsideTemperature();
        }
    }

    private View.OnClickListener changeTemperatureTypeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {      //gestiomnnaire de clic

                changeTemperatureType();       //appeler la methode pour changer le types de la temperature
            }
        };
    }

    /**
     * Returns true to consume the touch, so the view's own click handling does not also run;
     * changeTemperatureType would fire on every touch event, down, move and up alike.
     */
    private View.OnTouchListener changeTemperatureTypeTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                changeTemperatureType();
                return true;
            }
        };
    }

    /**
     * Refresh finishes the activity and starts the same intent, so onCreate runs both readings
     * again; the outside side still passes bForce false, so a saved measurement that is not
     * obsolete is replayed instead of fetched.
     */
    private View.OnClickListener refreshTemperatureClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {      //gestiomnnaire de clic

                // Restart the activity to refresh the temperatures
                finish();
                startActivity(getIntent());

            }
        };
    }


    // Region : ° Inside temperature °

    private void defineInsideTemperature(double temp) {
        // Treats the reading as TemperatureType.DEGREE and stores it in the display unit, then
        // marks the temperature as known so showInsideTemperature stops the sensors.
        temperature = temperatureService.convertTemperature(
                temp,
                TemperatureType.DEGREE,
                Parameters.DefaultTemperatureType);

        // Define the end of the temperature recuperation      //arrêter l'obtention de cette dernière car la temperature repond
        isInsideTemperature = true;
        showInsideTemperature();
    }

    private void defineInsideBatteryTemperature(double temp) {
        // Same conversion and completion as for a sensor reading, with the value coming from
        // BatteryService instead.
        temperature = temperatureService.convertTemperature(
                temp,
                TemperatureType.DEGREE,
                Parameters.DefaultTemperatureType);

        // Define the end of the temperature recuperation
        isInsideTemperature = true;
        showInsideTemperature();
    }

    // End region ° Inside temperature °

    // Region : ° Error °
    public void outsideError(int errorMsg) {
        // Records the error for setOutsideLoading, setTextOutsideTemperature and
        // GetOutsideTemperature, keeps the message ID for manageErrorClick and shows the alert;
        // most callers follow with setOutsideLoading(false) to swap the views.
        isOutsideError = true;
        lastErrorMessage = errorMsg;
        Utils.displayAlertErrorMessage(this, getString(errorMsg));
    }
    // End region ° Error °

    // Region : ° Icons °
    private int getWeatherIcon(String statut) {

        // Maps OpenWeather icon codes (a two-digit condition number plus d for day or n for night)
        // to a drawable; anything else, including an empty string, returns the none drawable. A
        // null code would make the String switch throw NullPointerException.
        switch (statut) {
            case "01d":
                return R.drawable.weather_state_01d;
            case "02d":
                return R.drawable.weather_state_02d;
            case "03d":
                return R.drawable.weather_state_03d;
            case "04d":
                return R.drawable.weather_state_04d;
            case "09d":
                return R.drawable.weather_state_09d;
            case "10d":
                return R.drawable.weather_state_10d;
            case "11d":
                return R.drawable.weather_state_11d;
            case "13d":
                return R.drawable.weather_state_13d;
            case "50d":
                return R.drawable.weather_state_50d;
            case "01n":
                return R.drawable.weather_state_01n;
            case "02n":
                return R.drawable.weather_state_02n;
            case "03n":
                return R.drawable.weather_state_03n;
            case "04n":
                return R.drawable.weather_state_04n;
            case "09n":
                return R.drawable.weather_state_09n;
            case "10n":
                return R.drawable.weather_state_10n;
            case "11n":
                return R.drawable.weather_state_11n;
            case "13n":
                return R.drawable.weather_state_13n;
            case "50n":
                return R.drawable.weather_state_50n;
            default:
                return R.drawable.weather_state_none;
        }
    }

    private int getStateIcon(int temperature) {

        // Converts the displayed value back to DEGREE and compares it with 15: above 15 is hot, 15
        // or below is cold, so 16 in DEGREE gives hot and 15 gives cold. The value arrives already
        // truncated to an int.
        double temperatureInDegree = temperatureService.convertTemperature(temperature, Parameters.DefaultTemperatureType, TemperatureType.DEGREE);      //CONVERTIR TO DEGREE
        if (temperatureInDegree > 15) {        //If the temperature is greater than 15 us heat otherwise we use frozen
            return R.drawable.inside_hot;
        }
        else {
            return R.drawable.inside_cold;
        }
    }

    // End region ° Icons °
}

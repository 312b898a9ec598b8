package com.brirodex.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery temperature from the battery status that the system keeps.
 */
public class BatteryService {

    /**
     * The battery temperature in degrees Celsius; the battery intent gives tenths of a degree.
     */
    public double getAdaptedTemperature(Context context) {
        // A null receiver registers nothing; the call only returns the last sticky battery
        // broadcast, or null if none was sent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // A stored 315 gives 31.5; a missing extra gives 0.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
    }
}

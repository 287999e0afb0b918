/*
 * Polls Android's last known location, GPS first and then network, at start and every scan span
 * while started, and passes each non-null fix to a copy of the listener list on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for Baidu's location client (a device service): while started, it looks at Android's
 * last known location, from GPS or the network provider, at once and then every scan span, and
 * hands each fix it finds to the registered listeners on the main thread.
 */
public class LocationClient {
    private final Context context;
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private int scanSpan;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(look);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(look);
        handler.post(look);
    }

    private final Runnable look = new Runnable() {
        @Override
        public void run() {
            Location fix = lastKnown();
            if (fix != null) {
                BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), "");
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && scanSpan > 0) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}

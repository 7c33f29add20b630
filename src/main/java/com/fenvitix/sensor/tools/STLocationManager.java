/*
 * Keeps one process-wide listener on the platform location service and fans each fix out to
 * whoever is registered. Every change to the screen slot or the service list goes through
 * updateRequestState. It compares "any callback registered" with isRequestingUpdates and starts or
 * stops provider updates only when that changes, so repeated registrations never register the
 * listener twice. Fixes arrive on the main looper, so every callback runs on the main thread.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over android.location.LocationManager. Screens set one callback (setLocationCallback /
 * removeLocationCallback); the sensor service adds its own with addLocationCallback, so a screen
 * removing its callback does not stop the service's updates. Updates from the GPS and network
 * providers are requested while at least one callback is registered and are delivered on the main
 * thread.
 */
public class STLocationManager implements LocationListener {

    private static final String TAG = "STLocationManager";
    private static STLocationManager instance;

    /**
     * 10 s and 0 m between updates: the service pings far less often than this, and the tracking
     * map follows every fix.
     */
    private static final long MIN_UPDATE_TIME_MS = 10000;
    /**
     * Zero metres means no distance filter, so only the 10 s time limit spaces the fixes.
     */
    private static final float MIN_UPDATE_DISTANCE_M = 0;

    private Context context;
    private LocationManager locationManager;
    private LocationCallBack locationCallback;
    /**
     * Callbacks added by addLocationCallback. The list holds no duplicates (compared with equals),
     * and its callbacks are called before the screen callback.
     */
    private List<LocationCallBack> serviceCallbacks = new ArrayList<>();
    /**
     * True while this object is registered with the platform manager for at least one provider,
     * which lets updateRequestState act only on transitions.
     */
    private boolean isRequestingUpdates = false;

    public interface LocationCallBack {
        void onCurrentLocation(Location location);
    }

    public interface OPProviderChangeListener {
        void onProviderStateChange(String state);
    }

    /**
     * Always works on the application context. A new application context (a new process, or a new
     * test application) gets a new instance.
     */
    public static synchronized STLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference: the same application context keeps the existing instance and its
        // callbacks.
        if (instance == null || instance.context != appContext) {
            instance = new STLocationManager(appContext);
        }
        return instance;
    }

    private STLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * "enabled" when the GPS or the network provider is on, otherwise "disabled".
     */
    public String getProviderState() {
        // Either provider being on is enough for "enabled"; an exception from the platform counts
        // as off (see isProviderEnabled).
        if (isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return "enabled";
        }
        return "disabled";
    }

    /**
     * Replaces the screen callback; the service callbacks are kept.
     */
    public void setLocationCallback(LocationCallBack callback) {
        locationCallback = callback;
        updateRequestState();
    }

    public void removeLocationCallback() {
        locationCallback = null;
        updateRequestState();
    }

    public void addLocationCallback(LocationCallBack callback) {
        // Adding a callback already in the list leaves it unchanged, so it is still called once
        // per fix.
        if (!serviceCallbacks.contains(callback)) {
            serviceCallbacks.add(callback);
        }
        updateRequestState();
    }

    public void removeLocationCallback(LocationCallBack callback) {
        serviceCallbacks.remove(callback);
        updateRequestState();
    }

    private void updateRequestState() {
        // Updates are needed while the screen slot or the service list holds anything; both empty
        // means stop.
        boolean needed = locationCallback != null || !serviceCallbacks.isEmpty();
        if (needed && !isRequestingUpdates) {
            startUpdates();
        } else if (!needed && isRequestingUpdates) {
            stopUpdates();
        }
    }

    /**
     * Updates are requested from each of the GPS and network providers the device has, enabled or
     * not: a provider switched on later starts delivering. Without the location permission the
     * request throws SecurityException; it is logged and the next registration tries again.
     */
    private void startUpdates() {
        if (locationManager == null) return;
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS,
                            MIN_UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                    // Set only when a provider exists, so a device with neither provider stays
                    // unregistered and the next registration tries again.
                    isRequestingUpdates = true;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "startUpdates: IKT-no location permission");
            // If GPS was registered before the network request threw, this drops that registration
            // too, so nothing stays half-registered.
            locationManager.removeUpdates(this);
            isRequestingUpdates = false;
        }
    }

    private void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isRequestingUpdates = false;
    }

    private boolean isProviderEnabled(String provider) {
        try {
            // A missing system service reads as disabled rather than throwing.
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the callbacks first: a callback may remove itself while it is being called.
     */
    @Override
    public void onLocationChanged(Location location) {
        List<LocationCallBack> callbacks = new ArrayList<>(serviceCallbacks);
        // The screen callback is appended after the service callbacks, so the service sees each
        // fix first.
        if (locationCallback != null) {
            callbacks.add(locationCallback);
        }
        for (LocationCallBack callback : callbacks) {
            callback.onCurrentLocation(location);
        }
    }

    /**
     * Provider status and on/off events are not passed on to the callbacks; getProviderState reads
     * the current state when asked.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

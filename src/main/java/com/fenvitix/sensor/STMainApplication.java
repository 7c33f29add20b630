/*
 * Sets the static instance and analytics handle in onCreate, then relies on a lifecycle callback
 * to drop destroyed activities from the list that addActivity fills. exit and exitExcept walk a
 * copy of that list and finish each live entry. The store and crash resolver are built lazily
 * under the instance lock, so concurrent first calls share one object.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenvitix.sensor.model.ping.MyObjectBox;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.altbeacon.bluetooth.BluetoothCrashResolver;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.BoxStore;

/**
 * The application object (named in the manifest). It keeps the activities that register through
 * addActivity so they can be closed together on logout, remembers whether a chat screen is open,
 * and holds the analytics instance, the ObjectBox store and the Bluetooth crash resolver.
 */
public class STMainApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null for code running before the application has
     * been created.
     */
    private static STMainApplication instance;
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Holds only activities that called addActivity; creating an activity does not add it.
     */
    private final List<Activity> activityList = new ArrayList<>();
    private boolean chatActivityActive = false;
    private BoxStore boxStore;
    private BluetoothCrashResolver bluetoothCrashResolver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A destroyed activity leaves the list, so exit and exitExcept only see live ones and the
        // list does not hold on to finished screens.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });
    }

    public static STMainApplication getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Registers an activity so that exit or exitExcept closes it. Adding the same activity twice
     * keeps one entry.
     */
    public void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every registered activity. The process keeps running, so a caller may start the
     * login screen afterwards.
     */
    public void exit() {
        // The loop runs over a copy, so the list is already empty and free to change while
        // activities finish. An activity that is already finishing is not finished a second time.
        List<Activity> activities = new ArrayList<>(activityList);
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered activity except the one given, which stays registered.
     */
    public void exitExcept(Activity keep) {
        // Comparison is by reference. Each other entry is removed from the list before being
        // finished, and keep is never touched, so a null keep finishes them all.
        List<Activity> activities = new ArrayList<>(activityList);
        for (Activity activity : activities) {
            if (activity != keep) {
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Kept exactly as set: nothing here clears it when an activity is destroyed, so it reads true
     * until a caller sets it false.
     */
    public void setChatActivityActive(boolean active) {
        this.chatActivityActive = active;
    }

    public boolean isChatActivityActive() {
        return chatActivityActive;
    }

    /**
     * The ObjectBox store is opened the first time it is asked for.
     */
    public synchronized BoxStore getBoxStore() {
        // Synchronized, so two threads asking at once still open a single store, which is then
        // kept for the life of the process.
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(this).build();
        }
        return boxStore;
    }

    public synchronized BluetoothCrashResolver getBluetoothCrashResolver() {
        // Built on first request under the same lock and reused afterwards.
        if (bluetoothCrashResolver == null) {
            bluetoothCrashResolver = new BluetoothCrashResolver(this);
        }
        return bluetoothCrashResolver;
    }
}

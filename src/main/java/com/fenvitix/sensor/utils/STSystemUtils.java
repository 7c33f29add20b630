/*
 * Reads build constants, the device id and the active network from platform services. Each call
 * asks the system afresh, and nothing is cached between calls.
 */
package com.fenvitix.sensor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitix.sensor.BuildConfig;

/**
 * Static helpers about the app build, the device and its network connection.
 */
public class STSystemUtils {

    private static final String TAG = "STSystemUtils";

    /**
     * The app's version name, e.g. "1.9.0".
     */
    public static String getVersion(Context context) {
        // Taken from BuildConfig at build time; the context argument is not read.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The app's version code as text, e.g. "65". It is stored and compared as a string to tell a
     * new build.
     */
    public static String getBuildNumber(Context context) {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    /**
     * The device id sent with the login. It needs READ_PHONE_STATE; where the system no longer
     * hands the telephony id to apps, the device's ANDROID_ID is used.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIdentifyKey(Context context) {
        String identifyKey = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                identifyKey = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                Log.d(TAG, "getIdentifyKey: IKT-device id not available: " + e.getMessage());
            }
        }
        // A null or empty telephony id is replaced by ANDROID_ID, whether it comes from a missing
        // service, a SecurityException or the device itself.
        if (identifyKey == null || identifyKey.equals("")) {
            identifyKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return identifyKey;
    }

    /**
     * "0" when there is no connection, otherwise the connection's type name such as "WIFI" or
     * "MOBILE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            // A connection still being set up counts as none, so callers get "0" rather than a
            // type name.
            return "0";
        }
        return networkInfo.getTypeName();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWiFiConnection(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Only a connected Wi-Fi network counts; mobile and other types, or a Wi-Fi network still
        // connecting, give false.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True only in the DMO package, compared by package name as the other DMO checks do.
     */
    public static boolean isDMO(Context context) {
        // Exact, case-sensitive match of the whole package name.
        return context.getPackageName().equals(STConstant.PACKAGE_DMO);
    }

    /**
     * The debug logging flag that the settings screen turns on and off.
     */
    public static boolean isDebugEnabled(Context context) {
        // Reads the "SENSOR_TRANSPORT_SP" preferences file, so the settings screen must write to
        // the same file and key.
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", STConstant.DEBUG_ENABLED);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network, so every check above reports
        // offline.
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }
}

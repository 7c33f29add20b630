/*
 * Sends an on-duty or off-duty status to the server as a sensor record. The record carries the
 * last stored location and placeholder sensor readings. Local state changes only after the server
 * accepts the record. uploadDutyStatus builds the record, tells the listener it was sent, and
 * hands it to STNetworkHandler. The response callbacks send a "202" status to onSuccess; every
 * other outcome shows a toast and calls onOffDutyFailed. onSuccess stores the duty flag and
 * on-duty time, stops or starts the sensor service, logs an analytics event and sends a broadcast.
 * Every listener call is skipped when no listener is set.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class STOnOffDutyHandler {

    private static final String TAG = "STOnOffDutyHandler";

    private Context context;
    private STOnOffDutyHandlerListener listener;

    /**
     * Used by both uploadDutyStatus and onSuccess, in the device's default time zone;
     * createSensorInfo later turns its space-separated output into a T-separated timestamp.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    /**
     * onOffDutySent fires before the request is made; after that, the network callbacks lead to
     * either onOffDutySuccess or onOffDutyFailed.
     */
    public interface STOnOffDutyHandlerListener {
        void onOffDutySent(String action);
        void onOffDutySuccess(String action);
        void onOffDutyFailed(String action, String errorMessage);
    }

    public STOnOffDutyHandler(Context context) {
        this.context = context;
    }

    public void setListener(STOnOffDutyHandlerListener listener) {
        this.listener = listener;
    }


    public void uploadDutyStatus(String action) {
        // This time goes into the record's event date; onSuccess formats a new time for the stored
        // on-duty time.
        String onOffDutyTime = dateFormat.format(new Date());
        STSensorInfo sensorInfo = createSensorInfo(action, onOffDutyTime);
        if (listener != null) {
            // Reported before uploadSensorData is called, so it fires even when the upload later
            // fails.
            listener.onOffDutySent(sensorInfo.getAction());
        }
        STNetworkHandler networkHandler = new STNetworkHandler(context);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON throws into the catch below; a missing status gives
                    // "" from optString, which falls to the default branch.
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.optString("status");
                    Log.d(TAG, "IKT-uploadDutyStatus-status: " + status);
                    switch (status) {
                        // Only the exact string "202" counts as accepted; the ping counter is
                        // updated with the sent record before the local duty state changes.
                        case "202":
                            STSettingInfo.updatePingCounter(context, sensorInfo);
                            onSuccess(sensorInfo.getAction());
                            break;
                        // 401 and 403 share the not-logged-in message; the same localized string
                        // is shown as a toast and passed to the listener.
                        case "401":
                        case "403":
                            Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_not_login_toast"), Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onOffDutyFailed(sensorInfo.getAction(),
                                        STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_not_login_toast"));
                            }
                            break;
                        default:
                            Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_failed_toast"), Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onOffDutyFailed(sensorInfo.getAction(),
                                        STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_failed_toast"));
                            }
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Oopss, snap...something went wrong", Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onOffDutyFailed(sensorInfo.getAction(),
                                "Oopss, snap...something went wrong");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseCode) {
                // equals is called directly on responseCode, so it must not be null. 401 and 403
                // are handled as in onResponse; every other code gets the generic failure message.
                if (responseCode.equals("401") || responseCode.equals("403")) {
                    Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_not_login_toast"), Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onOffDutyFailed(sensorInfo.getAction(),
                                STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_not_login_toast"));
                    }
                } else {
                    Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_failed_toast"), Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onOffDutyFailed(sensorInfo.getAction(),
                                STLanguageHandler.getInstance(context).getStringValue("sensor_data_uploaded_failed_toast"));
                    }
                }
            }
        });
        // The listener is read when the callbacks run, not here, so setting it before the response
        // arrives is enough.
        networkHandler.uploadSensorData(sensorInfo);
    }


    private void onSuccess(String action) {
        // Only the exact string "off" switches off duty; any other action, "on" or not, takes the
        // on-duty branch.
        if (action.equals("off")) {
            STSettingInfo.setOffDutyEnabled(context, true);
            // An empty last on-duty time marks that no shift is running.
            STSettingInfo.setLastOnDutyTime(context, "");

            // The running instance is told to stop itself, and then stopService is also called for
            // the service component.
            if (STSensorService.getInstance() != null) { //IKT-stop sensor srvc if still running
                STSensorService.getInstance().stopSensorService();
            }
            Intent offLineModeService = new Intent(context, STSensorService.class);
            context.stopService(offLineModeService);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(context));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(context));
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "OFF_DUTY");
            // Both branches log the same LOGIN event; only ITEM_VARIANT, OFF_DUTY or ON_DUTY,
            // tells them apart.
            STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        } else { //IKT-switch to ON duty
            // The on-duty time comes from when the server accepted the request, not from when it
            // was sent.
            String onOffDutyTime = dateFormat.format(new Date());
            STSettingInfo.setOffDutyEnabled(context, false);
            STSettingInfo.setLastOnDutyTime(context, onOffDutyTime);
            checkSensorServiceTransport();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, STUserInfo.getUserId(context));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, STUserInfo.getUserName(context));
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "ON_DUTY");
            STMainApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }
        // The intent has no extras in either direction; the new state exists only in the
        // STSettingInfo values stored above.
        Intent dutyIntent = new Intent("com.fenvitix.sensor.OFF_DUTY_INTENT_FILTER");
        context.sendBroadcast(dutyIntent);
        if (listener != null) {
            listener.onOffDutySuccess(action);
        }
    }

    /**
     * Takes the position from the last values in STSettingInfo and sets each sensor reading to the
     * string "NAN", both in the fields and in the sensorData map, so the record holds only
     * position, action and time.
     */
    @NonNull
    private STSensorInfo createSensorInfo(String action, String onOffDutyTime) {
        STSensorInfo sensorInfo = new STSensorInfo();
        sensorInfo.setLatitude(STSettingInfo.getLatitude(context));
        sensorInfo.setLongitude(STSettingInfo.getLongitude(context));
        sensorInfo.setSpeed(STSettingInfo.getSpeed(context));
        sensorInfo.setBearing(STSettingInfo.getBearing(context));
        sensorInfo.setTagAddress(STSettingInfo.getSensorTagMacAddress(context));
        sensorInfo.setLight("NAN");
        sensorInfo.setHumidity("NAN");
        sensorInfo.setTempAmbient("NAN");
        sensorInfo.setTempObj("NAN");
        sensorInfo.setAction(action);
        HashMap<String, String> sensorData = new HashMap<>();
        sensorData.put("temp", "NAN");
        sensorData.put("ambient", "NAN");
        sensorData.put("h2o", "NAN");
        sensorData.put("light", "NAN");
        sensorInfo.setSensorData(sensorData);
        // Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-ddTHH:mm:ss", then appends the offset string
        // from STUtils.
        onOffDutyTime = onOffDutyTime.replaceAll(" ", "T");
        onOffDutyTime += STUtils.getCurrentUtcOffsetString();
        sensorInfo.setEventDate(onOffDutyTime);
        return sensorInfo;
    }

    /**
     * Starts the service only when the device has BLE, no service instance exists, offline_on is
     * false and a non-empty MAC address is saved. It does nothing when the service is already
     * running or offline mode is on. It shows a toast when no sensor is assigned or BLE is
     * missing.
     */
    private void checkSensorServiceTransport() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (STSensorService.getInstance() == null) {
                if (!STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "offline_on")) {
                    String savedAddress = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "ble_mac_address");
                    if (savedAddress != null && !savedAddress.equals("")) {
                        Intent onlineModeService = new Intent(context, STSensorService.class);
                        context.startService(onlineModeService);
                    } else {
                        Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("no_sensor_assigned_text"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(context, STLanguageHandler.getInstance(context).getStringValue("no_ble_support_toast"), Toast.LENGTH_SHORT).show();
        }
    }

}

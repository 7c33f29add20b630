/*
 * A PhoneStateListener that logs each call-state change and rebroadcasts it within the app.
 * Signal-strength levels are only logged.
 */
package com.fenvitix.sensor.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class STPhoneStateListener extends PhoneStateListener {
    private static final String LOG_TAG = "STPhoneStateListener";

    private Context context;

    public STPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(LOG_TAG, "onCallStateChanged: CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(LOG_TAG, "onCallStateChanged: CALL_STATE_RINGING");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i(LOG_TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
                break;
            default:
                Log.i(LOG_TAG, "UNKNOWN_STATE: " + state);
                break;
        }
        // Sent for every state, including unknown ones, with the raw state int under phone_state
        // and the incoming number under incoming_number.
        Intent intent = new Intent("com.fenvitix.sensor.CALL_STATE_INTENT_FILTER");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("phone_state", state);
        intent.putExtra("incoming_number", incomingNumber);
        context.sendBroadcast(intent);
    }

    /**
     * SignalStrength.getLevel was added in API 23, hence the M requirement; the level is only
     * logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        Log.d(LOG_TAG, "onSignalStrengthsChanged: signal strength: " + signalStrength.getLevel());
    }

    /**
     * Callback shape for call-state and signal-strength events; this listener itself reports call
     * state through the broadcast above.
     */
    public interface STPhoneStateCallback {
        void onCallStateChanged(int phoneState);
        void onSignalStrengthsChanged(SignalStrength signalStrength);
    }
}

/*
 * On each connectivity broadcast, reports the network type to a static callback and, when the
 * device is connected, starts processing the queue. On Android O and later it enqueues
 * STQueueJobIntentService; on older versions it starts STQueueIntentService. When the user has
 * Wi-Fi mode on, the queue runs only over a Wi-Fi connection; otherwise any connection starts it.
 */
package com.fenvitix.sensor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.utils.STSystemUtils;

public class STNetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "STNetworkChangeReceiver";

    private static STNetworkChangeReceiver instance;

    public interface OPNetworkStateCallBack {
        void onNetworkStateChange(String state);
    }

    /**
     * Static and shared by all instances; init overwrites it, and a null callback stops
     * forwarding.
     */
    private static OPNetworkStateCallBack networkCallBack;

    public static void init(Context context, OPNetworkStateCallBack callBack){

        networkCallBack = callBack;
    }

    public static STNetworkChangeReceiver getInstance(){

        if(instance == null){

            instance = new STNetworkChangeReceiver();
        }

        return instance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d(TAG, "onReceive: IKT-Get network change state");

        String state = STSystemUtils.getNetworkType(context);

        // Fires on every broadcast, including a disconnect, and before any queue decision.
        if(networkCallBack != null) {

            networkCallBack.onNetworkStateChange(state);
        }

        if(STSystemUtils.isConnected(context)) {

            // In Wi-Fi mode a connection over mobile data leaves the queue untouched until Wi-Fi
            // returns.
            if(STUserInfo.isWiFiMode(context)){

                if(STSystemUtils.isWiFiConnection(context)) {

                    // From Android O, background service starts are restricted, so the job-based
                    // enqueueWork path is used there; the empty Intent carries no extras to the
                    // service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        Log.d(TAG, "onReceive: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");

                        STQueueJobIntentService.enqueueWork(context, new Intent());

                    } else {

                        Log.d(TAG, "onReceive: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");

                        context.startService(new Intent(context, STQueueIntentService.class));
                    }
                }

            } else {

                // Outside Wi-Fi mode, any active connection, including mobile data, starts the
                // queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    Log.d(TAG, "onReceive: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");

                    STQueueJobIntentService.enqueueWork(context, new Intent());

                } else {

                    Log.d(TAG, "onReceive: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");

                    context.startService(new Intent(context, STQueueIntentService.class));
                }
            }

        }
   }
}

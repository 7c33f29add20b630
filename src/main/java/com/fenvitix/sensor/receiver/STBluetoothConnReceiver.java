/*
 * Watches for Bluetooth link drops and, when the dropped device is the stored sensor tag, keeps
 * the sensor service running and alerts the user. Off-duty mode turns the check off. On a matching
 * disconnect with "sensor_service_required" set, checkSensorService starts the service only if no
 * instance exists and isDcUser is false. A notification that opens STMainBottomNavActivity is then
 * posted with sound and vibration. A static init stores a Context and a callback, and getInstance
 * hands out one shared receiver object.
 */
package com.fenvitix.sensor.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STMainBottomNavActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.IOException;

public class STBluetoothConnReceiver extends BroadcastReceiver {

    public static final String TAG = "STBluetoothConnReceiver";

    /**
     * Set by init and held in static fields, so they outlive any one broadcast; onReceive and its
     * helpers use the Context passed to onReceive, not mContext.
     */
    private static Context mContext;
    private static OPBluetoothConnCallback bluetoothConnCallback;
    private static STBluetoothConnReceiver instance;

    public interface OPBluetoothConnCallback {
        void onBluetoothConnChange(String btState);
    }

    public static void init(Context context, OPBluetoothConnCallback callback) {
        mContext = context;
        bluetoothConnCallback = callback;
    }

    /**
     * Creates the receiver lazily on the first call; later calls return that same object.
     */
    public static STBluetoothConnReceiver getInstance() {
        if(instance==null) {
            instance = new STBluetoothConnReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!STSettingInfo.isOffDutyEnabled(context)) {
            String action = intent.getAction();
            // Read before the action is checked; broadcasts that carry no device give null, which
            // the null check below handles.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Only the stored sensor's disconnect counts; a headset or any other device is ignored.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && device != null
                    && device.getAddress().equalsIgnoreCase(STSettingInfo.getSensorTagMacAddress(context))) {

                boolean sensorRequired = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "sensor_service_required");

                // Unlike the adapter receiver, the notification below is posted whenever the
                // service is required, even when isDcUser is true; only the service start also
                // checks isDcUser.
                if(sensorRequired) {
                    // All three branches call checkSensorService; the SDK level and the existing
                    // instance only change what gets printed.
                    if(Build.VERSION.SDK_INT>=23) {
                        System.out.println("IKT-Bluetooth disconnected v " + Build.VERSION.SDK_INT);
                        if(STSensorService.getInstance()!=null){
                            System.out.println("IKT-Bluetooth restarting sensor service");
                            checkSensorService(context);
                        } else {
                            checkSensorService(context);

                        }
                    } else {
                        checkSensorService(context);
                    }

                    Intent intent2 = new Intent(context, STMainBottomNavActivity.class);
                    intent2.putExtra("sensor_disconnected", "disconnected");

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                    // activity and refreshes its "sensor_disconnected" extra, so repeated
                    // disconnects share one tap action.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, "Bluetooth")
                                    .setSmallIcon(R.drawable.sensor_tag_white)
                                    .setAutoCancel(true)
                                    .setContentTitle(STLanguageHandler.getInstance(context).getStringValue("sensor_disconnected_label"))
                                    .setContentText(STLanguageHandler.getInstance(context).getStringValue("sensor_get_reconnected_label"));

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                    builder.setContentIntent(contentIntent);
                    // Id 2 is shared with the adapter receiver's Bluetooth-off notification;
                    // whichever is posted last replaces the other.
                    notificationManager.notify(2, builder.build());

                    playSound(context, getAlarmUri());

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    // Same one-shot pattern as the adapter receiver: 200 on, 100 off, 200 on, 500
                    // off, 500 on, 500 off, with no repeat.
                    vibrator.vibrate(new long[]{0, 200, 100, 200, 500, 500, 500}, -1);
                }
            }
        } else {
            Log.d(TAG, "IKT-onReceive: OFF-DUTY mode, no sensor check!");

        }


    }

    /**
     * Starts the service only when no instance exists; unlike the adapter receiver's version it
     * never stops a running service, so a disconnect leaves a live service as it is.
     */
    private void checkSensorService(Context context){
        Boolean isDcUser = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "isDcUser");
        boolean sensorRequired = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "sensor_service_required");
        Intent intentSensor;

        if(sensorRequired && !isDcUser){
            if(STSensorService.getInstance()==null) {
                intentSensor = new Intent(context, STSensorService.class);
                context.startService(intentSensor);
            }
        }
    }

    /**
     * Wraps a sensor-service start in a Runnable that holds on to the given Context, so the start
     * can run later on any thread or Handler.
     */
    private Runnable createSensorServiceRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                Intent intentSensor = new Intent(context, STSensorService.class);
                context.startService(intentSensor);
            }
        };
    }

    /**
     * Same gating as the adapter receiver's playSound: the tone setting is not silent, the call
     * state is idle and the alarm volume is non-zero. An IOException from setDataSource or prepare
     * is printed and the sound is skipped.
     */
    private void playSound(Context context, Uri alert) {
        if(!STSettingInfo.getNotificationToneSilent(context)) {
            if (STSettingInfo.getCallState(context) == TelephonyManager.CALL_STATE_IDLE) {
                MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(context, alert);
                    final AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);

                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                } catch (IOException e) {
                    System.out.println("OOPS");
                }
            } else {
                Log.d(TAG, "playSound: IKT-Call state is NOT idle, no sound played");
            }
        } else {
            Log.d(TAG, "playSound: IKT-Silent mode, no sound played");
        }
    }

    //Get an alert sound. Try for a notification sound. If none set, try alarm,
    //Otherwise, ringtone.
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

}

/*
 * Reacts to the Bluetooth adapter being switched on or off by managing the sensor service and
 * warning the user. In off-duty mode nothing is done beyond a log line. When the adapter turns on,
 * the sensor service is started, or stopped and started again if an instance exists. When it turns
 * off, a notification asking to re-enable Bluetooth is posted with a sound and vibration, and any
 * running service is stopped. Both paths act only when "sensor_service_required" is true and
 * "isDcUser" is false.
 */
package com.fenvitix.sensor.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.IOException;

public class STBluetoothAdapterStateChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "STBluetoothAdapter";
    @Override
    public void onReceive(Context context, Intent intent) {

        if(!STSettingInfo.isOffDutyEnabled(context)) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as BluetoothAdapter.ERROR, which matches no case; the
                // turning-on and turning-off states also fall through with no action.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        checkSensorService(context);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Boolean isDcUser = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "isDcUser");
                        boolean sensorRequired = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "sensor_service_required");

                        // Same gate as checkSensorService applies on the ON path: with isDcUser
                        // true or the service not required, neither the warning nor the stop
                        // happens.
                        if(sensorRequired && !isDcUser){
                            createBluetoothOffNotification(context);

                            // stopSensorService is called on the live instance, so this check
                            // keeps the OFF path working when no service was started.
                            if(STSensorService.getInstance()!=null) {
                                STSensorService.getInstance().stopSensorService();
                            }
                        }
                        break;
                }
            }
        } else {
            Log.d(TAG, "IKT-onReceive: OFF-DUTY mode, no sensor check!");
        }
    }

    /**
     * Posts the notification first, then plays the alert sound and vibrates; tapping the
     * notification launches the system prompt to enable Bluetooth.
     */
    private void createBluetoothOffNotification(Context context) {
        //send notification to ask user to keep BT on
        Intent intent2 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The activity is started from a receiver's Context rather than an activity, which Android
        // requires FLAG_ACTIVITY_NEW_TASK for.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused with its extras refreshed instead of a new one being made.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder2 =
                new NotificationCompat.Builder(context, "Bluetooth")
                        .setSmallIcon(R.drawable.sensor_tag_white)
                        .setAutoCancel(true)
                        .setContentTitle(STLanguageHandler.getInstance(context).getStringValue("bluetooth_turn_off_notif_title"))
                        .setContentText(STLanguageHandler.getInstance(context).getStringValue("bluetooth_turn_off_notif_msg"));

        NotificationManager notificationManager2 =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder2.setContentIntent(contentIntent);
        // Id 2 is also used by STBluetoothConnReceiver, so this notification and the
        // sensor-disconnected one replace each other instead of stacking.
        notificationManager2.notify(2, builder2.build());

        playSound(context, getAlarmUri());

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Values alternate wait and buzz in milliseconds: start at once, buzz 200, pause 100, buzz
        // 200, pause 500, buzz 500, pause 500; the -1 plays the pattern once with no repeat.
        vibrator.vibrate(new long[]{0,200,100,200,500,500,500},-1);
    }

    /**
     * If an instance already exists it is stopped before the start, so turning Bluetooth back on
     * yields a newly started service rather than the old one.
     */
    private void checkSensorService(Context context){
        Boolean isDcUser = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "isDcUser");
        boolean sensorRequired = STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "sensor_service_required");

        if(sensorRequired && !isDcUser){
            if(STSensorService.getInstance() == null) {
                Intent intentSensor = new Intent(context, STSensorService.class);
                context.startService(intentSensor);
            } else {
                STSensorService.getInstance().stopSensorService();
                Intent intentSensor = new Intent(context, STSensorService.class);
                context.startService(intentSensor);
            }
        }
    }

    /**
     * Plays the alert only when the notification tone is not set silent, the stored call state is
     * idle and the alarm stream volume is above zero. Playback uses STREAM_ALARM, so the alarm
     * volume governs it. An IOException is only printed, and then no sound plays.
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

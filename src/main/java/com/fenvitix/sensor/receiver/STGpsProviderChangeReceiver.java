/*
 * Reacts to location-provider broadcasts, unless off-duty mode is enabled. It reads the current
 * provider state from STLocationManager and passes the raw string to a static callback. When that
 * state is "disabled" and the stored GPS notification setting is not "OFF", it posts a
 * notification that opens STMainBottomNavActivity, plays a tone and vibrates. The callback is
 * static and shared by every instance. init always replaces the callback, while
 * setProviderChangeCallBack only fills it when no callback is set.
 */
package com.fenvitix.sensor.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.fenvitix.sensor.STMainBottomNavActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STLocationManager;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.IOException;

public class STGpsProviderChangeReceiver extends BroadcastReceiver implements STLocationManager.OPProviderChangeListener {

    /**
     * Shared receiver, created lazily on the first getInstance call and returned on every later
     * call.
     */
    private static STGpsProviderChangeReceiver instance;
    public static final String TAG = "STGpsProviderChange";

    private MediaPlayer mMediaPlayer;

    public interface OPGpsProviderChangeCallBack {
        void onProviderChange(String state);
    }

    /**
     * Static, so all instances share it; it receives the provider state on every broadcast handled
     * outside off-duty mode.
     */
    private static OPGpsProviderChangeCallBack providerChangeCallBack;

    private String state = "";

    /**
     * The context argument is not used; a null callback here turns off forwarding in onReceive.
     */
    public static void init(Context context, OPGpsProviderChangeCallBack callBack){

        providerChangeCallBack = callBack;
    }

    public static STGpsProviderChangeReceiver getInstance(){

        if(instance == null){

            instance = new STGpsProviderChangeReceiver();
        }

        return instance;
    }

    /**
     * Unlike init, this cannot replace a callback that is already registered; only the first one
     * sticks.
     */
    public void setProviderChangeCallBack(OPGpsProviderChangeCallBack callBack){

        if(providerChangeCallBack == null){
     
            providerChangeCallBack = callBack;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Off-duty mode skips everything below, including the callback, so listeners hear nothing
        // while it is on.
        if ( !STSettingInfo.isOffDutyEnabled(context) ) {

            System.out.println("IKT-gps-notif atas: " + STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "gps_notification_enabled"));

            // The comparison further down is exact and case-sensitive, so only the value "OFF"
            // suppresses the alert.
            String isGpsNotificationOn = STShareDataUtils
                    .getSharedStringData(context, "SENSOR_TRANSPORT_SP", "gps_notification_enabled");

            STLocationManager locationManager = STLocationManager.getInstance(context);
            String state = locationManager.getProviderState();

            // The callback runs before the notification-setting check, so listeners get every
            // state even when the alert is switched off.
            if(providerChangeCallBack != null) {

                providerChangeCallBack.onProviderChange(state);
            }

            if(isGpsNotificationOn.equals("OFF")) {

                return;
            }

            // Only the exact string "disabled" raises the alert; any other state only reaches the
            // callback.
            if(state.equals("disabled")){

                Intent notif = new Intent(context, STMainBottomNavActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                // activity and updates it in place.
                PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notif, PendingIntent.FLAG_UPDATE_CURRENT);


                // Posted on channel "GPS" and removed when tapped; title and text are looked up by
                // key through STLanguageHandler.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "GPS")
                        .setSmallIcon(R.drawable.sensor_tag_white)
                        .setAutoCancel(true)
                        .setContentTitle(STLanguageHandler.getInstance(context).getStringValue("gps_provider_disabled_notif_title"))
                        .setContentText(STLanguageHandler.getInstance(context).getStringValue("gps_provider_disabled_notif_text"));

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                builder.setContentIntent(notifPendingIntent);
                // The fixed id 1 makes each new disable alert replace the previous one instead of
                // stacking.
                notificationManager.notify(1, builder.build());

                playSound(context, getAlarmUri());
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Off/on pairs in milliseconds: wait 0, buzz 200, pause 100, buzz 200, pause 500,
                // buzz 500, pause 500; repeat index -1 plays the pattern once.
                long[] vibratePattern = {0, 200, 100, 200, 500, 500, 500};
                v.vibrate(vibratePattern, -1);

            }
        } else {

            Log.d(STGpsProviderChangeReceiver.TAG, "IKT-onReceive: OFF-DUTY mode, no sensor check!");
        }

    }

    /**
     * Plays only when the notification tone is not set to silent and the stored call state is
     * idle, and the sound goes through the alarm stream; each call replaces the mMediaPlayer field
     * with a new player.
     */
    private void playSound(Context context, Uri alert) {

        boolean isNotifToneSilent = STSettingInfo.getNotificationToneSilent(context);

        int callState = STSettingInfo.getCallState(context);
        if(!isNotifToneSilent){

            if(callState == TelephonyManager.CALL_STATE_IDLE) {
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(context, alert);
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // The gate is the alarm stream's volume because that stream is used; at volume
                    // 0 the player gets a data source but is never prepared or started.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                } catch (IOException e) {
                    // An IOException from setDataSource or prepare is only printed, so the alert
                    // goes ahead without sound.
                    System.out.println("OOPS");
                }
            } else {

                Log.d(STGpsProviderChangeReceiver.TAG, "playSound: IKT-Call state is NOT idle, no sound played");
            }
        } else {

            Log.d(STGpsProviderChangeReceiver.TAG, "playSound: IKT-Silent mode, no sound played");
        }
    }

    /**
     * Falls back from the default notification sound to the alarm sound and then the ringtone; it
     * returns null if none of these is set.
     */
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

    @Override
    public void onProviderStateChange(String state) {

        // Stores the pushed state; onReceive reads the state from STLocationManager directly and
        // does not use this field.
        this.state = state;
    }
}

/*
 * Dispatches incoming push broadcasts by their "type" extra. "preferences" and "test" post a
 * notification that opens STLoginActivity with a "new_preferences" extra. "message" parses the
 * "message" extra as JSON into STChatMessageInfo, marks it delivered and unread, and stores it. It
 * then posts a notification unless the chat screen is active, and always rebroadcasts the message.
 * createNotification posts the notification, then plays a tone through playSound and vibrates.
 */
package com.fenvitix.sensor.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STLoginActivity;
import com.fenvitix.sensor.STMainApplication;
import com.fenvitix.sensor.STMainBottomNavActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.IOException;

public class STPushReceiver extends BroadcastReceiver {

    private static final String TAG = "STPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: IKT-Receive Pushy push notification...");

        // Only logged here; the "message" case reads this same extra again to parse it.
        String data = intent.getStringExtra("message");

        Log.d(TAG, "onReceive: data: " + data);

        // A push without "type" is ignored, and an unrecognised type falls through the switch
        // without any action.
        if(!intent.hasExtra("type"))
            return;

        String type = intent.getStringExtra("type");

        switch (type){

            case "preferences":{

                Intent notif = new Intent(context, STLoginActivity.class);
                notif.putExtra("new_preferences", "new_preferences");

                // Every case uses request code 0, and PendingIntent matching ignores extras, so
                // intents for the same activity share one PendingIntent; FLAG_UPDATE_CURRENT
                // overwrites its extras with the newest ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notif, PendingIntent.FLAG_UPDATE_CURRENT);

                // Id 114 is shared with the "test" case, so either notification replaces the
                // other.
                createNotification(context, "New Preferences", "Your preferences have been updated", pendingIntent, 114);
                break;
            }
            case "message":{

                String message = intent.getStringExtra("message");

                Log.d(TAG, "onReceive: IKT-message: " + message);

                STChatMessageInfo chatMessageInfo = new Gson().fromJson(message, STChatMessageInfo.class);
                // Status and unread flag are set before store, so the saved copy, the notification
                // extra and the rebroadcast all carry them.
                chatMessageInfo.setStatus(STChatMessageInfo.Status.DELIVERED);
                chatMessageInfo.setUnread(true);

                chatMessageInfo.store(context);

                // The notification is skipped while the chat screen is active, but the rebroadcast
                // below still happens.
                if(!STMainApplication.getInstance().isChatActivityActive()) {
                    Intent notif;
                    if (STUserInfo.isLogin(context)) {
                        notif = new Intent(context, STMainBottomNavActivity.class);
                    } else {
                        notif = new Intent(context, STLoginActivity.class);
                    }
                    notif.putExtra("extra_chats_message", chatMessageInfo);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notif, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Title is the sender's name. Body: PLAIN shows the text, DOCUMENT gives
                    // "[Document attachment]", IMAGE gives "[Photo attachment]", and any other
                    // type gives "You get new message". Id 115 keeps chat alerts apart from the
                    // 114 ones.
                    createNotification(context,
                            chatMessageInfo.getFrom().getName(), chatMessageInfo.getAttachmentType().toString().equals(STChatMessageInfo.AttachmentType.PLAIN.toString()) ? chatMessageInfo.getMessage() : (chatMessageInfo.getAttachmentType().toString().equals(STChatMessageInfo.AttachmentType.DOCUMENT.toString()) ? "[Document attachment]" : (chatMessageInfo.getAttachmentType().toString().equals(STChatMessageInfo.AttachmentType.IMAGE.toString()) ? "[Photo attachment]" : "You get new message")),
                            pendingIntent,
                            115);
                }

                // Sent for every chat message, whether or not a notification was shown, so any
                // registered listener can update.
                Intent i = new Intent("com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE");
                i.putExtra("extra_chats_message", chatMessageInfo);

                context.sendBroadcast(i);

                break;
            }
            case "test":{

                Intent notif = new Intent(context, STLoginActivity.class);
                notif.putExtra("new_preferences", "new_preferences");

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notif, PendingIntent.FLAG_UPDATE_CURRENT);


                createNotification(context, "Notification Test", "This is test notification, please ignore", pendingIntent, 114);

                break;
            }
        }
    }

    /**
     * The builder's sound is the system default notification sound. The tone chosen below is
     * played separately by playSound, so both can sound.
     */
    private void createNotification(Context context, String title, String message, PendingIntent resultPendingIntent, int notifId){

        // Create notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PushReceiver")
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // A null or empty stored URI falls back to the ford_focus_chime raw resource in this app's
        // package.
        String soundUriStr = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "notif_tone_uri");
        Uri soundUri = null;

        if((soundUriStr != null) && !soundUriStr.equals("")) {

            soundUri = Uri.parse(soundUriStr);

        } else {

            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/ford_focus_chime");

        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If no NotificationManager is returned, posting is skipped, but the sound and vibration
        // below still run.
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(notifId, builder.build());
        }

        playSound(context, soundUri);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Same off/on timing as the GPS alert; repeat index -1 plays it once.
        long[] vibratePattern = {0, 200, 100, 200, 500, 500, 500};


        // Vibrate if a vibrator is available
        if(v != null){
            v.vibrate(vibratePattern, -1);
        }
    }

    /**
     * Creates a new local MediaPlayer per call and plays on the alarm stream only when the tone is
     * not silent and the alarm volume is above zero; unlike the GPS receiver, it does not check
     * call state.
     */
    private void playSound(Context context, Uri alert) {

        boolean isNotifToneSilent = STSettingInfo.getNotificationToneSilent(context);

        if(!isNotifToneSilent){

            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(context, alert);

                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {

                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                }
            } catch (IOException e) {
                // An IOException from setDataSource or prepare is only logged, leaving the
                // notification without the custom tone.
                Log.d(TAG, "OOPS");
            }
        } else {

            Log.d(TAG, "playSound: Silent setting, no sound played");
        }
    }
}

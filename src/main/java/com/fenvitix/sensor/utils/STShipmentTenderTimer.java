/*
 * Counts down to a pickup time and shows the remaining time on an optional slide-to-accept button,
 * locking the button once the time has passed. The constructors parse the time with the yyyy-MM-dd
 * HH:mm:ss pattern. startTimer then has a Timer thread post a message each second to a Handler,
 * which recomputes the remaining seconds and updates the button on the Handler's thread. When the
 * time is reached the timer is cancelled and the button shows the localised tender_over text,
 * disabled.
 */
package com.fenvitix.sensor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ncorti.slidetoact.SlideToActView;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.tools.STLanguageHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class STShipmentTenderTimer {

    private final static String TAG = "STShipmentTenderTimer";

    /**
     * Parsed pickup time; it is null when parsing failed.
     */
    private Date date;
    private Context context;
    private Timer timer;
    private SlideToActView acceptButton;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String endDate;

    public STShipmentTenderTimer(Context context, String earliestPickupDatetime) {
        this.endDate = earliestPickupDatetime;
        this.context = context;
        try {
            // If parsing fails, date stays null and startTimer does not start the
            // countdown.
            this.date = dateFormat.parse(earliestPickupDatetime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other constructor, but also binds the button that each tick updates.
     */
    public STShipmentTenderTimer(Context context, String earliestPickupDatetime, SlideToActView acceptButton) {
        this.endDate = earliestPickupDatetime;
        this.acceptButton = acceptButton;
        this.context = context;
        try {
            this.date = dateFormat.parse(earliestPickupDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void startTimer() {
        if (date == null) return;
        if (timer == null) timer = new Timer();
        // First tick after one second, then one per second; the TimerTask runs on a background
        // thread, so it only sends a message and leaves the view work to the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Cancels the countdown, for a screen that is left before it ends.
     */
    public void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
        // Removes ticks already queued, so none update the button after stopping.
        handler.removeMessages(1);
    }

    private void disableAcceptButton() {
        acceptButton.setText(STLanguageHandler.getInstance(context).getStringValue("tender_over").toUpperCase());
        acceptButton.setEnabled(false);
        acceptButton.setLocked(true);
        acceptButton.setBackgroundResource(R.drawable.button_accept_disabled);
    }

    /**
     * Built with the Looper of the thread that constructs this object, so construct it on a thread
     * that has one, such as the main thread where the view updates belong.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Remaining whole seconds, truncated: a pickup 90.5 s away gives an offset of 90.
            int offset = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
            // Once the time has passed, the countdown ends and the timer is nulled, so a later
            // startTimer creates a new Timer.
            if (offset <= 0) {
                if (timer != null) timer.cancel();
                timer = null;
                if (acceptButton != null) disableAcceptButton();
            } else {
                String timerString = STLanguageHandler.getInstance(context).getStringValue("accept") + " " + getTimerString(offset);
                Log.d(TAG, "handleMessage: IKT-timer: " + timerString);
                if (acceptButton != null) {
                    acceptButton.setText(timerString.toUpperCase());
                    // Each tick re-enables and unlocks the button while time remains.
                    acceptButton.setEnabled(true);
                    acceptButton.setLocked(false);
                    acceptButton.setBackgroundResource(R.drawable.ripple_effect_accept_button);
                }
            }
            return false;
        }
    });

    private String getTimerString(int offset) {
        int hour = 0, minute = 0, second = 0;
        // At one hour or more the format is HH:MM:SS: 7530 s gives hour 2, minute 125 % 60 = 5 and
        // second 30, so "02:05:30".
        if (offset >= 3600) {
            hour = offset / 3600;
            minute = offset / 60 % 60;
            second = offset % 60;
            String timerString = String.format("%02d:%02d:%02d", hour,minute,second);
            return timerString;
        } else {
            // Below an hour the hours are left out: 125 s gives "02:05".
            minute = offset / 60 % 60;
            second = offset % 60;
            String timerString = String.format("%02d:%02d", minute,second);
            return timerString;
        }
    }

}

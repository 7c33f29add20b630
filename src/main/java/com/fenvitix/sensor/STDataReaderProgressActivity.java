/*
 * Shows a full-screen progress notice while a sensor's logged data is read, and closes on
 * whichever comes first: a READING_LOGGED_DATA_FINISHED broadcast or a 40-second countdown. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. When the countdown
 * runs out, it restarts the service's sensor scan if the service timer is null, then closes. The
 * serial number for the label comes from the "sn" extra.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

public class STDataReaderProgressActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "STDataRdrProgActivity";

    private STDataReadingReceiver receiver;
    /**
     * This action string must match the one checked in onReceive, or the receiver will ignore the
     * broadcast.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED");

    private CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window feature
        // requests made after content is added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_data_reader_progress);


        STMainApplication.getInstance().addActivity(this);
        receiver = new STDataReadingReceiver();
        registerReceiver(receiver, intentFilter);

        TextView titleLabel = findViewById(R.id.option_title);
        TextView descriptionLabel = findViewById(R.id.description_label);
        TextView snLabel = findViewById(R.id.sn_label);

        titleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("reading_logged_data"));

        String sn = getIntent().getStringExtra("sn");
        if (sn != null && !sn.equals("")) {
            // Both branches strip the placeholder from the text, and a non-empty serial is shown
            // on its own in snLabel with an "SN" prefix, so "123" appears as "SN123".
            descriptionLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("stay_close_to_sn").replace("SNxxx", ""));
            snLabel.setText("SN" + sn);
            snLabel.setVisibility(View.VISIBLE);
        } else {
            descriptionLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("stay_close_to_sn").replace("SNxxx", ""));
            snLabel.setVisibility(View.GONE);
        }

        // change status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }

        STUtils.recordScreenView(this, "STDataReaderProgressActivity");
        // The countdown runs 40000 ms and ticks every 1000 ms, so it logs about 40
        // remaining-second values before onFinish.
        countDownTimer = new CountDownTimer(40000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick: IKT-seconds remaining: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: IKT-timer is done!");
                // A null service timer is taken to mean scanning is not running, so it is started
                // again; otherwise it is left as it is.
                if (STSensorService.getInstance().getTimer() == null) {
                    Log.d(TAG, "onFinish: IKT-Scanning timer is null, so calling startScan..");
                    STSensorService.getInstance().startScanTzSensor();
                } else {
                    Log.d(TAG, "onFinish: IKT-Scanning timer is NOT null so scanning must be running..");
                }
                onBackPressed();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps unregisterReceiver from being called with nothing registered.
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private class STDataReadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from TzDataReader");
            if (intent != null) {
                if (intent.getAction().equals("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED")) {
                    // The timer is cancelled so that its onFinish cannot later restart scanning or
                    // call onBackPressed a second time after the screen has already closed.
                    if (countDownTimer != null) countDownTimer.cancel();
                    onBackPressed();
                }
            }
        }
    }
}

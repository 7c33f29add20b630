/*
 * Shows the static GPS help layout opened from the GPS screen; its only behaviour is the close
 * button, which finishes the screen.
 */
package com.fenvitix.sensor.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.utils.STSystemUtils;

public class STGpsHelpActivity extends Activity {

    private static final String TAG = "STGpsHelpActivity";
    private ProgressDialog mProgress;
    private TextView gpsHelpTopLabel;
    private TextView gpsHelpBottomLabel;
    private TextView gpsMonitorLabel;
    private TextView titleLabel;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gps_help_layout);

        gpsMonitorLabel = (TextView)findViewById(R.id.gps_monitor_label);
        closeButton = findViewById(R.id.close_button);
        gpsHelpTopLabel = findViewById(R.id.gps_help_top_label);
        gpsHelpBottomLabel = findViewById(R.id.gps_help_bottom_label);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // finish() comes before overridePendingTransition so the exit runs with topin,
                // mirroring the bottomin entry set by STGpsActivity.
                finish();
                overridePendingTransition(R.anim.normal,R.anim.topin);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private boolean isOnline() {
        // Reports a connection whenever STSystemUtils.getNetworkType returns anything other than
        // the string "0", including null.
        boolean hasNetworkConnection = !"0".equals(STSystemUtils.getNetworkType(this));
        return hasNetworkConnection;
    }


}

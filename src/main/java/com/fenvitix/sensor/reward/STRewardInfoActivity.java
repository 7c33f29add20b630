/*
 * Shows the point breakdown for one reward that arrives as a Parcelable intent extra. onCreate
 * picks pickup or delivery label strings from STLanguageHandler based on the reward type. It then
 * fills the title, the summary and the three point rows, and wires the continue button. Without
 * the extra, the activity finishes at once. System back is ignored, so the continue button is the
 * only exit. It closes the screen with a custom animation.
 */
package com.fenvitix.sensor.reward;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class STRewardInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "STRewardInfoActivity";
    private SimpleDateFormat dateFormat;
    /**
     * Filled from the launching intent in onCreate; the views are only populated when it is
     * non-null.
     */
    private STRewardInfo rewardInfo;

    public STRewardInfoActivity() {
        // Built once per instance in the constructor, with the device's default locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On API 21+ the layout extends under the status bar, which changeStatusBarColor then
        // makes transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();

        // The key must match the one the sender used; a missing extra yields null and sends
        // control to the else branch.
        rewardInfo = getIntent().getParcelableExtra("extra_reward_info");

        if (rewardInfo != null) {

            // Pickup strings are the default, so any type other than exactly "Delivered"
            // (case-sensitive equals) is shown as a pickup.
            String typeText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup");
            String statusLabelText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_on_time");
            String geoFenceLabelText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_geo_fence");

            if (rewardInfo.getType().equals("Delivered")) {
                typeText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery");
                statusLabelText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_on_time");
                geoFenceLabelText = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_geo_fence");
            }
            TextView titleLabel = (TextView) findViewById(R.id.title_label);
            TextView rewardInfoLabel = (TextView) findViewById(R.id.reward_info_label);
            TextView pickupDeliveryLabel = (TextView) findViewById(R.id.pickup_delivery_label);
            TextView pickupDeliveryValLabel = (TextView) findViewById(R.id.pickup_delivery_val_label);
            TextView statusLabel = (TextView) findViewById(R.id.on_time_label);
            TextView statusValLabel = (TextView) findViewById(R.id.on_time_val_label);
            TextView geoFenceLabel = (TextView) findViewById(R.id.geo_fence_label);
            TextView geoFenceValLabel = (TextView) findViewById(R.id.geo_fence_val_label);
            TextView adviceLabel = (TextView) findViewById(R.id.reward_advice_label);

            // The localized "well_done" string is used as a format pattern, with the user name as
            // its only argument.
            String titleMsg = String.format(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("well_done"), STUserInfo.getUserName(getApplicationContext()));

            titleLabel.setText(titleMsg);
            String infoMsg = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("earn_total_point");
            // The pattern gets the total points and the upper-cased type, e.g. total 120 with type
            // "Delivered" gives the arguments "120" and "DELIVERED".
            infoMsg = String.format(infoMsg, String.valueOf(rewardInfo.getTotalPoint()), rewardInfo.getType().toUpperCase());
            rewardInfoLabel.setText(infoMsg);
            pickupDeliveryLabel.setText(typeText);
            // The base points get no sign, while the on-time and geofence bonuses are prefixed
            // with "+", e.g. an on-time point of 10 shows "+10PTS".
            pickupDeliveryValLabel.setText(String.valueOf(rewardInfo.getPoint()) + "PTS");
            statusLabel.setText(statusLabelText);
            statusValLabel.setText("+" + String.valueOf(rewardInfo.getOnTimePoint()) + "PTS");
            geoFenceLabel.setText(geoFenceLabelText);
            geoFenceValLabel.setText("+" + String.valueOf(rewardInfo.getInsideGeofencePoint()) + "PTS");
            adviceLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_advice_label"));
            Button continueButton = (Button) findViewById(R.id.continue_button);
            continueButton.setOnClickListener(this);
            continueButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_text").toUpperCase());
        } else {
            // No reward means nothing to show, so the screen closes. The screen-view call below
            // still runs because it sits outside the branch.
            finish();
        }

        STUtils.recordScreenView(STRewardInfoActivity.this, TAG);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; both are
     * API 21+ only.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * overridePendingTransition must follow finish directly so that the custom exit animation
     * applies to this closing.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled; the screen is left via the continue button.
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; other ids fall through the switch with no effect.
        switch (v.getId()) {
            case R.id.continue_button:
                // Closes with the same exit animation as proceedBack.
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
        }
    }
}

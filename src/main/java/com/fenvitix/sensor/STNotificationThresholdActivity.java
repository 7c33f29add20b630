/*
 * Shows a read-only summary of the user's alert thresholds and upload interval as rows of two
 * cells. It collects a lower and an upper entry for each alert type present in the stored user
 * alert info. It then appends one update-interval entry and inflates a row per pair into the
 * container. The back button and system back both close the screen, with icon and exit animation
 * chosen by the "previousScreen" extra.
 */
package com.fenvitix.sensor;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.model.STNotificationThresholdInfo;
import com.fenvitix.sensor.model.STUserAlertInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class STNotificationThresholdActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout containerLayout;
    /**
     * Filled in pairs of lower then upper entries per present alert, followed by a single
     * update-interval entry at the end; the row-building loop depends on this order.
     */
    private List<STNotificationThresholdInfo> notificationThresholdInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_threshold_notif);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Title text comes from the stored language labels, not from string resources.
        mToolbar.setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("notification_threshold_text"));

        // Lets content draw behind the status bar on API 21+, which pairs with the transparent
        // status bar set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        changeStatusBarColor();

        containerLayout = (LinearLayout) findViewById(R.id.container_layout);

        ImageView bgHeaderImageView = (ImageView) findViewById(R.id.bg_header);
        Picasso.with(getApplicationContext())
                .load(R.drawable.login_bg)
                .fit()
                .centerCrop()
                .into(bgHeaderImageView);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // "settings" as the previous screen gets a back arrow; any other value, or no extra, gets
        // a close icon.
        if (getIntent().hasExtra("previousScreen")) {
            if (getIntent().getStringExtra("previousScreen").equals("settings")) {
                backButton.setBackgroundResource(R.drawable.button_back);
            } else {
                backButton.setBackgroundResource(R.drawable.close);
            }
        } else {
            backButton.setBackgroundResource(R.drawable.close);
        }

        setupThresholdGridView();

        STUtils.recordScreenView(this,"Notification Threshold");

    }

    /**
     * Builds the entry list and then the rows. When no alert info is stored, only the
     * update-interval row appears.
     */
    private void setupThresholdGridView() {
        STUserAlertInfo userAlertInfo = STUserInfo.getUserAlertInfo(this);
        if (userAlertInfo != null) {
            STAlertInfo lightAlertInfo = userAlertInfo.getLightAlertInfo();
            if (lightAlertInfo != null) {
                STNotificationThresholdInfo lowerThresholdInfo = new STNotificationThresholdInfo("light", String.valueOf(lightAlertInfo.getMin()), "Lux", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_text"), R.drawable.ic_light);
                notificationThresholdInfoList.add(lowerThresholdInfo);

                STNotificationThresholdInfo upperThresholdInfo = new STNotificationThresholdInfo("light", String.valueOf(lightAlertInfo.getMax()), "Lux", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_text"), R.drawable.ic_light);
                notificationThresholdInfoList.add(upperThresholdInfo);
            }

            STAlertInfo humidityAlertInfo = userAlertInfo.getHumidityAlertInfo();
            if (humidityAlertInfo != null) {
                STNotificationThresholdInfo lowerThresholdInfo = new STNotificationThresholdInfo("humidity", String.valueOf(humidityAlertInfo.getMin()), "%rH", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_text"), R.drawable.ic_humidity);
                notificationThresholdInfoList.add(lowerThresholdInfo);

                STNotificationThresholdInfo upperThresholdInfo = new STNotificationThresholdInfo("humidity", String.valueOf(humidityAlertInfo.getMax()), "%rH", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_text"), R.drawable.ic_humidity);
                notificationThresholdInfoList.add(upperThresholdInfo);
            }

            // Ambient and object temperature are both tagged "temperature" with °C; only their
            // icons tell them apart.
            STAlertInfo ambientAlertInfo = userAlertInfo.getAmbientAlertInfo();
            if (ambientAlertInfo != null) {
                STNotificationThresholdInfo lowerThresholdInfo = new STNotificationThresholdInfo("temperature", String.valueOf(ambientAlertInfo.getMin()), "°C", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_text"), R.drawable.ic_temperature);
                notificationThresholdInfoList.add(lowerThresholdInfo);

                STNotificationThresholdInfo upperThresholdInfo = new STNotificationThresholdInfo("temperature", String.valueOf(ambientAlertInfo.getMax()), "°C", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_text"), R.drawable.ic_temperature);
                notificationThresholdInfoList.add(upperThresholdInfo);
            }

            STAlertInfo temperatureAlertInfo = userAlertInfo.getTemperatureAlertInfo();
            if (temperatureAlertInfo != null) {
                STNotificationThresholdInfo lowerThresholdInfo = new STNotificationThresholdInfo("temperature", String.valueOf(temperatureAlertInfo.getMin()), "°C", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("lower_text"), R.drawable.ic_temp_object);
                notificationThresholdInfoList.add(lowerThresholdInfo);

                STNotificationThresholdInfo upperThresholdInfo = new STNotificationThresholdInfo("temperature", String.valueOf(temperatureAlertInfo.getMax()), "°C", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upper_text"), R.drawable.ic_temp_object);
                notificationThresholdInfoList.add(upperThresholdInfo);
            }

        }
        // Uses localized text for the seconds unit and the upload-frequency description, and is
        // always added last.
        STNotificationThresholdInfo uploadIntervalThresholdInfo = new STNotificationThresholdInfo("update_interval", String.valueOf(STUtils.getUpdateInterval(getApplicationContext())), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds"), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("upload_freq_text"), R.drawable.last_upload);
        notificationThresholdInfoList.add(uploadIntervalThresholdInfo);

        // Each pass consumes two entries, except for the update-interval entry, which takes one.
        // With light and humidity present, the list is [lightLow, lightHigh, humLow, humHigh,
        // interval]. Row one uses 0 and 1, row two uses 2 and 3, and i=4 makes a single-cell row,
        // giving three rows.
        for (int i = 0; i < notificationThresholdInfoList.size(); i++) {
            View gridItemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notif_threshold_grid_item, null);

            STNotificationThresholdInfo leftGridItemInfo = notificationThresholdInfoList.get(i);

            // The interval entry fills only the left cell, and the right half of the row is
            // hidden.
            if (leftGridItemInfo.getSensorType().equals("update_interval")) {
                TextView iconLabelLeft = (TextView) gridItemView.findViewById(R.id.icon_label);
                TextView valueLabelLeft = (TextView) gridItemView.findViewById(R.id.val_label);
                TextView descriptionLabelLeft = (TextView) gridItemView.findViewById(R.id.description_label);

                iconLabelLeft.setBackground(STUtils.changeDrawableColor(getApplicationContext(), leftGridItemInfo.getDrawableId(), R.color.colorAccent));

                valueLabelLeft.setText(leftGridItemInfo.getValue() + " " + leftGridItemInfo.getUnit());
                descriptionLabelLeft.setText(leftGridItemInfo.getDescription());

                gridItemView.findViewById(R.id.right_layout).setVisibility(View.GONE);

            } else {

                TextView iconLabelLeft = (TextView) gridItemView.findViewById(R.id.icon_label);
                TextView valueLabelLeft = (TextView) gridItemView.findViewById(R.id.val_label);
                TextView descriptionLabelLeft = (TextView) gridItemView.findViewById(R.id.description_label);

                iconLabelLeft.setBackground(STUtils.changeDrawableColor(getApplicationContext(), leftGridItemInfo.getDrawableId(), R.color.colorAccent));

                valueLabelLeft.setText(leftGridItemInfo.getValue() + " " + leftGridItemInfo.getUnit());
                descriptionLabelLeft.setText(leftGridItemInfo.getDescription());

                // i+1 exists because every entry before the interval entry comes in a lower/upper
                // pair.
                STNotificationThresholdInfo rightGridItemInfo = notificationThresholdInfoList.get(i + 1);

                TextView iconLabelRight = (TextView) gridItemView.findViewById(R.id.right_icon_label);
                TextView valueLabelRight = (TextView) gridItemView.findViewById(R.id.right_val_label);
                TextView descriptionLabelRight = (TextView) gridItemView.findViewById(R.id.right_description_label);

                iconLabelRight.setBackground(STUtils.changeDrawableColor(getApplicationContext(), rightGridItemInfo.getDrawableId(), R.color.colorAccent));

                valueLabelRight.setText(rightGridItemInfo.getValue() + " " + rightGridItemInfo.getUnit());
                descriptionLabelRight.setText(rightGridItemInfo.getDescription());

                // Skips the entry just shown in the right cell; the loop's own increment then
                // moves to the next pair.
                i++;

            }

            containerLayout.addView(gridItemView);

        }

    }

    /**
     * System back follows the same exit path as the on-screen button.
     */
    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private void proceedBackNavigation() {
        // The exit animation is chosen right after finish, matching the icon picked in onCreate:
        // slide right after "settings", otherwise the top-in close animation.
        finish();
        if (getIntent().hasExtra("previousScreen")) {
            if (getIntent().getStringExtra("previousScreen").equals("settings")) {
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        } else {
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener.
        if (view.getId() == R.id.back_button) {
            proceedBackNavigation();
        }
    }

    /**
     * Helper method to change the color of the status bar specially in
     * LOLLIPOP
     */
    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, and the colour is applied only once the
        // window draws system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}

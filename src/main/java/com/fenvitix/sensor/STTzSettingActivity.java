/*
 * Loads the stored power, interval and logging flag into the form and lets the power be picked in
 * STOptionDialogActivity. On Save it validates the interval, stores all three values, builds a
 * write-mode STTzDataHandler and starts a scan. The handler's callbacks do the rest: onConfigRead
 * writes the stored values to the sensor, the status callbacks show toasts, and a successful write
 * stops scanning and closes the screen. The tzDataHandler field is shared by all these steps and
 * replaced on every Save.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.utils.STConstant;
import com.fenvitix.sensor.utils.STUtils;

/**
 * Settings for the TZ (BT04/BT05) logger kept in STSettingInfo: transmit power (dBm), logging
 * interval (seconds) and whether logging is on. Save stores them and writes them, with the stored
 * token, to the driver's own sensor (STSettingInfo.getTzSensorSerialNumber), the way
 * STTzFinderActivity writes a found one.
 */
public class STTzSettingActivity extends AppCompatActivity implements View.OnClickListener,
        STTzDataHandler.STTzDataHandlerWriteListener {

    /**
     * Identifies the power picker's result in onActivityResult; other request codes are ignored
     * there.
     */
    private static final int SENSOR_TX_POWER_REQUEST_CODE = 114;

    /**
     * The sensor accepts a logging interval from 10 to 3600 seconds (STTzDataHandler.writeConfig
     * refuses anything else).
     */
    private static final int MIN_LOGGING_INTERVAL = 10;
    private static final int MAX_LOGGING_INTERVAL = 3600;

    private STTzDataHandler tzDataHandler;

    private TextView txPowerLabel;
    private EditText loggingIntervalField;
    private Switch loggingSwitch;

    /**
     * The power chosen on this screen, in dBm, stored only when Save is tapped.
     */
    private int txPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tz_setting);

        STMainApplication.getInstance().addActivity(this);

        // Used for its transmit power conversions until Save builds the handler that writes.
        tzDataHandler = new STTzDataHandler(this);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        RelativeLayout txPowerLayout = (RelativeLayout) findViewById(R.id.tx_power_layout);
        txPowerLayout.setOnClickListener(this);
        txPowerLabel = (TextView) findViewById(R.id.tx_power_label);
        loggingIntervalField = (EditText) findViewById(R.id.logging_interval_field);
        loggingSwitch = (Switch) findViewById(R.id.logging_switch);

        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        // An unset power reads as 0, which is the 0dBm level. An unset interval reads as 0 and
        // leaves the field empty.
        txPower = STSettingInfo.getTzSensorTxPower(this);
        // The stored dBm is mapped to its index and then to its display text, the reverse of what
        // onActivityResult does with a picked string.
        txPowerLabel.setText(STTzDataHandler.TRANSMIT_POWER_STR[tzDataHandler.getTransmitPowerIndex(txPower)]);

        int loggingInterval = STSettingInfo.getTzSensorLoggingInterval(this);
        // 0 means no interval was stored, so the field stays empty instead of showing a value Save
        // would refuse.
        if (loggingInterval > 0) {
            loggingIntervalField.setText(String.valueOf(loggingInterval));
        }

        loggingSwitch.setChecked(STSettingInfo.getTzSensorLoggingEnabled(this));

        STUtils.recordScreenView(this, "TZ Settings");
    }

    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * The settings list opens this screen with push_left_in/push_left_out.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                proceedBack();
                break;

            case R.id.tx_power_layout: {
                Intent intent = new Intent(this, STOptionDialogActivity.class);
                // The option type tells the shared dialog to list transmit powers; the choice
                // comes back through onActivityResult.
                intent.putExtra("option_dialog", STConstant.OPTION_DIALOG_TYPE_SELECT_TX_POWER);
                startActivityForResult(intent, SENSOR_TX_POWER_REQUEST_CODE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }

            case R.id.save_button:
                saveSettings();
                break;
        }
    }

    /**
     * The picker returns the power as one of STTzDataHandler.TRANSMIT_POWER_STR, e.g. "-20dBm";
     * it is kept as its number of dBm.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, another request, or a result without the extra leaves txPower and
        // its label unchanged.
        if (requestCode == SENSOR_TX_POWER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String power = data.getStringExtra("dialog_intent_result");
            if (power != null) {
                // The picked text becomes an index and the index becomes dBm, so txPower holds a
                // value taken from the handler's own table.
                txPower = tzDataHandler.getTransmitPower(tzDataHandler.getTxPowerIndexFromString(power));
                txPowerLabel.setText(power);
            }
        }
    }

    /**
     * Nothing is stored while the interval is missing or outside 10..3600 seconds.
     */
    private void saveSettings() {
        int loggingInterval;
        try {
            // Spaces around the number are allowed. An empty or non-numeric field ends at -1,
            // which the range check below rejects.
            loggingInterval = Integer.parseInt(loggingIntervalField.getText().toString().trim());
        } catch (NumberFormatException e) {
            loggingInterval = -1;
        }

        // For example 5 or 4000 is refused, while 10 and 3600 pass.
        if (loggingInterval < MIN_LOGGING_INTERVAL || loggingInterval > MAX_LOGGING_INTERVAL) {
            STUtils.goyangTextField(loggingIntervalField);
            Toast.makeText(this, "Logging interval should be " + MIN_LOGGING_INTERVAL + " to "
                    + MAX_LOGGING_INTERVAL + " seconds", Toast.LENGTH_SHORT).show();
            return;
        }

        // All three values are stored before the scan, because onConfigRead reads them back from
        // STSettingInfo rather than from this screen's fields.
        STSettingInfo.setTzSensorTxPower(this, txPower);
        STSettingInfo.setTzSensorLoggingInterval(this, loggingInterval);
        STSettingInfo.setTzSensorLoggingEnabled(this, loggingSwitch.isChecked());

        // The new handler targets the stored serial number in write mode, carries the stored token
        // and reports to this activity. scan() starts the work that leads to the callbacks below,
        // and writing begins from onConfigRead.
        tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                .withContext(this)
                .serialNumber(STSettingInfo.getTzSensorSerialNumber(this))
                .writeListener(this)
                .connectionMode(STTzDataHandler.CONNECTION_MODE_WRITE)
                .token(STSettingInfo.getTzSensorToken(this))
                .build();
        tzDataHandler.scan();
    }

    /**
     * The sensor's config has been read with the stored token, so the stored settings are
     * written to it, keeping that token.
     */
    @Override
    public void onConfigRead(Device device) {
        // Handler callbacks are moved onto the main thread with runOnUiThread before they touch
        // the handler or the UI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tzDataHandler.writeConfig(STSettingInfo.getTzSensorToken(STTzSettingActivity.this),
                        STSettingInfo.getTzSensorTxPower(STTzSettingActivity.this),
                        STSettingInfo.getTzSensorLoggingInterval(STTzSettingActivity.this),
                        STSettingInfo.getTzSensorLoggingEnabled(STTzSettingActivity.this));
            }
        });
    }

    @Override
    public void onConfigWritingStatusUpdated(final Device device, final String status, final boolean error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(STTzSettingActivity.this, status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigWritingSuccess(Device device) {
        // Scanning stops at once on success; the toast and the close then run on the main thread.
        tzDataHandler.stopScanning();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(STTzSettingActivity.this, "TZ settings saved", Toast.LENGTH_SHORT).show();
                proceedBack();
            }
        });
    }

    @Override
    public void onInvalidToken(Device device) {
        tzDataHandler.stopScanning();
        // Reuses the status callback to show the message as a toast.
        onConfigWritingStatusUpdated(device, "Device token is invalid", true);
    }

    /**
     * Left empty: this screen acts only on the read, written and invalid-token callbacks.
     */
    @Override
    public void onValidToken(Device device) {
    }

    @Override
    public void onConnected(boolean connected) {
    }
}

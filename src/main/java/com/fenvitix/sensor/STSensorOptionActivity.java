/*
 * Lets the user choose which readings are enabled: temperature, humidity, and light for one model
 * only. Each choice is stored as "ON" or "OFF" in shared string data under the group
 * "SENSOR_TRANSPORT_SP". onCreate loads the saved values into the checkboxes. Each toggle writes
 * straight away through onCheckedChanged, so stored values change even if the user backs out.
 * Activate requires at least one checked box and returns RESULT_OK with an empty intent; back only
 * finishes, so the caller gets the default cancelled result.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

public class STSensorOptionActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Fields because onClick reads all three when validating the selection.
	 */
	private CheckBox temperatureCheckbox;
	private CheckBox humidityCheckbox;
	private CheckBox lightCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sensor_option_layout);
		
		TextView sensorOptionTitleLabel = (TextView) findViewById(R.id.sensor_option_title);
		TextView sensorOptionHeaderLabel = (TextView) findViewById(R.id.sensor_subtitle_label);
		
		sensorOptionTitleLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_select_option_text"));
		sensorOptionHeaderLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sensor_option_header_text"));
		
		TextView lightSensorLabel = (TextView) findViewById(R.id.light_sensor_label);
		TextView temperatureSensorLabel = (TextView) findViewById(R.id.temperature_sensor_label);
		TextView humiditySensorLabel = (TextView) findViewById(R.id.humidity_sensor_label);
		
		LinearLayout lightSensorLayout = (LinearLayout) findViewById(R.id.light_sensor_layout);
		LinearLayout temperatureSensorLayout = (LinearLayout) findViewById(R.id.temperature_sensor_layout);
		LinearLayout humiditySensorLayout = (LinearLayout) findViewById(R.id.humidity_sensor_layout);
		
		// The light row is shown only for that one model string; for every other model it is
		// hidden.
		if (STSettingInfo.getSensorModel(getApplicationContext()).equals("CC2650S")) {
			lightSensorLayout.setVisibility(View.VISIBLE);
		} else {
			lightSensorLayout.setVisibility(View.GONE);
		}
		
		lightCheckbox = (CheckBox) findViewById(R.id.light_sensor_checkbox);
		temperatureCheckbox = (CheckBox) findViewById(R.id.temperature_sensor_checkbox);
		humidityCheckbox = (CheckBox) findViewById(R.id.humidity_sensor_checkbox);
		
		Button activateButton = (Button) findViewById(R.id.activate_button);
		activateButton.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("activate_text")
				.toUpperCase());
		
		// add listener
		lightCheckbox.setOnCheckedChangeListener(this);
		// Listeners are attached before the saved values are applied, so any setChecked call below
		// that changes a box's state fires onCheckedChanged and writes that state back to storage.
		temperatureCheckbox.setOnCheckedChangeListener(this);
		humidityCheckbox.setOnCheckedChangeListener(this);
		
		// setup data
		String lightData = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "light");
		// Stored values are the "ON"/"OFF" strings written by onCheckedChanged.
		String temperatureData = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "temperature");
		String humidityData = STShareDataUtils.getSharedStringData(this, "SENSOR_TRANSPORT_SP", "humidity");
		
		// Only temperature gets a default: a missing or empty value counts as ON.
		if (temperatureData == null || temperatureData.equals("")) {
			temperatureData = "ON";
		}
		
		// setup value
		if (STSettingInfo.getSensorModel(getApplicationContext()).equals("CC2650S")) {
			if (lightData.equals("ON")) {
				lightCheckbox.setChecked(true);
			} else {
				lightCheckbox.setChecked(false);
			}
		}
		
		// Any stored value other than exactly "ON" leaves the box unchecked.
		if (temperatureData.equals("ON")) {
			temperatureCheckbox.setChecked(true);
		} else {
			temperatureCheckbox.setChecked(false);
		}
		
		if (humidityData.equals("ON")) {
			humidityCheckbox.setChecked(true);
		} else {
			humidityCheckbox.setChecked(false);
		}
		
		activateButton.setOnClickListener(this);
		activateButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
		
		STUtils.recordScreenView(this, "STSensorOptionActivity");
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.normal, R.anim.topin);
	}

	/**
	 * A network type of "0" from STSystemUtils counts as offline; any other value counts as
	 * online.
	 */
	private boolean isOnline() {
		String networkType = STSystemUtils.getNetworkType(this);
		if ("0".equals(networkType)) {
			return false;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.activate_button:
			// selection validation
			if (!lightCheckbox.isChecked() && !temperatureCheckbox.isChecked() && !humidityCheckbox.isChecked()) {
				// Warns when no box is checked and keeps the screen open; the light box is counted
				// even when its row is hidden.
				Toast.makeText(STSensorOptionActivity.this, 
						 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_at_least_one_sensor_text"), 
						Toast.LENGTH_SHORT).show();
			} else {
				// The result intent has no extras, so the caller must read the choices back from
				// "SENSOR_TRANSPORT_SP" itself.
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.normal, R.anim.topin);
			}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.light_sensor_checkbox:
			if (isChecked) {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "light", "ON");
				// Light changes are also printed to standard output.
				System.out.println("IKT-light: ON");
			} else {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "light", "OFF");
				System.out.println("IKT-light: OFF");
			}
			break;
		case R.id.temperature_sensor_checkbox:
			if (isChecked) {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "temperature", "ON");
			} else {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "temperature", "OFF");
			}
			break;
		case R.id.humidity_sensor_checkbox:
			if (isChecked) {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "humidity", "ON");
			} else {
				STShareDataUtils.setSharedStringData(this, "SENSOR_TRANSPORT_SP", "humidity", "OFF");
			}
			break;
		}
	}
	
}

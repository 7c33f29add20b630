/*
 * Shows fixed details of the configured sensor, fetched from a network service by the sensor's
 * stored MAC address, and offers a button to email technical support. onCreate fills localized
 * titles, picks an image and background from the stored sensor model, chooses a back or close icon
 * from the "previousScreen" extra, and then calls setupSensorDetail. That method shows a progress
 * overlay and requests the details. A response is parsed with Gson into the labels; a failure
 * shows a toast and falls back to the stored MAC address. proceedBackNavigation picks its exit
 * animation from the same extra.
 */
package com.fenvitix.sensor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvitix.sensor.model.STSensorDetailInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

public class STSensorDetailActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "STSensorDetailActivity";
	
	private RelativeLayout progressLayout;
	private RelativeLayout failedLayout;
	private TextView failedLabel;
	
	/**
	 * Kept as a field because both network callbacks write it and the support email subject reads
	 * it.
	 */
	private TextView sensorMacAddressLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_detail);
		
		// Content extends under the status bar, which changeStatusBarColor makes transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        // lay the content out behind the status bar
	        View decor = getWindow().getDecorView();
	        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	    }
		changeStatusBarColor();
		
		TextView sensorModelTitleLabel = (TextView) findViewById(R.id.sensor_model_title_label);
		TextView firmwareTitleLabel = (TextView) findViewById(R.id.firmware_title_label);
		TextView codeLabel = (TextView) findViewById(R.id.code_label);
		TextView macAddressLabel = (TextView) findViewById(R.id.mac_address_label);
		
		sensorModelTitleLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("model_text"));
		firmwareTitleLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("firmware_text"));
		codeLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("code_text"));
		macAddressLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("mac_address_text"));
		
		RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.container_layout);
		ImageView sensorImage = (ImageView) findViewById(R.id.sensor_image);
		// The stored model string chooses the picture and background colour; any other model keeps
		// the layout's defaults.
		if (STSettingInfo.getSensorModel(getApplicationContext()).equals("CC2650S")) {
			sensorImage.setImageResource(R.drawable.cc2650_sensortag_trim);
			containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.sensor_tab_cc2650));
		} else if (STSettingInfo.getSensorModel(getApplicationContext()).equals("TZ-BT04")) {
			sensorImage.setImageResource(R.drawable.tz_bt04_sensor);
			containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.alert_info_color));
		}
		
		TextView loadingLabel = (TextView) findViewById(R.id.loading_label);
		loadingLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_sensor_data_text"));
		
		// Both overlays start hidden; setupSensorDetail shows the progress overlay until one of
		// the callbacks hides it again.
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.GONE);
		
		failedLayout = (RelativeLayout) findViewById(R.id.failed_layout);
		failedLayout.setVisibility(View.GONE);
		failedLabel = (TextView) findViewById(R.id.failed_label);
		
		sensorMacAddressLabel = (TextView) findViewById(R.id.sensor_mac_address_label);
		
		Button techSupportButton = (Button) findViewById(R.id.tech_support_button);
		techSupportButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("technical_support_text"));
		techSupportButton.setOnClickListener(this);
		
		Button closeButton = (Button) findViewById(R.id.back_button);
		closeButton.setOnClickListener(this);
		// "mainScreen" gets a back arrow; any other value, or no extra at all, gets a close icon.
		// hasExtra is checked first so getStringExtra is only called when the extra exists.
		if (getIntent().hasExtra("previousScreen")) {
			if (getIntent().getStringExtra("previousScreen").equals("mainScreen")) {
				closeButton.setBackgroundResource(R.drawable.button_back);
			} else {
				closeButton.setBackgroundResource(R.drawable.close);
			}
		} else {
			closeButton.setBackgroundResource(R.drawable.close);
		}
		
		setupSensorDetail();
		
		STUtils.recordScreenView(this, "Sensor Details");
	}
	
	@Override
	public void onBackPressed() {
		proceedBackNavigation();
	}
	
	/**
	 * The transition is overridden right after finish so it replaces the default exit animation:
	 * from the main screen it slides right, otherwise it uses the normal/topin pair.
	 */
	private void proceedBackNavigation() {
		finish();
		if (getIntent().hasExtra("previousScreen")) {
			if (getIntent().getStringExtra("previousScreen").equals("mainScreen")) {
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				overridePendingTransition(R.anim.normal, R.anim.topin);
			}
		} else {
			overridePendingTransition(R.anim.normal, R.anim.topin);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			proceedBackNavigation();
			break;
		case R.id.tech_support_button:
			// Mails support about this sensor, from the app the user picks.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			// The subject is the button text, a space, and whatever the MAC label shows at tap
			// time: the server's address after success, or the stored one after a failure.
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, ((Button) v).getText() + " " + sensorMacAddressLabel.getText());
			try {
				// The chooser lets the user pick a mail app; if no activity handles ACTION_SEND, a
				// toast explains why nothing opened.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void changeStatusBarColor() {
		// Same window flag as on the sensor screen, but the bar is made transparent so the
		// background colour shows through.
		if (Build.VERSION.SDK_INT >= 21) {
		    Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.TRANSPARENT);
		}
	}
	
	private void setupSensorDetail() {
		// The progress overlay stays up until onResponse or onFailure hides it.
		progressLayout.setVisibility(View.VISIBLE);
		
		STNetworkHandler networkHandler = new STNetworkHandler(this);
		// The listener is registered before getSensorDetail is called, so the result of that
		// request has somewhere to go.
		networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
			
			@Override
			public void onResponse(String response) {
				// The response must be JSON matching STSensorDetailInfo, including a nested model
				// object that supplies the model number.
				STSensorDetailInfo sensorDetailInfo = new Gson().fromJson(response, STSensorDetailInfo.class);
				TextView sensorName = (TextView) findViewById(R.id.sensor_name_label);
				sensorName.setText("Sensor: " + sensorDetailInfo.getName());
				TextView sensorModel = (TextView) findViewById(R.id.sesor_model_label);
				sensorModel.setText(sensorDetailInfo.getModel().getModelNbr());
				TextView sensorFirmware = (TextView) findViewById(R.id.sensor_firmware_label);
				sensorFirmware.setText(sensorDetailInfo.getFirmware());
				
				sensorMacAddressLabel.setText(sensorDetailInfo.getMacAddr());
				
				TextView sensorCode = (TextView) findViewById(R.id.sensor_code_label);
				sensorCode.setText(sensorDetailInfo.getSensorCd());
				
				// Progress is hidden only after every label has been filled.
				progressLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String failureMessage) {
				Toast.makeText(STSensorDetailActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
				
				progressLayout.setVisibility(View.GONE);
				// On failure the MAC label still shows the locally stored address, so the support
				// email subject keeps an identifier.
				sensorMacAddressLabel.setText(STSettingInfo.getSensorTagMacAddress(STSensorDetailActivity.this));
			}
		});
		// The request is keyed by the MAC address stored in settings, the same value used for the
		// failure fallback.
		networkHandler.getSensorDetail(STSettingInfo.getSensorTagMacAddress(this));
	}

}

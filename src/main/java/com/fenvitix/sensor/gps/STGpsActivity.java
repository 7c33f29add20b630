/*
 * Shows live GPS readings and stored link status on one screen. onCreate binds the views and fills
 * the status labels from STSettingInfo and STUserInfo through setStoredDataText. If an
 * STSensorService instance exists, onCreate also registers this screen as its location listener.
 * After that the service drives the screen. onLocationUpdated writes speed, bearing, altitude,
 * time and coordinates, turns the heading image and reloads the stored labels.
 * onPingSuccessfullyDone rewrites the last-ping time and, when that time parses, reloads the
 * stored labels too. With no service instance, nothing is registered and only the stored values
 * and a not-running notice appear.
 */
package com.fenvitix.sensor.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.helper.ButtonAwesome;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.service.STSensorService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class STGpsActivity  extends Activity implements STSensorService.STSensorServiceLocationListener{

	private static final String TAG = "STGpsActivity";
	private static final String DEVICE_NAME = "CC2650 SensorTag";

	private TextView bearingTextView;
	private TextView speedTextView;
	private TextView altitudeTextView;
	private TextView timeTextView;
	private TextView latitudeTextView;
	private TextView longitudeTextView;

	private TextView lastUpdatedLabel;

	private ProgressDialog mProgress;
	private ImageView workingImage;

	private TextView statusLabel;

	private TextView ping1Label;
	private TextView ping2Label;
	private TextView serverLabel;
	private TextView phoneLabel;
	private TextView lastPodLabel;
	private TextView lastDisconnectedLabel;
	private TextView lastConnectedLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gps_layout);

		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);

		changeStatusBarColor();

		ButtonAwesome refreshButton = findViewById(R.id.refresh_button);
		// Opens STGpsActivity's help screen. It enters with bottomin while this screen holds still
		// with normal, the reverse of the help screen's close animation.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(STGpsActivity.this, STGpsHelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottomin, R.anim.normal);
			}
		});

		Button backButton = findViewById(R.id.podmain_backBtn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() comes first so the following overridePendingTransition applies to this
				// screen's exit, which animates it out with topin.
				finish();
				overridePendingTransition(R.anim.normal,R.anim.topin);

			}
		});
		speedTextView = (TextView) findViewById(R.id.speed);
		bearingTextView = (TextView) findViewById(R.id.bearing);
		timeTextView = (TextView) findViewById(R.id.time);
		altitudeTextView = (TextView)findViewById(R.id.altitude);
		latitudeTextView = (TextView)findViewById(R.id.latitude);
		longitudeTextView = (TextView)findViewById(R.id.longitude);

		ping1Label = (TextView)findViewById(R.id.ping1_label);
		ping2Label = (TextView)findViewById(R.id.ping2_label);
		serverLabel = (TextView)findViewById(R.id.server_label);
		phoneLabel = (TextView)findViewById(R.id.phone_num_label);
		lastPodLabel = (TextView)findViewById(R.id.last_img_upload_label);
		lastDisconnectedLabel = findViewById(R.id.disconnected_label);
		lastConnectedLabel = (TextView)findViewById(R.id.connected_label);

		// Must run only after the seven status labels above are looked up, because it writes into
		// each of them.
		setStoredDataText();

		TextView podListHeaderLabel = findViewById(R.id.tv_podmain_title);
		TextView speedLabel = findViewById(R.id.speed_label);
		TextView bearingLabel = findViewById(R.id.bearing_label);
		TextView altitudeLabel = findViewById(R.id.altitude_label);
		TextView timeLabel = findViewById(R.id.time_label);
		TextView latitudeLabel = findViewById(R.id.latitude_label);
		TextView longitudeLabel = findViewById(R.id.longitude_label);


		lastUpdatedLabel = findViewById(R.id.updated_time_label);

		workingImage = (ImageView) findViewById(R.id.working_image_view);

		statusLabel = (TextView)findViewById(R.id.ble_status_label);

		// Registration happens only here in onCreate. If the service starts later, this screen
		// gets no location or ping callbacks until it is created again.
		if(STSensorService.getInstance() == null){
			// sensor service is not running
			statusLabel.setText("Sensor Service is NOT Running");

		}else{
			STSensorService.getInstance().setSensorServiceLocationListener(this);
			statusLabel.setText("Sensor Service is Running");
		}

		// The stored ping time is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as month
		// abbreviation, day, year and time. The month name follows the default locale. If parsing
		// fails, the stack trace is printed and the label keeps its layout text.
		String lastUpdatedTime = STSettingInfo.getLastPingTime(getApplicationContext());
		SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat localDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
		String result = "";
		if(lastUpdatedTime != null && !lastUpdatedTime.equals("")) {
			try {
				Date date =  serverDateFormat.parse(lastUpdatedTime);
				result = localDateFormat.format(date);
				lastUpdatedLabel.setText("Last PING: " + result);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			lastUpdatedLabel.setText("Last PING: N/A");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills the seven status labels from stored settings and the user's phone number, showing Not
	 * available for any value that is null or empty. It runs from onCreate, after every location
	 * callback, and after each ping callback whose time parses.
	 */
	private void setStoredDataText() {

		String oldPingData = STSettingInfo.getPreviousPingData(getApplicationContext());

		if(oldPingData != null && !oldPingData.equals("")){
			ping1Label.setText(STSettingInfo.getPreviousPingData(getApplicationContext()));

		}else{
			ping1Label.setText("Not available");

		}

		String newPingData  = STSettingInfo.getCurrentPingData(getApplicationContext());
		if(newPingData != null && !newPingData.equals("")){
			ping2Label.setText(STSettingInfo.getCurrentPingData(getApplicationContext()));

		}else{
			ping2Label.setText("Not available");

		}

		String currentServer = STSettingInfo.getConnectedServer(getApplicationContext());
		if(currentServer != null && !currentServer.equals("")){
			serverLabel.setText(STSettingInfo.getConnectedServer(getApplicationContext()));
		}else{
			serverLabel.setText("Not available");

		}

		String phone = STUserInfo.getPhoneNumber(getApplicationContext());

		if(phone != null && !phone.equals("")){
			phoneLabel.setText(STUserInfo.getPhoneNumber(getApplicationContext()));
		}else{
			phoneLabel.setText("Not available");



		}

		String lastUploadedPod = STSettingInfo.getLastePodUploadded(getApplicationContext());
		if(lastUploadedPod != null && !lastUploadedPod.equals("")){
			lastPodLabel.setText(STSettingInfo.getLastePodUploadded(getApplicationContext()));
		}else{
			lastPodLabel.setText("Not available");
		}

		String lastDisconnectedTime = STSettingInfo.getLastDisconnected(getApplicationContext());
		if(lastDisconnectedTime != null && !lastDisconnectedTime.equals("")){
			lastDisconnectedLabel.setText(STSettingInfo.getLastDisconnected(getApplicationContext()));

		}else{
			lastDisconnectedLabel.setText("Not available");

		}

		String lastConnectedTime = STSettingInfo.getLastConnected(getApplicationContext());
		if(lastConnectedTime != null && !lastConnectedTime.equals("")){
			lastConnectedLabel.setText(STSettingInfo.getLastConnected(getApplicationContext()));

		}else{
			lastConnectedLabel.setText("Not available");

		}
	}

	/**
	 * The time comes from STSettingInfo. The stored labels are refreshed only when that time
	 * parses, because setStoredDataText sits inside the try block.
	 */
	@Override
	public void onPingSuccessfullyDone(STSensorInfo info) {

		String lastUpdatedTime = STSettingInfo.getLastPingTime(getApplicationContext());
		SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat localDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
		String result = "";
		try {
			Date date =  serverDateFormat.parse(lastUpdatedTime);
			result = localDateFormat.format(date);
			lastUpdatedLabel.setText("Last PING: " + result);

			setStoredDataText();

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLocationUpdated(Location location) {
		// Location speed is in metres per second, and multiplying by 3600 then dividing by 1000
		// gives km/h, so 10 m/s becomes 36.00 Km/h. String.format uses the default locale, so the
		// decimal separator may be a comma.
		float nCurrentSpeed = location.getSpeed() * 3600 / 1000;
		speedTextView.setText(String.format("%.2f", nCurrentSpeed) + " Km/h" );

		// The bearing is printed unrounded in degrees, for example 90.0°.
		bearingTextView.setText(String.valueOf(location.getBearing()) + "\u00B0");

		altitudeTextView.setText(String.format("%.2f", location.getAltitude()) + " m");

		// Location time is in epoch milliseconds and is shown as HH:mm:ss in the device's default
		// time zone, with no date part.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String strDate = sdf.format(location.getTime());
		timeTextView.setText(strDate);

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Five decimals keep coordinates to about a metre, so 12.3456789 is shown as 12.34568.
		latitudeTextView.setText(String.format("%.5f",latitude));
		longitudeTextView.setText(String.format("%.5f",longitude));

		// setRotation turns the image clockwise, so a bearing of 90 rotates it a quarter turn
		// clockwise from its drawn orientation.
		float rotation = location.getBearing();
		workingImage.setRotation(rotation);
		setStoredDataText();
	}

	private void changeStatusBarColor() {
		// setStatusBarColor exists only from API 21, and the window must draw system bar
		// backgrounds for the colour to show.
		if(Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorPrimary));
		}
	}
}

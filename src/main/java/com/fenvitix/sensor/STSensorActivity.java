/*
 * Shows live readings from one temperature sensor, starting from a device passed in the launching
 * intent, and collects them over time for a graph screen. onCreate reads the device, fills the
 * labels through setupTextUi, registers this activity with the shared scan handler for scan
 * results and logger-read events, and then starts scanning by serial number. Each onScanResult
 * replaces the device, redraws the labels and appends timestamped points to the chart lists. The
 * history button packs those lists into a wrapper for the graph activity. Leaving through back
 * detaches the listener and calls the handler's static destroy.
 */
package com.fenvitix.sensor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.fenvitix.sensor.model.STGraphDataWrapper;
import com.fenvitix.sensor.model.STSensorChartInfo;
import com.fenvitix.sensor.model.STTzDevice;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.tools.STTzScanHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class STSensorActivity extends AppCompatActivity implements View.OnClickListener,
		STTzScanHandler.STTzScanHandlerListener {
	
	/**
	 * Used as the log tag and as the screen name passed to recordScreenView.
	 */
	private static final String TAG = "STSensorActivity";
	private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
	
	private STTzScanHandler tzScanHandler;
	
	/**
	 * Latest reading, replaced on every scan result; setupTextUi and setupTemperatureLabel read
	 * it, so it must be non-null before either runs.
	 */
	private Device device;
	
	private TextView decimalLabel;
	private TextView mainValueLabel;
	private TextView temperatureLabel;
	private TextView rssiLabel;
	private TextView statusLabel;
	private Button historyButton;
	private TextView batteryIconLabel;
	private TextView batteryLabel;
	private TextView leftTitleLabel;
	private TextView leftValueLabel;
	@SuppressWarnings("unused")
	private TextView leftUnitLabel;
	private TextView rightTitleLabel;
	private TextView rightValueLabel;
	@SuppressWarnings("unused")
	private TextView rightUnitLabel;
	
	/**
	 * Chart points are stamped with the time of day only, e.g. "14:05:09".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	/**
	 * Chart series handed to the graph screen; they grow for as long as this activity lives and
	 * are not saved anywhere else.
	 */
	private ArrayList<STSensorChartInfo> temperatureData = new ArrayList<STSensorChartInfo>();
	private ArrayList<STSensorChartInfo> humidityData = new ArrayList<STSensorChartInfo>();
	private ArrayList<STSensorChartInfo> lightData = new ArrayList<STSensorChartInfo>();
	
	/**
	 * Values of the "sensor_activity_mode" extra; MODE_VIEW labels the history button "graph", any
	 * other value labels it "history".
	 */
	public static final String MODE_LIVE = "live";
	public static final String MODE_VIEW = "view";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor);
		
		STMainApplication.getInstance().addActivity(this);
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// From Lollipop on, content is laid out behind the status bar, and changeStatusBarColor
		// then tints that bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        // lay the content out behind the status bar
	        View decor = getWindow().getDecorView();
	        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	    }
		changeStatusBarColor();
		setTitle("");
		
		TextView toolbarTitleLabel = (TextView) findViewById(R.id.toolbar_title);
		historyButton = (Button) findViewById(R.id.history_button);
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		
		temperatureLabel = (TextView) findViewById(R.id.temperature_label);
		rssiLabel = (TextView) findViewById(R.id.rssi_val_label);
		statusLabel = (TextView) findViewById(R.id.status_label);
		mainValueLabel = (TextView) findViewById(R.id.main_value_label);
		decimalLabel = (TextView) findViewById(R.id.decimal_value_label);
		batteryIconLabel = (TextView) findViewById(R.id.battery_icon);
		batteryLabel = (TextView) findViewById(R.id.battery_label);
		leftTitleLabel = (TextView) findViewById(R.id.left_title_label);
		leftValueLabel = (TextView) findViewById(R.id.left_value_label);
		leftUnitLabel = (TextView) findViewById(R.id.left_unit_label);
		rightTitleLabel = (TextView) findViewById(R.id.right_title_label);
		rightValueLabel = (TextView) findViewById(R.id.right_value_label);
		rightUnitLabel = (TextView) findViewById(R.id.right_unit_label);
		
		Intent intent = getIntent();
		
		// Precondition: the launching intent carries an STTzDevice under "device_info".
		STTzDevice tzDevice = intent.getParcelableExtra("device_info");
		
		device = tzDevice.getDevice();
		
		// Labels are filled and scanning starts only when there is a device; without one the
		// layout keeps its defaults and no scan results arrive.
		if (device != null) {
			toolbarTitleLabel.setText("SN" + device.SN);
			setupTextUi();
			// Serial number and both listeners are set before startScanTzSensor, so the first
			// result and logger events already reach this activity.
			tzScanHandler = STTzScanHandler.getInstance(this);
			tzScanHandler.setSerialNumber(device.SN);
			tzScanHandler.setListener(this);
			tzScanHandler.setLoggerReadListener(loggerReadListener);
			tzScanHandler.startScanTzSensor();
		} else {
			Log.d(TAG, "onCreate: IKT-device is NULL");
		}
		
		// Precondition: the intent carries a "sensor_activity_mode" extra; both branches show the
		// button, and only its label differs.
		String screenMode = getIntent().getStringExtra("sensor_activity_mode");
		if (screenMode.equals(MODE_VIEW)) {
			historyButton.setVisibility(View.VISIBLE);
			historyButton.setText(
					 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("graph")
					.toUpperCase());
		} else {
			historyButton.setVisibility(View.VISIBLE);
			historyButton.setText(
					 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("history")
					.toUpperCase());
		}
		
		// set image
		ImageView signalImageView = (ImageView) findViewById(R.id.signal_image_view);
		
		// The signal icon and history button are restyled only when the app runs under that exact
		// package name.
		if (getPackageName().equals("com.fenvitix.sensor.msk")) {
			// recolour the signal icon and restyle the history button for this app flavour
			signalImageView.setImageDrawable(STUtils.changeDrawableColor(getApplicationContext(), R.drawable.ic_signal, R.color.indicator));
			
			historyButton.setBackgroundResource(R.drawable.button_maersk_rounded);
		}
		
		STUtils.recordScreenView(this, TAG);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void changeStatusBarColor() {
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the
		// bar gets the primary colour.
		if (Build.VERSION.SDK_INT >= 21) {
		    Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
		}
	}
	
	/**
	 * Rebuilds every label from the current device, with localized titles upper-cased; it runs
	 * once in onCreate and again on each scan result.
	 */
	private void setupTextUi() {
		
		temperatureLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("temperature")
				.toUpperCase());
		// For example, an RSSI of -67 shows as "-67dBm".
		rssiLabel.setText(String.valueOf(device.RSSI) + "dBm");
		statusLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("running_text")
				.toUpperCase());
		
		batteryLabel.setText(String.valueOf(device.Battery) + "%");
		// STUtils picks the battery icon resource from the percentage, so the icon and the text
		// come from the same value.
		batteryIconLabel.setBackgroundResource(STUtils.getBatteryImageLevel(device.Battery));
		
		leftTitleLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("humidity_text")
				.toUpperCase());
		// A humidity of -1000 is treated as no reading and shows "N/A"; otherwise 45.5 shows as
		// "45.50", with the separator taken from the default locale.
		if (device.Humidity != -1000) {
			leftValueLabel.setText(String.format("%.2f", device.Humidity));
		} else {
			leftValueLabel.setText("N/A");
		}
		
		// Only the right-hand title is set here; the right value label keeps whatever the layout
		// gives it.
		rightTitleLabel.setText(
				 STLanguageHandler.getInstance(getApplicationContext()).getStringValue("light_text")
				.toUpperCase());
		setupTemperatureLabel();
	}
	
	private void setupTemperatureLabel() {
		// Locale.US guarantees a dot, so the split always yields two parts: 23.456 becomes
		// "23.46", giving "23." and "46°", and -3.1 gives "-3." and "10°".
		String lbl = String.format(Locale.US, "%.2f", device.Temperature);
		String[] arrStr = lbl.split(Pattern.quote("."));
		mainValueLabel.setText(arrStr[0] + ".");
		decimalLabel.setText(arrStr[1] + "°");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// make sure BLE is supported
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ble_support_toast"),
				Toast.LENGTH_SHORT).show();
			finish();
	    }
		
		// Re-registers this activity as the scan listener each time it comes back to the
		// foreground.
		if (tzScanHandler != null) {
			tzScanHandler.setListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The listener is cleared before destroy, so no further result is delivered to a finishing
		// activity.
		if (tzScanHandler != null) {
			tzScanHandler.setListener(null);
		}
		STTzScanHandler.destroy();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.history_button:
			// The wrapper is built from the lists as they stand at tap time, so the graph shows
			// only the points collected so far.
			STGraphDataWrapper wrapper = new STGraphDataWrapper(temperatureData, humidityData, lightData);
			Intent intent = new Intent(STSensorActivity.this, STGraphActivity.class);
			intent.putExtra("graph_data_wrapper", wrapper);
			startActivity(intent);
			overridePendingTransition(R.anim.bottomin, R.anim.normal);
			break;
		}
	}
	
	@Override
	public void onScanResult(Device device) {
		Log.d(TAG, "onScanResult: IKT-Got device updated...");
		this.device = device;
		setupTextUi();
		
		// put data into arraylist
		String timeText = dateFormat.format(new Date());
		temperatureData.add(new STSensorChartInfo(timeText, device.Temperature));
		if (device.Humidity != -1000) {
			this.humidityData.add(new STSensorChartInfo(timeText, device.Humidity));
		}
	}
	
	/**
	 * Toasts are posted through runOnUiThread so these callbacks can arrive on any thread.
	 */
	private STTzDataHandler.STTzDataHandlerReadListener loggerReadListener = new STTzDataHandler.STTzDataHandlerReadListener() {
		
		@Override
		public void onReadingDataStarted() {
			runOnUiThread(new Runnable(){
		        public void run() {
		            synchronized (this) {
		            	Toast.makeText(STSensorActivity.this, "Start reading logged data...", Toast.LENGTH_SHORT).show();
		            }
		        }
		    });
		}
		
		@Override
		public void onReadingDataFinished() {
			runOnUiThread(new Runnable(){
		        public void run() {
		            synchronized (this) {
		            	Toast.makeText(STSensorActivity.this, "Finished reading logged data...", Toast.LENGTH_SHORT).show();
		            }
		        }
		    });
			// start scan by serial number
            if(tzScanHandler != null) {
                tzScanHandler.startScanTzSensor();
            }
		}
		
		@Override
		public void onPingsDone(Device device) {
			runOnUiThread(new Runnable(){
		        public void run() {
		            synchronized (this) {
		            	Toast.makeText(STSensorActivity.this, "Finished reading logged data...", Toast.LENGTH_SHORT).show();
		            }
		        }
		    });
			// start scan by serial number
            if(tzScanHandler != null) {
                tzScanHandler.startScanTzSensor();
            }
		}
		
		@Override
		public void onInvalidToken(Device device) {
			runOnUiThread(new Runnable(){
		        public void run() {
		            synchronized (this) {
		            	Toast.makeText(STSensorActivity.this, "Finished reading logged data...", Toast.LENGTH_SHORT).show();
		            }
		        }
		    });
			// start scan by serial number
            if(tzScanHandler != null) {
                tzScanHandler.startScanTzSensor();
            }
		}
	};
	
}

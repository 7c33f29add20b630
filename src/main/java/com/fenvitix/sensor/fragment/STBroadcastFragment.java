/*
 * Shows a live screen of nearby temperature devices reported by STSensorService, along with labels
 * for last ping time and nearby-sensor count, and buttons that open related screens. onCreateView
 * builds the views and either starts the service or attaches to the running one. It also registers
 * a receiver: when the service announces it has started, the receiver registers this fragment as
 * the service's broadcast, queue and location listener. Service callbacks then refill the devices
 * list that the adapter reads and refresh the labels. onDestroyView unregisters the receiver and
 * clears all three listeners, so a detached fragment gets no further calls.
 */
package com.fenvitix.sensor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.crashlytics.android.Crashlytics;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STAlertListActivity;
import com.fenvitix.sensor.STDataReaderListActivity;
import com.fenvitix.sensor.STDataReaderProgressActivity;
import com.fenvitix.sensor.STEventQueueActivity;
import com.fenvitix.sensor.STPingStatActivity;
import com.fenvitix.sensor.STSensorActivity;
import com.fenvitix.sensor.listener.STFragmentListener;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STTzDevice;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is handed to STSensorService through three listener setters, so its callback
 * methods run whenever the service reports devices, queue entries, pings or locations.
 */
@SuppressWarnings("ConstantConditions")
public class STBroadcastFragment extends Fragment implements View.OnClickListener, STSensorService.STTzBroadcastListener,
        STSensorService.STQueueListener, STSensorService.STSensorServiceLocationListener {

    private static final String TAG = "STBroadcastFragment";
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private View view;
    private TextView lastPingLabel, lastPingValLabel, statusLabel, statusValLabel, numSensorLabel, foundSensorLabel, titleLabel;
    private Button alertButton, trackingButton, queueButton, infoButton;
    /**
     * Holds only the service-started action at first; onCreateView adds the two logged-data
     * actions before registering, so one receiver handles all three.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER");
    private STSensorServiceReceiver sensorServiceReceiver;
    /**
     * The adapter keeps this same list reference, so updates must change it in place (clear then
     * addAll) rather than replace it, or the list view would keep showing the old list.
     */
    private List<Device> devices = new ArrayList<>();
    private ListView listView;
    private SensorListAdapter adapter;
    /**
     * Formats the current time as text, which setupLastPingLabel passes to STUtils alongside the
     * stored last-update string.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private STFragmentListener fragmentListener;
    /**
     * Guards against opening the data-reader progress screen more than once between a logged-data
     * STARTED broadcast and the matching FINISHED broadcast.
     */
    private boolean dataReaderProgressDisplayed = false;
    /**
     * Most recent location pushed by the service through onLocationUpdated.
     */
    private Location latestLocation;

    public STBroadcastFragment() {
    }

    public void setFragmentListener(STFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_broadcast, container, false);

        Fabric.with(getContext(), new Crashlytics());

        ImageView headerView = (ImageView) view.findViewById(R.id.bg_header);
        Picasso.with(getContext()).load(R.drawable.login_bg).fit().centerCrop().into(headerView);

        // The adapter's getView casts this context to Activity to inflate rows, so it must be the
        // hosting activity.
        adapter = new SensorListAdapter(getContext(), R.layout.broadcast_list_item, devices);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes devices directly, which works because the adapter
                // shows devices in list order with item id equal to position.
                STTzDevice tzDevice = new STTzDevice(devices.get(position));
                Intent intent = new Intent(getActivity(), STSensorActivity.class);
                intent.putExtra("device_info", tzDevice);
                intent.putExtra("sensor_activity_mode", "view");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        ViewCompat.setNestedScrollingEnabled(listView, true);

        alertButton = (Button) view.findViewById(R.id.alert_button);
        trackingButton = (Button) view.findViewById(R.id.tracking_button);
        queueButton = (Button) view.findViewById(R.id.queue_button);
        infoButton = (Button) view.findViewById(R.id.info_button);

        // Stays hidden until the first device list update arrives from the service.
        trackingButton.setVisibility(View.GONE);
        queueButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        trackingButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);

        titleLabel = (TextView) view.findViewById(R.id.title_label);
        lastPingLabel = (TextView) view.findViewById(R.id.last_ping_title_label);
        lastPingValLabel = (TextView) view.findViewById(R.id.last_ping_val_label);
        statusLabel = (TextView) view.findViewById(R.id.status_title_label);
        statusValLabel = (TextView) view.findViewById(R.id.status_val_label);
        numSensorLabel = (TextView) view.findViewById(R.id.num_sensor_label);
        foundSensorLabel = (TextView) view.findViewById(R.id.found_label);

        titleLabel.setOnClickListener(this);

        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("broadcast_text"));
        lastPingLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("last_ping"));
        statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("status_text"));

        // In off-duty mode setupSensorService neither starts nor attaches to the service, so these
        // placeholder texts replace the scanning state.
        if (STSettingInfo.isOffDutyEnabled(getContext())) {
            statusValLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("off_duty_text"));
            foundSensorLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_sensor_nearby"));
            numSensorLabel.setText("N/A");
        } else {
            statusValLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("scanning_text"));
            numSensorLabel.setText("...");
        }

        setupLastPingLabel();
        setupQueueButton();
        setupSensorService();

        // Must run before registerReceiver below, otherwise the receiver would not get the
        // logged-data broadcasts.
        intentFilter.addAction("com.fenvitix.sensor.READING_LOGGED_DATA_STARTED");
        intentFilter.addAction("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED");

        sensorServiceReceiver = new STSensorServiceReceiver();
        // Registered on the activity and unregistered in onDestroyView, so every created view has
        // exactly one matching unregister.
        getActivity().registerReceiver(sensorServiceReceiver, intentFilter);

        checkForAlert();

        return view;
    }

    private void checkForAlert() {
        if (STSensorAlertInfo.checkAlert(getContext())) {
            alertButton.setVisibility(View.VISIBLE);
        } else {
            alertButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on resume because the queue state can change while another screen, such as
        // the queue screen, is in front.
        setupQueueButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroyView() {
        if (sensorServiceReceiver != null) {
            getActivity().unregisterReceiver(sensorServiceReceiver);
        }

        // Clearing the listeners stops the service from calling back into views that are being
        // destroyed.
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setQueueListener(null);
            STSensorService.getInstance().setTzBroadcastListener(null);
            STSensorService.getInstance().setSensorServiceLocationListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each case opens a screen with a bottom-in animation; the "fromMain" extra differs by
        // target: the string "fromMain", the string "1", or the boolean true.
        switch (v.getId()) {
            case R.id.queue_button:
                Intent queueIntent = new Intent(getActivity(), STEventQueueActivity.class);
                queueIntent.putExtra("fromMain", "fromMain");
                startActivity(queueIntent);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.alert_button:
                Intent alertIntent = new Intent(getContext(), STAlertListActivity.class);
                alertIntent.putExtra("fromMain", "1");
                startActivity(alertIntent);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.info_button:
                Intent intent = new Intent(getActivity(), STPingStatActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.title_label:
                Intent intent2 = new Intent(getActivity(), STDataReaderListActivity.class);
                intent2.putExtra("fromMain", true);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.tracking_button:
                // Builds a summary from the first device only: Temperature fills both the ambient
                // and object fields, formatted to two decimals (23.456 gives "23.46"). If no
                // devices are listed, an empty STSensorInfo is passed.
                if (fragmentListener != null) {
                    STSensorInfo sensorInfo = new STSensorInfo();
                    if (devices.size() > 0) {
                        sensorInfo.setTempAmbient(String.format("%.2f", devices.get(0).Temperature));
                        sensorInfo.setTempObj(String.format("%.2f", devices.get(0).Temperature));
                        sensorInfo.setHumidity(String.format("%.2f", devices.get(0).Humidity));
                    }
                    fragmentListener.onTrackingButtonTapped(sensorInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for the storage request code are consumed here with no action; any other code
        // goes to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // storage permission result is ignored here
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBroadcastStatusUpdated(String status) {

    }

    @Override
    public void onDeviceListUpdated(List<Device> devices) {
        // Service callbacks can arrive after the fragment has left its activity; the context check
        // skips UI work in that case.
        if (getContext() != null) {
            this.devices.clear();
            this.devices.addAll(devices);
            adapter.notifyDataSetChanged();
            setupLastPingLabel();
            updateNearbySensorNum();
            // Shown on any update, even one with an empty list.
            trackingButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQueueAdded(STQueueInfo queueInfo) {
        if (getContext() != null) {
            setupQueueButton();
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (getContext() != null) {
            latestLocation = location;
            Log.d(TAG, "onLocationUpdated: IKT-location updated...");
        }
    }

    @Override
    public void onPingSuccessfullyDone(STSensorInfo sensorInfo) {
        // No context check is needed here because setupLastPingLabel performs its own.
        setupLastPingLabel();
    }

    /**
     * Worked cases: 0 devices gives "N/A" and no_sensor_nearby; 1 gives "1" and the singular
     * sensor_nearby text; 3 gives "3" and the plural sensors_nearby text.
     */
    private void updateNearbySensorNum() {
        if (devices.size() == 0) {
            numSensorLabel.setText("N/A");
            foundSensorLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_sensor_nearby"));
        } else {
            numSensorLabel.setText(String.valueOf(devices.size()));
            if (devices.size() == 1) {
                foundSensorLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("sensor_nearby"));
            } else {
                foundSensorLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("sensors_nearby"));
            }
        }
    }

    private void setupLastPingLabel() {
        if (getContext() != null) {
            // get current date time with Date()
            String currentTime = dateFormat.format(new Date());
            // The last-update time is read from shared data; a null or empty value shows "N/A"
            // instead of an interval.
            String lastString = STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP", "last_updated_sensor_data");
            if (lastString != null && !lastString.equals("")) {
                String lastPing = STUtils.getHumanReadableTimeInterval(getContext(), lastString, currentTime);
                lastPingValLabel.setText(lastPing);
            } else {
                lastPingValLabel.setText("N/A");
            }
        }
    }

    /**
     * If the service is not running, it is started here, and its started broadcast later leads the
     * receiver to attach all three listeners. If it is already running, only the broadcast
     * listener is attached here; the queue and location listeners are set only by the receiver.
     */
    private void setupSensorService() {
        if (!STSettingInfo.isOffDutyEnabled(getContext())) {
            if (STSensorService.getInstance() == null) {
                Intent serviceIntent = new Intent(getActivity(), STSensorService.class);
                getActivity().startService(serviceIntent);
            } else {
                STSensorService.getInstance().setTzBroadcastListener(this);
            }
        }

    }

    /**
     * Queue button visibility follows STQueueHandler's availability check; the method runs on
     * create, on resume and on each queue addition.
     */
    private void setupQueueButton() {
        if (STQueueHandler.getInstance().isStQueueAvailable(getContext())) {
            queueButton.setVisibility(View.VISIBLE);
        } else {
            queueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's label views in the row's tag so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class SensorViewHolder {
        TextView snLabel, modelLabel, rssiLabel,
                rssiValLabel, temperatureLabel, humidityLabel, batteryLabel;
    }

    /**
     * Row adapter over the fragment's shared devices list, rendering one row per Device.
     */
    private class SensorListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Device> mObjectList;
        private int mResource;

        SensorListAdapter(Context context, int resource, List<Device> objects) {
            mContext = context;
            mObjectList = objects;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than failing.
            if (mObjectList != null) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) {
                return mObjectList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SensorViewHolder holder;

            // A new row is inflated and its holder built only when no recycled view is supplied;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);
                holder = new SensorViewHolder();
                holder.snLabel = (TextView) convertView.findViewById(R.id.sn_label);
                holder.modelLabel = (TextView) convertView.findViewById(R.id.model_label);

                holder.batteryLabel = (TextView) convertView.findViewById(R.id.battery_label);
                holder.temperatureLabel = (TextView) convertView.findViewById(R.id.temperature_label);
                holder.humidityLabel = (TextView) convertView.findViewById(R.id.humidity_label);
                holder.rssiLabel = (TextView) convertView.findViewById(R.id.rssi_label);
                holder.rssiValLabel = (TextView) convertView.findViewById(R.id.rssi_val_label);


                convertView.setTag(holder);
            } else {
                holder = (SensorViewHolder) convertView.getTag();
            }

            Device device = mObjectList.get(position);
            holder.snLabel.setText("SN" + device.SN);
            // The model label depends only on HardwareModel: "3A04" shows TZ-BT05, and any other
            // value shows TZ-BT04.
            if (device.HardwareModel.equals("3A04")) {
                holder.modelLabel.setText("TZ-BT05");
            } else {
                holder.modelLabel.setText("TZ-BT04");
            }
            // The battery background drawable is picked by STUtils from the device's Battery
            // value.
            holder.batteryLabel.setBackgroundResource(STUtils.getBatteryImageLevel(device.Battery));

            // Two decimals plus a degree sign, so 21.5 shows as "21.50°".
            holder.temperatureLabel.setText(String.format("%.2f", device.Temperature) + "°");
            // A Humidity of exactly -1000 hides the label; any other value shows it with two
            // decimals, such as 45.0 as "45.00%".
            if (device.Humidity != -1000) {
                holder.humidityLabel.setText(String.format("%.2f", device.Humidity) + "%");
                holder.humidityLabel.setVisibility(View.VISIBLE);
            } else {
                holder.humidityLabel.setText("N/A");
                holder.humidityLabel.setVisibility(View.GONE);

            }
            holder.rssiLabel.setText("RSSI");
            // The signal value is shown with its unit, so -67 becomes "-67dBm".
            holder.rssiValLabel.setText(String.valueOf(device.RSSI) + "dBm");

            return convertView;
        }
    }

    /**
     * Handles the three actions in the fragment's intent filter: the service-started action and
     * the start and end of a logged-data read.
     */
    private class STSensorServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from sensor activation");

            if (intent != null) {
                // This branch calls getInstance() without a null check, so it relies on the
                // service instance existing once its started broadcast has been sent.
                if (intent.getAction().equals("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER")) {
                    STSensorService.getInstance().setTzBroadcastListener(STBroadcastFragment.this);
                    STSensorService.getInstance().setQueueListener(STBroadcastFragment.this);
                    STSensorService.getInstance().setSensorServiceLocationListener(STBroadcastFragment.this);
                } else if (intent.getAction().equals("com.fenvitix.sensor.READING_LOGGED_DATA_STARTED")) {
                    if (!dataReaderProgressDisplayed) {
                        dataReaderProgressDisplayed = true;
                        Intent intent2 = new Intent(getActivity(), STDataReaderProgressActivity.class);
                        // Passes the sensor serial from the broadcast on to the progress screen.
                        intent2.putExtra("sn", intent.getStringExtra("sn"));
                        startActivity(intent2);
                        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    }
                } else if (intent.getAction().equals("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED")) {
                    // Resetting the flag lets the next logged-data read open the progress screen
                    // again.
                    dataReaderProgressDisplayed = false;
                }
            }
        }
    }
}

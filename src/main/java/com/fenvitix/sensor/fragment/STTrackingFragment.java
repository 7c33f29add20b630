/*
 * Shows a map with a marker at the device's latest location, labels for the time since the last
 * ping and the last location update, and buttons that open the queue, alert and stats screens. The
 * fragment attaches itself to the STSensorService singleton as a listener. It does this directly
 * when the service already exists, or from a receiver once a service-started broadcast arrives,
 * and it detaches in onDestroyView. Map setup is asynchronous: onMapReady stores the map, attaches
 * the camera listeners and then centers on the fused provider's last known location. Camera
 * callbacks record whether the user dragged the map, which stops auto-centering and can show a
 * re-center button.
 */
package com.fenvitix.sensor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STAlertListActivity;
import com.fenvitix.sensor.STEventQueueActivity;
import com.fenvitix.sensor.STPingStatActivity;
import com.fenvitix.sensor.listener.STFragmentListener;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the map-ready callback, the service's location and queue listener, the click handler for
 * all its buttons and the listener for all four camera events.
 */
public class STTrackingFragment extends Fragment implements OnMapReadyCallback,
        STSensorService.STSensorServiceLocationListener, STSensorService.STQueueListener, View.OnClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {

    private static final String TAG = "STTrackingFragment";

    private Button queueButton, infoButton, alertButton, centerMapButton;

    private Location latestLocation;
    private TextView lastPingLabel, lastPingValLabel, titleLabel, lastUpdateLabel, lastUpdateValLabel,
            offDutyLabel;
    private STSensorServiceReceiver sensorServiceReceiver;
    /**
     * The action here must equal the string compared in STSensorServiceReceiver.onReceive, or the
     * receiver will never attach the listeners.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER");
    private SupportMapFragment mMap;
    private RelativeLayout offDutyLayout;
    /**
     * Formats the current time that both label methods pass to getHumanReadableTimeInterval next
     * to a stored timestamp string.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Starts from the fragment arguments and is replaced on each successful ping; its speed,
     * temperature and humidity fill the marker snippet.
     */
    private STSensorInfo sensorInfo;
    private View view;
    private GoogleMap googleMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private STFragmentListener fragmentListener;

    /**
     * Set true only by a gesture-driven camera move and cleared by the center button or a canceled
     * move; while true, location updates leave the camera alone.
     */
    private boolean mapChangedFromUserInteraction = false;

    public void setFragmentListener(STFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tracking, container, false);
        alertButton = (Button) view.findViewById(R.id.alert_button);
        Button broadcastButton = (Button)view.findViewById(R.id.broadcast_button);
        queueButton = (Button)view.findViewById(R.id.queue_button);
        infoButton = (Button)view.findViewById(R.id.info_button);
        titleLabel = (TextView)view.findViewById(R.id.tracking_title);
        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced without a null check.
        if (getArguments().containsKey("extra_sensor_info")) {
            sensorInfo = getArguments().getParcelable("extra_sensor_info");
        }
        queueButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);

        // Only the presence of the key matters; its value is never read.
        if (getArguments().containsKey("extra_tracking_animated")) {
            broadcastButton.setVisibility(View.VISIBLE);
        } else {
            broadcastButton.setVisibility(View.GONE);
        }
        lastUpdateLabel = (TextView)view.findViewById(R.id.last_update_label);
        lastUpdateValLabel = (TextView)view.findViewById(R.id.last_update_val_label);
        lastPingLabel = (TextView) view.findViewById(R.id.last_ping_label);
        lastPingValLabel = (TextView) view.findViewById(R.id.last_ping_val_label);
        offDutyLayout = (RelativeLayout)view.findViewById(R.id.off_duty_layout);
        offDutyLabel = (TextView)view.findViewById(R.id.off_duty_label);
        offDutyLayout.setVisibility(View.GONE);

        centerMapButton = (Button)view.findViewById(R.id.center_map_btn);
        // Tints the center-map icon with the accent color and uses it as the button background.
        centerMapButton.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_center_map,
                R.color.colorAccent));

        centerMapButton.setOnClickListener(this);



        // The receiver is registered on the host activity here and unregistered in onDestroyView,
        // so each created view holds exactly one registration.
        sensorServiceReceiver = new STSensorServiceReceiver();
        getActivity().registerReceiver(sensorServiceReceiver, intentFilter);

        // The setup calls run after every view lookup above, because each one writes to those
        // views; on first creation the flag is false, so setupCenterButton hides the center
        // button.
        setupQueueButton();
        setupUiText();
        setUpMapIfNeeded();
        setupSensorService();
        setupLastPingLabel();
        setupLastUpdateLabel();

        setupCenterButton();

        checkForAlert();

        return view;
    }

    /**
     * Alert visibility is decided only when the view is created; it is not refreshed in onResume.
     */
    private void checkForAlert() {
        if (STSensorAlertInfo.checkAlert(getContext())) {
            alertButton.setVisibility(View.VISIBLE);
        } else {
            alertButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks queue availability each time the fragment returns to the foreground, for
        // example after the queue screen closes.
        setupQueueButton();
    }

    @Override
    public void onDestroyView() {
        if (sensorServiceReceiver != null) {
            getActivity().unregisterReceiver(sensorServiceReceiver);
        }
        // Clears both service listeners so the service stops calling back into a fragment whose
        // views are gone.
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setSensorServiceLocationListener(null);
            STSensorService.getInstance().setQueueListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Called only from onMapReady. It seeds the camera from the last known location; if neither
     * fine nor coarse location permission is granted, it returns and the map waits for service
     * updates.
     */
    private void initiateFusedLocation() {
        Log.d(TAG, "KTI-fused-latlon: initiate fused location");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mSettingsClient = LocationServices.getSettingsClient(getActivity());
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    Log.d(TAG, "IKT-fused-latlon: " + location.getLatitude()+", " + location.getLongitude());

                    // The location is stored and used only when a map exists.
                    if (googleMap != null) {
                        latestLocation = location;
                        // This initial centering ignores mapChangedFromUserInteraction.
                        centerMap(new LatLng(location.getLatitude(), location.getLongitude()));
                    }

                }
            }
        });

    }

    /**
     * The button shows only when the user has moved the map away and off-duty mode is disabled;
     * the context check guards against callbacks arriving after detach.
     */
    private void setupCenterButton() {
        if (getContext() != null) {
            if (mapChangedFromUserInteraction && !STSettingInfo.isOffDutyEnabled(getContext())) {
                centerMapButton.setVisibility(View.VISIBLE);
            } else {
                centerMapButton.setVisibility(View.GONE);
            }
        }
    }

    private void setupQueueButton() {
        if (STQueueHandler.getInstance().isStQueueAvailable(getContext())) {
            queueButton.setVisibility(View.VISIBLE);
        } else {
            queueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Label texts come from STLanguageHandler keys rather than from string resources.
     */
    private void setupUiText() {
        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("tracking_tab"));
        offDutyLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_tracking_off_duty"));
        lastUpdateLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("last_update"));
        lastPingLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("last_ping"));
    }

    /**
     * In off-duty mode the service is not started, the off-duty overlay is shown and the center
     * button is hidden. Otherwise, an existing service gets this fragment as location listener at
     * once. A new service is started, and the receiver attaches the listeners when its broadcast
     * arrives.
     */
    private void setupSensorService() {
        if (!STSettingInfo.isOffDutyEnabled(getContext())) {
            if (STSensorService.getInstance() == null) {
                Intent sensorServiceIntent = new Intent(getActivity(), STSensorService.class);
                getActivity().startService(sensorServiceIntent);
            } else {
                STSensorService.getInstance().setSensorServiceLocationListener(this);
            }

            offDutyLayout.setVisibility(View.GONE);
        } else {
            offDutyLayout.setVisibility(View.VISIBLE);
            centerMapButton.setVisibility(View.GONE);
        }
    }

    private void setupLastPingLabel() {
        if (getContext() != null) {
            String currentDateTimeStr = dateFormat.format(new Date());
            // Reads the last ping time that was stored under the SENSOR_TRANSPORT_SP preferences.
            String lastPingDateTimeStr =
                    STShareDataUtils.getSharedStringData(getContext(), "SENSOR_TRANSPORT_SP",
                            "last_updated_sensor_data");
            // Null or empty stored values show "N/A"; otherwise the label shows the interval from
            // that time until now.
            if (lastPingDateTimeStr != null && !lastPingDateTimeStr.equals("")) {
                String stLastPing =
                        STUtils.getHumanReadableTimeInterval(getContext(), lastPingDateTimeStr,
                                currentDateTimeStr);
                lastPingValLabel.setText(stLastPing);
            } else {
                lastPingValLabel.setText("N/A");
            }

        }
    }

    private void setupLastUpdateLabel() {
        if (getContext() != null) {
            String currentDateTimeStr = dateFormat.format(new Date());

            // Same rule as the ping label, but the timestamp comes from STSettingInfo.
            String lastLocationUpdateStr = STSettingInfo.getLastLocationUpdate(getContext());
            if (lastLocationUpdateStr != null && !lastLocationUpdateStr.equals("")) {
                String stLastUpdate =
                        STUtils.getHumanReadableTimeInterval(getContext(), lastLocationUpdateStr,
                        currentDateTimeStr);
                lastUpdateValLabel.setText(stLastUpdate);
            } else {
                lastUpdateValLabel.setText("N/A");
            }
        }
    }

    private void setUpMapIfNeeded() {
        // Reuses a map fragment already held by the child fragment manager under R.id.map, for
        // example after view recreation, and only creates and inserts a new one when none is
        // found.
        if (mMap == null) {
            FragmentManager fm = getChildFragmentManager();
            mMap = (SupportMapFragment)fm.findFragmentById(R.id.map);
            if (mMap == null) {
                mMap = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mMap).commit();
            }

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.getMapAsync(this);
    }

    /**
     * googleMap must be non-null here. This animated move reports REASON_DEVELOPER_ANIMATION to
     * onCameraMoveStarted, so it never sets the user-interaction flag.
     */
    private void centerMap(LatLng center) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(center)      // Sets the center of the map to the given position
                .zoom(16.0f)                   // Sets the zoom
                .bearing(0)                // Points the camera north
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The camera listeners are attached before initiateFusedLocation triggers the first
        // animated move, so that move's events are observed.
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveCanceledListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        initiateFusedLocation();
    }

    @Override
    public void onLocationUpdated(Location currentLocation) {
        if (getContext() != null) {
            Log.d(TAG, "onLocationUpdated: IKT-lat,lon: " + currentLocation.getLatitude()+", "+currentLocation.getLongitude());
            setupLastPingLabel();
            setupLastUpdateLabel();
            latestLocation = currentLocation;

            if (googleMap != null) {
                // Clearing removes every marker, so only the newest position is shown.
                googleMap.clear();
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.draggable(false);
                markerOptions.visible(true);
                markerOptions.anchor(0.5f,0.5f);

                markerOptions.title(STUserInfo.getUserName(getContext()));
                if (sensorInfo != null) {
                    // Speed defaults to the string "0" when the sensor reports none.
                    String speed = "0";
                    String speedStr = "";
                    if (sensorInfo.getSpeed() != null && !sensorInfo.getSpeed().equals("")) {
                        speed = sensorInfo.getSpeed();
                    }
                    Log.d(TAG, "onLocationUpdated: IKT-speed: "+speed);
                    // Only the exact string "0" skips the speed text; a value such as "0.0" still
                    // shows ", S0.00Km/h", and non-numeric text makes parseDouble throw
                    // NumberFormatException.
                    if (!speed.equals("0")) {
                         // Multiplying by 3600 and dividing by 1000 converts per-second metres to
                         // km/h; for example, "5" gives 18.0, shown as ", S18.00Km/h".
                         double kmSpeed = (Double.parseDouble(speed)*3600)/1000;
                        speedStr = ", S"+ String.format("%.2f", kmSpeed)+"Km/h";
                    }
                    // Produces a snippet such as "T25°, H60%, S18.00Km/h" from the sensor's
                    // ambient temperature, humidity and optional speed.
                    markerOptions.snippet("T"+sensorInfo.getTempAmbient()+"\u00B0, H"+ sensorInfo.getHumidity()+"%"+speedStr);
                }
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert_marker));
                Marker marker = googleMap.addMarker(markerOptions);
                // Opens the info window so the title and snippet stay visible without a tap.
                marker.showInfoWindow();

                // Follows the device only while the user has not panned away.
                if (!mapChangedFromUserInteraction) {
                    centerMap(latLng);
                }

            }
        }
    }

    @Override
    public void onPingSuccessfullyDone(STSensorInfo newSensorInfo) {
        if (getContext() != null) {
            setupLastPingLabel();
            sensorInfo = newSensorInfo;
        }
    }

    @Override
    public void onQueueAdded(STQueueInfo stQueueInfo) {
        if (getContext() != null) {
            setupQueueButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broadcast_button:
                if (fragmentListener != null) {
                    fragmentListener.onBroadcastButtonTapped();
                }
                break;
            case R.id.queue_button: {
                Intent intentQueue = new Intent(getActivity(), STEventQueueActivity.class);
                // The "fromMain" extras are passed as fixed strings; what they mean is decided by
                // the target activities.
                intentQueue.putExtra("fromMain", "fromMain");
                startActivity(intentQueue);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }
            case R.id.alert_button: {
                Intent intentAlert = new Intent(getContext(), STAlertListActivity.class);
                intentAlert.putExtra("fromMain", "1");
                startActivity(intentAlert);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            }
            case R.id.info_button:
                Intent intentStat = new Intent(getActivity(), STPingStatActivity.class);
                startActivity(intentStat);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.center_map_btn:
                // Re-centering clears the user-interaction flag so later updates follow the device
                // again; the button hides even when no location is known yet.
                mapChangedFromUserInteraction = false;
                if (latestLocation != null) {
                    centerMap(new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude()));
                }
                centerMapButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Attaches both service listeners once the service announces it has started, which covers the
     * case where setupSensorService had to start the service itself.
     */
    private class STSensorServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: receive intent from sensor activation");
            // STSensorService.getInstance() is expected to be non-null by the time this action
            // arrives, since the result is dereferenced without a check.
            if (intent != null && intent.getAction().equals("com.fenvitix.sensor.SENSOR_SERVICE_STARTED_INTENT_FILTER")) {
                STSensorService.getInstance().setSensorServiceLocationListener(STTrackingFragment.this);
                STSensorService.getInstance().setQueueListener(STTrackingFragment.this);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        setupCenterButton();

    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
        // A canceled move counts as returning to auto-follow, which hides the center button.
        mapChangedFromUserInteraction = false;
        setupCenterButton();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Only a gesture marks the map as user-moved; the API and app animations are just logged.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            mapChangedFromUserInteraction = true;
        } else if (i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d(TAG, "onCameraMoveStarted: IKT-The user tapped something on the map");
        } else if (i == GoogleMap.OnCameraMoveStartedListener
                .REASON_DEVELOPER_ANIMATION) {
            Log.d(TAG, "onCameraMoveStarted: IKT-The app moved the camera");
        }
    }
}

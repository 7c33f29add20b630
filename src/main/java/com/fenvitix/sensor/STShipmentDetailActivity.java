/*
 * Shows one shipment from the launching intent on a map and in a bottom-sheet list, and lets the
 * driver start its pickup or delivery or accept a tender. Which slide controls appear depends on
 * the status, the company no-touch and geofence flags, and whether the shipment has stops, whose
 * rows carry their own sliders. Every pickup or delivery slide ends in
 * startShipmentOperationActivity, sometimes after an outside-geofence confirmation or an on-duty
 * prompt. Location updates from the sensor service feed currentLocation, the user marker and
 * updateSlideButton, so slider colours follow the driver's distance to the target. Camera captures
 * keyed by podType are compressed and added to the matching photo rows.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.ncorti.slidetoact.SlideToActView;
import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.model.STLoadAssignResponse;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.model.shipment.STShipmentCompanyConfig;
import com.fenvitix.sensor.model.shipment.STShipmentDetailButtonItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailInputItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhotoItem;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentStop;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STImageCompressor;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STOnOffDutyHandler;
import com.fenvitix.sensor.utils.STShipmentTenderTimer;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STShipmentDetailActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, STSensorService.STLocationListener, AdapterView.OnItemClickListener {
    private static final String TAG = "STSpmentDetailActivity";
    /**
     * Values used as podType keys, both in podFileMap and when matching a photo row's pod type in
     * setupPhotoItem. The document type is the starting value until a photo row's tap overwrites
     * podType with that row's own type.
     */
    private static final String SEAL_POD = "Seal";
    private static final String CARGO_POD = "Cargo";
    private static final String DOCUMENT_POD = "Document";
    private static final String OTHER_POD = "Other";
    private static final String ST = "ST";

    /**
     * Request code for the runtime camera permission. onRequestPermissionsResult opens the camera
     * only when this code comes back with the first result granted.
     */
    private static final int MY_CAMERA_PERMISSION_REQUEST_CODE = 100;

    /**
     * Any broadcast with this action, received while the screen is registered between onCreate and
     * onDestroy, closes the screen through STShipmentDetailsReceiver.
     */
    private IntentFilter podUploadIntentFilter = new IntentFilter("com.fenvitix.sensor.fmsIntentFilter");
    private GoogleMap mMap;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * While true, the bottom-sheet callback moves the map camera on expand and collapse. When
     * false, any drag is forced back to expanded, which pins the sheet open.
     */
    private boolean bottomSheetCollapsible = true;
    private ListView listView;
    /**
     * One mixed list backs the whole sheet: ShipmentDetailItem rows, plain String section titles,
     * STShipmentStop rows and the photo, input and button item types. The adapter holds this same
     * instance, so code that edits it must call notifyDataSetChanged afterwards for the change to
     * appear.
     */
    private List<Object> data = new ArrayList<>();
    /**
     * Holds the last "you" marker, so each location update can remove it before drawing the new
     * one. Without this only one user marker would never be kept; every update would stack
     * another.
     */
    private Marker userMarker;
    /**
     * Last location delivered by the sensor service. It stays null until the first update, and
     * while null both geofence checks return false, so with geofencing enabled the grey sliders
     * show at first.
     */
    private Location currentLocation;
    private STShipmentInfo shipmentInfo;
    /**
     * Filled from the first leg of the first route in the directions response. The values stay
     * null if the route request fails or returns a non-OK status.
     */
    private String distanceStr = null;
    private String durationStr = null;
    private RelativeLayout bottomSheetLayout;
    private STShipmentDetailsReceiver receiver;
    private ShipmentListAdapter adapter;
    /**
     * Slider that triggered the off-duty prompt. updateOnDuty reads it after going on duty, to
     * reset it or to hand it to the confirmation dialog.
     */
    private SlideToActView selectedSlidingButton;
    /**
     * True when the triggering slider was a grey, outside-geofence one. It makes the successful
     * on-duty path show confirmSlideAction instead of starting the operation straight away.
     */
    private boolean slideNeedConfirmation = false;
    private RelativeLayout progressLayout;
    private TextView statusLabel;

    // slide button
    private SlideToActView slideToPickupView;
    /**
     * The top-level sliders come in two colours. The normal ones start the operation directly; the
     * grey ones are for a location outside the geofence and ask for confirmation first.
     */
    private SlideToActView slideToDeliverView;
    private SlideToActView slideToPickupGreyView;
    private SlideToActView slideToDeliverGreyView;
    /**
     * Created only for TENDER shipments without stops, and stopped in onDestroy so it does not
     * outlive the screen.
     */
    private STShipmentTenderTimer tenderTimer;

    // rewardInfo
    private STRewardInfo rewardInfo;

    // pod field
    private String podType = DOCUMENT_POD;
    /**
     * Full-size file the camera writes into. openCamera sets it before launching capture, and
     * onCreate restores it from saved state, so onActivityResult can still read it after the
     * activity is recreated.
     */
    private File podFile;

    /**
     * Holds one raw capture per pod type. A second capture of the same type replaces the earlier
     * file in the map.
     */
    private HashMap<String, File> podFileMap = new HashMap<String, File>();

    // photo directory on external storage
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/photo/";
    /**
     * Request code that onActivityResult checks before treating the result as a finished camera
     * capture.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;

    /**
     * Stamps rewardInfo with the device's local time in the default locale, for example 14:05:09
     * for the time part.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Builds the screen in a fixed order. It restores pod state, applies window styling, registers
     * the receiver, reads the shipment and starts the async map. It then picks slider visibility
     * and listeners, fills the list and sets up the bottom sheet. The shipment extra is required:
     * its toString, status and pickup fields are read here without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_detail);
        // Pod state is restored first. A capture result delivered to a recreated activity then
        // finds podFile and podType already set when onActivityResult runs.
        if (savedInstanceState != null) {
            String savedPodFile = savedInstanceState.getString("extra_pod_file");
            if (savedPodFile != null) {
                podFile = new File(savedPodFile);
            }
            podType = savedInstanceState.getString("extra_pod_type", podType);
        }

        // A fresh reward record for this screen visit. The slide listeners set its geofence flag,
        // and startShipmentOperationActivity fills in the rest.
        rewardInfo = new STRewardInfo();

        // make the layout screen full screen except status bar
        if (Build.VERSION.SDK_INT >= 21) {
            // Stable, full-screen layout flags let the map draw behind the status bar, which
            // changeStatusBarColor then tints.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        changeStatusBarColor();

        receiver = new STShipmentDetailsReceiver();
        // Registered here and unregistered in onDestroy, which keeps the registration paired with
        // the activity's lifetime.
        registerReceiver(receiver, podUploadIntentFilter);

        // get shipment info
        Intent intent = getIntent();
        // The same parcelable is passed on to the operation and event screens under the same extra
        // key.
        shipmentInfo = intent.getParcelableExtra("extra_shipment_info");

        Log.d(TAG, "onCreate: IKT-shipmentInfo: " + shipmentInfo.toString());

        // show map stuffs
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Drawing waits for onMapReady. Until then mMap is null, and changeOffsetCenter and
        // onLocationUpdated check for that before using it.
        mapFragment.getMapAsync(this);

        // UI stuffs
        progressLayout = findViewById(R.id.progress_layout);
        statusLabel = findViewById(R.id.status_label);
        // progressLayout and statusLabel are shared by assignLoad and updateOnDuty. updateOnDuty
        // swaps the label text and restores the loading text when it finishes.
        statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));

        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout);

        // The accept slider is local and only the TENDER branch wires it. hideAllSliders does not
        // touch it.
        final SlideToActView slideToAcceptView = findViewById(R.id.slide_to_accept_button);
        slideToPickupView = findViewById(R.id.slide_to_pickup_button);
        slideToDeliverView = findViewById(R.id.slide_to_deliver_button);
        slideToPickupGreyView = findViewById(R.id.pickup_grey_button);
        slideToDeliverGreyView = findViewById(R.id.deliver_grey_button);

        slideToPickupView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_pickup"));
        slideToPickupGreyView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_pickup"));
        slideToDeliverView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_deliver"));
        slideToDeliverGreyView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_deliver"));

        // Shipments with stops hide the top-level sliders, because each stop row in the list gets
        // its own sliders. A "TENDER" shipment shows only the accept slider, disabled and locked
        // here until the tender timer unlocks it, up to the pickup start.
        if (shipmentInfo.getStops() != null && shipmentInfo.getStops().length > 0) {
            // Only the four top-level pickup and deliver sliders are hidden. Each stop row in the
            // list builds its own set in getView.
            hideAllSliders();
        } else {
            // getStatus must be non-null here, because equals is called on it directly.
            if (shipmentInfo.getStatus().equals("TENDER")) {
                slideToAcceptView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
                slideToAcceptView.setEnabled(false);
                slideToAcceptView.setLocked(true);
                slideToAcceptView.setVisibility(View.VISIBLE);
                slideToPickupView.setVisibility(View.GONE);
                slideToDeliverView.setVisibility(View.GONE);

                // A completed accept slide calls the assign-load service. The dialog shown
                // afterwards decides whether the screen closes.
                slideToAcceptView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(SlideToActView slideToActView) {
                        assignLoad();
                    }
                });
                // The timer receives the pickup start converted to the device's time zone,
                // together with the slider it controls.
                tenderTimer = new STShipmentTenderTimer(this, STUtils.convertToCurrentTimeZone(shipmentInfo.getPickupStartDt()), slideToAcceptView);
                tenderTimer.startTimer();
            } else {
                // A status of "Created" means the pickup phase, so only pickup sliders can show.
                // The equality check is exact and case-sensitive.
                if (shipmentInfo.getStatus().equals("Created")) {
                    // With a pickup no-touch flag of exactly "Y", no pickup slider is offered at
                    // all. onLocationUpdated also skips updating sliders in this case, so they
                    // stay hidden.
                    if (shipmentInfo.getCompanyConfig() != null && shipmentInfo.getCompanyConfig().getPickupNoTouch() != null && shipmentInfo.getCompanyConfig().getPickupNoTouch().equals("Y")) {
                        hideAllSliders();
                    } else {
                        slideToAcceptView.setVisibility(View.GONE);
                        // currentLocation is still null in onCreate, so isInsideGeoFenceRadius
                        // returns false here. With geofencing on, the grey pickup slider therefore
                        // shows until the first location update calls updateSlideButton.
                        if (isGeoFenceEnabled()) {
                            if (isInsideGeoFenceRadius()) {
                                slideToDeliverView.setVisibility(View.GONE);
                                slideToDeliverGreyView.setVisibility(View.GONE);
                                slideToPickupGreyView.setVisibility(View.GONE);
                                slideToPickupView.setVisibility(View.VISIBLE);
                            } else {
                                slideToDeliverView.setVisibility(View.GONE);
                                slideToDeliverGreyView.setVisibility(View.GONE);
                                slideToPickupGreyView.setVisibility(View.VISIBLE);
                                slideToPickupView.setVisibility(View.GONE);
                            }
                        } else {
                            slideToDeliverView.setVisibility(View.GONE);
                            slideToDeliverGreyView.setVisibility(View.GONE);
                            slideToPickupGreyView.setVisibility(View.GONE);
                            slideToPickupView.setVisibility(View.VISIBLE);
                        }

                        // Green pickup slide. An off-duty driver is first prompted with no
                        // geofence confirmation needed. Otherwise the sheet is hidden, the reward
                        // is marked inside the geofence and the operation screen opens for the
                        // shipment itself, with a null stop.
                        slideToPickupView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                            @Override
                            public void onSlideComplete(final SlideToActView slideToActView) {
                                if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                                    selectedSlidingButton = slideToPickupView;
                                    slideNeedConfirmation = false;

                                    offDutySlideAction(null, slideToPickupView);
                                } else {
                                    // The sheet is made hideable before the hidden state is
                                    // requested, because BottomSheetBehavior accepts STATE_HIDDEN
                                    // only from a hideable sheet.
                                    bottomSheetBehavior.setHideable(true);
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    if (rewardInfo != null) {
                                        rewardInfo.setInsideGeofence(true);
                                    }
                                    startShipmentOperationActivity(null);
                                }
                            }
                        });

                        // Grey pickup slide, used while outside the geofence. Both branches end in
                        // the confirmation dialog, either directly or after going on duty via
                        // slideNeedConfirmation.
                        slideToPickupGreyView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                            @Override
                            public void onSlideComplete(final SlideToActView slideToActView) {
                                if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                                    selectedSlidingButton = slideToPickupGreyView;
                                    slideNeedConfirmation = true;

                                    offDutySlideAction(null, slideToPickupGreyView);
                                } else {
                                    if (rewardInfo != null) {
                                        rewardInfo.setInsideGeofence(false);
                                    }
                                    confirmSlideAction(null, slideToPickupGreyView);
                                }
                            }
                        });
                    }
                } else if (shipmentInfo.getStatus().equals("Picked Up")) {
                    // A status of "Picked Up" means the delivery phase. It mirrors the pickup
                    // branch but reads the delivery no-touch flag and shows only deliver sliders.
                    if (shipmentInfo.getCompanyConfig() != null && shipmentInfo.getCompanyConfig().getDeliveryNoTouch() != null && shipmentInfo.getCompanyConfig().getDeliveryNoTouch().equals("Y")) {
                        hideAllSliders();
                    } else {

                        // Before any location fix, isInsideGeoFenceRadius compares nothing and
                        // returns false, so geofenced delivery starts with the grey slider.
                        if (isGeoFenceEnabled()) {
                            if (isInsideGeoFenceRadius()) {
                                slideToPickupView.setVisibility(View.GONE);
                                slideToDeliverView.setVisibility(View.VISIBLE);
                                slideToDeliverGreyView.setVisibility(View.GONE);
                                slideToPickupGreyView.setVisibility(View.GONE);
                            } else {
                                slideToPickupView.setVisibility(View.GONE);
                                slideToDeliverView.setVisibility(View.GONE);
                                slideToDeliverGreyView.setVisibility(View.VISIBLE);
                                slideToPickupGreyView.setVisibility(View.GONE);
                            }
                        } else {
                            slideToPickupView.setVisibility(View.GONE);
                            slideToDeliverView.setVisibility(View.VISIBLE);
                            slideToDeliverGreyView.setVisibility(View.GONE);
                            slideToPickupGreyView.setVisibility(View.GONE);
                        }

                        // Green deliver slide. It behaves like the green pickup slide: an on-duty
                        // prompt if the driver is off duty, otherwise the sheet is hidden and the
                        // operation starts with the reward marked inside the geofence.
                        slideToDeliverView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                            @Override
                            public void onSlideComplete(final SlideToActView slideToActView) {
                                if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                                    selectedSlidingButton = slideToDeliverView;
                                    slideNeedConfirmation = false;

                                    offDutySlideAction(null, slideToDeliverView);
                                } else {
                                    bottomSheetBehavior.setHideable(true);
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    if (rewardInfo != null) {
                                        rewardInfo.setInsideGeofence(true);
                                    }
                                    startShipmentOperationActivity(null);
                                }
                            }
                        });

                        // Grey deliver slide. The reward is marked outside the geofence and the
                        // driver must confirm before the operation starts.
                        slideToDeliverGreyView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                            @Override
                            public void onSlideComplete(final SlideToActView slideToActView) {
                                if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                                    selectedSlidingButton = slideToDeliverGreyView;
                                    slideNeedConfirmation = true;

                                    offDutySlideAction(null, slideToDeliverGreyView);
                                } else {
                                    if (rewardInfo != null) {
                                        rewardInfo.setInsideGeofence(false);
                                    }
                                    confirmSlideAction(null, slideToDeliverGreyView);
                                }
                            }
                        });
                    }
                } else {
                    // Any other status, such as a delivered shipment, gets no top-level slider.
                    hideAllSliders();
                }
            }
        }

        listView = findViewById(R.id.shipment_list_view);
        // The adapter receives the shared data list, which setupListView fills right after.
        adapter = new ShipmentListAdapter(getApplicationContext(), R.layout.shipment_detail_list_item, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The list must be filled after the adapter exists, because setupListView ends with
        // adapter.notifyDataSetChanged.
        setupListView();

        // Expanding and collapsing the sheet move the map camera, so the pickup point stays
        // visible above the sheet.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // While collapsible, the sheet's states drive camera moves. Otherwise every drag
                // is cancelled by forcing the sheet back to expanded.
                if (bottomSheetCollapsible) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            Log.d(TAG, "onStateChanged: " + newState);

                            // When the sheet is expanded, the pickup point is shifted upward on
                            // screen so it sits above the sheet rather than under it.
                            changeOffsetCenter(
                                    Double.parseDouble(shipmentInfo.getPickup().getLat()),
                                    Double.parseDouble(shipmentInfo.getPickup().getLng())
                            );
                        }
                        break;
                        case BottomSheetBehavior.STATE_COLLAPSED: {
                            Log.d(TAG, "onStateChanged: " + newState);

                            // Collapsing re-centres on pickup at zoom 16, the same view onMapReady
                            // first shows.
                            LatLng origin = new LatLng(Double.parseDouble(shipmentInfo.getPickup().getLat()), Double.parseDouble(shipmentInfo.getPickup().getLng()));
                            setMapPosition(origin, 16f, 0);

                        }
                        break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                            Log.d(TAG, "onStateChanged: " + newState);
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            Log.d(TAG, "onStateChanged: " + newState);
                            break;
                    }
                } else {
                    // Forcing EXPANDED on every drag start keeps the sheet fixed open while it is
                    // not collapsible.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The sheet starts expanded and not hideable. onResume then collapses it, which triggers
        // the collapse camera move.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView closeIcon = findViewById(R.id.close_icon);
        TextView infoIcon = findViewById(R.id.info_icon);
        closeIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);

    }

    /**
     * Hides the four top-level pickup and deliver sliders, green and grey. The accept slider and
     * the per-stop sliders are left as they are.
     */
    private void hideAllSliders() {
        slideToPickupView.setVisibility(View.GONE);
        slideToDeliverView.setVisibility(View.GONE);
        slideToDeliverGreyView.setVisibility(View.GONE);
        slideToPickupGreyView.setVisibility(View.GONE);
    }

    /**
     * Fills rewardInfo and opens the operation screen for the whole shipment, or for one stop when
     * shipmentStop is non-null. The reward depends only on status: "Picked Up" gives type
     * "Delivered" with 35 points, and any other status gives type "Picked Up" with 25 points.
     */
    private void startShipmentOperationActivity(STShipmentStop shipmentStop) {
        String rewardType = "Picked Up";
        int point = 25;
        if (shipmentInfo.getStatus().equals("Picked Up")) {
            rewardType = "Delivered";
            point = 35;
        }

        if (rewardInfo != null) {
            rewardInfo.setType(rewardType);
            rewardInfo.setShipmentId(shipmentInfo.getId());
            rewardInfo.setShipmentNumber(shipmentInfo.getShipmentNbr());
            rewardInfo.setDate(simpleDateFormat.format(new Date()));
            // Whether the operation counts as on time is worked out by STUtils from the shipment
            // as it is now.
            rewardInfo.setOnTime(STUtils.isOperationOnTime(shipmentInfo));
            rewardInfo.setPoint(point);
        }

        Intent intent = new Intent(STShipmentDetailActivity.this, STShipmentOperationActivity.class);
        intent.putExtra("extra_shipment_info", shipmentInfo);
        // The stop is null for the top-level sliders and holds the tapped stop for the stop-row
        // sliders.
        intent.putExtra("extra_shipment_stop", shipmentStop);
        // This may still be null if no location update has arrived yet.
        intent.putExtra("extra_last_location", currentLocation);
        intent.putExtra("extra_reward_info", rewardInfo);

        startActivity(intent);
        // The operation screen slides in from the bottom. Coming back runs onResume, which resets
        // the sliders.
        overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    /**
     * Collapsing the sheet here triggers the collapse callback, which re-centres the map on pickup
     * whenever the screen returns. The pickup and deliver sliders are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        slideToPickupView.resetSlider();
        slideToDeliverView.resetSlider();
        // The bounce plays each time the screen returns, after the sheet has been told to
        // collapse.
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounch);
        bottomSheetLayout.startAnimation(myAnim);

        // The screen registers as the location listener on every resume. The listener is cleared
        // again only in onBackPressed.
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setLocationListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved. onCreate rebuilds the File from it, and podType is saved
        // alongside so the capture can be filed under the right type.
        if (podFile != null) {
            outState.putString("extra_pod_file", podFile.getAbsolutePath());
        }
        outState.putString("extra_pod_type", podType);
    }

    @Override
    public void onBackPressed() {
        // Stops location callbacks before finishing, so the sensor service no longer calls into
        // this closing screen.
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setLocationListener(null);
        }

        // The push-right animation is the same one the close icon uses.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The receiver is registered in onCreate, so it is unregistered here to match; the tender
     * timer stops with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate. The null check covers a receiver that was never
        // created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (tenderTimer != null) {
            tenderTimer.stopTimer();
        }
    }

    /**
     * Closes the screen when a broadcast with the filter's action arrives. It goes through
     * onBackPressed so the location listener is cleared too, and does nothing if the screen is
     * already finishing.
     */
    private class STShipmentDetailsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                STShipmentDetailActivity.this.onBackPressed();
            }
        }

    }

    /**
     * Shows the progress overlay, asks the network handler to assign the load to this shipment's
     * id, and reports the outcome in a dialog. The listener is attached before the request is
     * started, so the response cannot be missed.
     */
    private void assignLoad() {
        progressLayout.setVisibility(View.VISIBLE);

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String responseString) {
                final Gson gson = new Gson();
                // The whole response body is parsed into STLoadAssignResponse, and only its
                // numeric status is checked.
                final STLoadAssignResponse response = gson.fromJson(responseString, STLoadAssignResponse.class);

                progressLayout.setVisibility(View.GONE);

                // Status 200 shows the success dialog, whose OK button closes the screen through
                // onBackPressed. Any other status shows the failure dialog, whose OK button only
                // dismisses it and leaves the screen open.
                if (response.getStatus() == 200) {
                    new LovelyStandardDialog(STShipmentDetailActivity.this)
                            .setTopColorRes(R.color.success)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_info)
                            .setTitle(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("successfully_assigned"))
                            .setPositiveButton(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackPressed();
                                }
                            })
                            .show();
                } else {
                    new LovelyStandardDialog(STShipmentDetailActivity.this)
                            .setTopColorRes(R.color.danger)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_danger)
                            .setTitle(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("sorry_problem_toast"))
                            .setPositiveButton(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                }

            }

            // A transport failure shows the same failure dialog as a non-200 status, after hiding
            // the progress overlay.
            @Override
            public void onFailure(String message) {
                progressLayout.setVisibility(View.GONE);

                new LovelyStandardDialog(STShipmentDetailActivity.this)
                        .setTopColorRes(R.color.danger)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("shipment_assigned"))
                        .setMessage(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("sorry_problem_toast"))
                        .setPositiveButton(STLanguageHandler.getInstance(STShipmentDetailActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();
            }
        });

        networkHandler.assignLoad(shipmentInfo.getId());
    }

    /**
     * Rebuilds the whole list from shipmentInfo in a fixed order: shipment number, reference,
     * status and quantity; then an optional "STOPS" title followed by the stops; then the pickup
     * section, the delivery section, and a shipment-details section with weight, volume, commodity
     * and description. Clearing first means repeated calls never duplicate rows.
     */
    private void setupListView() {
        if (shipmentInfo != null) {
            data.clear();

            STLanguageHandler languageHandler = STLanguageHandler.getInstance(getApplicationContext());

            ShipmentDetailItem shipmentNumberItem = new ShipmentDetailItem(languageHandler.getStringValue("shipment_number"), shipmentInfo.getShipmentNbr(), R.drawable.ic_shipment);
            data.add(shipmentNumberItem);

            ShipmentDetailItem refNumberItem = new ShipmentDetailItem(languageHandler.getStringValue("reference_number"), shipmentInfo.getCustomerReference(), R.drawable.ic_ref_num);
            data.add(refNumberItem);

            ShipmentDetailItem statusItem = new ShipmentDetailItem(languageHandler.getStringValue("status_text"), shipmentInfo.getStatus(), R.drawable.ic_pickup);
            data.add(statusItem);

            // Joins quantity and load type; for example 12 and "pallet" become "12 PALLET".
            // getLoadType must be non-null for toUpperCase.
            ShipmentDetailItem quantityItem = new ShipmentDetailItem(languageHandler.getStringValue("quantity"), shipmentInfo.getQty() + " " + shipmentInfo.getLoadType().toUpperCase(), R.drawable.ic_volume);
            data.add(quantityItem);

            // The "STOPS" header is a literal String, so getView's fallback branch renders it as a
            // title row. The other section headers are localized strings.
            if (shipmentInfo.getStops() != null && shipmentInfo.getStops().length > 0) {
                // add stops
                data.add("STOPS");

                // Each stop goes in as an STShipmentStop, which getView draws with its own
                // timeline row and sliders.
                data.addAll(Arrays.asList(shipmentInfo.getStops()));
            }

            // Pickup Details
            addPickupDetails();

            // Delivery Details
            addDeliveryDetails();

            data.add(languageHandler.getStringValue("shipment_details"));

            ShipmentDetailItem weightItem = new ShipmentDetailItem(languageHandler.getStringValue("weight"), shipmentInfo.getWt(), R.drawable.ic_weight);
            data.add(weightItem);

            ShipmentDetailItem volItem = new ShipmentDetailItem(languageHandler.getStringValue("volume"), shipmentInfo.getVol(), R.drawable.ic_quantity);
            data.add(volItem);

            ShipmentDetailItem commodityItem = new ShipmentDetailItem(languageHandler.getStringValue("commodity"), shipmentInfo.getCommodity(), R.drawable.ic_commodity);
            data.add(commodityItem);

            ShipmentDetailItem descriptionItem = new ShipmentDetailItem(
                    languageHandler.getStringValue("description"),
                    shipmentInfo.getProductDescription(),
                    R.drawable.ic_description
            );

            data.add(descriptionItem);

            // A single notify at the end redraws the list after all the rows have been added.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the pickup section: a title, the sender, the joined address and the scheduled start.
     * When the status is exactly "Picked Up", it also adds the actual pickup time and, if present,
     * the actual quantity and loader name.
     */
    private void addPickupDetails() {
        data.add(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_details"));

        ShipmentDetailItem senderItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sender"), shipmentInfo.getPickup().getName(), R.drawable.ic_sender);
        data.add(senderItem);

        // The address joins address, city, state and zip with single spaces. A null part appears
        // as the text "null", because Java string concatenation renders null that way.
        ShipmentDetailItem pickupAddressItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_address"), shipmentInfo.getPickup().getAddress() + " " + shipmentInfo.getPickup().getCity() + " " + shipmentInfo.getPickup().getState() + " " + shipmentInfo.getPickup().getZip(), R.drawable.ic_pickup_address);
        data.add(pickupAddressItem);

        // Times are converted from the shipment's stored value to the device time zone before
        // being made human-readable.
        String convertedDateTime = STUtils.convertToCurrentTimeZone(shipmentInfo.getPickupStartDt());
        ShipmentDetailItem pickupDateItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_date"), STUtils.getHumanReadableDateTimeFormat(convertedDateTime, this, " "), R.drawable.ic_pickup_date);
        data.add(pickupDateItem);

        // Actual-pickup rows appear only for "Picked Up". A delivered shipment therefore shows
        // none of them.
        if (shipmentInfo.getStatus().equals("Picked Up")) {
            String convertedDateTime1 = STUtils.convertToCurrentTimeZone(shipmentInfo.getPickup().getActualPickupDt());
            Log.d(TAG, "addPickupDetails: IKT-TZ-onLocalTime: " + convertedDateTime1);
            ShipmentDetailItem pickupDtItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup_dt"), STUtils.getHumanReadableDateTimeFormat(convertedDateTime1, this, " "), R.drawable.ic_delivery_date);
            data.add(pickupDtItem);

            // Optional values are skipped when they are null, empty, or the literal text "null",
            // so no row shows a placeholder value.
            if (shipmentInfo.getPickup().getActualPickupQty() != null && !shipmentInfo.getPickup().getActualPickupQty().equals("") && !shipmentInfo.getPickup().getActualPickupQty().equalsIgnoreCase("null")) {
                ShipmentDetailItem pickupQtyItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup_qty"), shipmentInfo.getPickup().getActualPickupQty() + " " + shipmentInfo.getLoadType().toUpperCase(), R.drawable.ic_input_qty);
                data.add(pickupQtyItem);
            }

            if (shipmentInfo.getPickup().getLoaderName() != null && !shipmentInfo.getPickup().getLoaderName().equalsIgnoreCase("") && !shipmentInfo.getPickup().getLoaderName().equalsIgnoreCase("null")) {
                ShipmentDetailItem loaderItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader_name"), shipmentInfo.getPickup().getLoaderName(), R.drawable.ic_loader);
                data.add(loaderItem);
            }
        }
    }

    /**
     * Mirrors addPickupDetails for the delivery side. The actual time, quantity and pod name are
     * added only when the status is exactly "Delivered".
     */
    private void addDeliveryDetails() {
        data.add(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_details"));

        ShipmentDetailItem receiverItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("receiver"), shipmentInfo.getDelivery().getName(), R.drawable.ic_receiver);
        data.add(receiverItem);

        ShipmentDetailItem deliveryAddressItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_address"), shipmentInfo.getDelivery().getAddress() + " " + shipmentInfo.getDelivery().getCity() + " " + shipmentInfo.getDelivery().getState() + " " + shipmentInfo.getDelivery().getZip(), R.drawable.ic_delivery_address);
        data.add(deliveryAddressItem);

        String convertedDateTime = STUtils.convertToCurrentTimeZone(shipmentInfo.getDeliveryStartDt());
        ShipmentDetailItem deliveryDateItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_date"), STUtils.getHumanReadableDateTimeFormat(convertedDateTime, this, " "), R.drawable.ic_pickup_date);
        data.add(deliveryDateItem);

        if (shipmentInfo.getStatus().equals("Delivered")) {
            String convertedDateTime1 = STUtils.convertToCurrentTimeZone(shipmentInfo.getDelivery().getActualDeliveryDt());
            ShipmentDetailItem deliveryDtItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_delivery_dt"), STUtils.getHumanReadableDateTimeFormat(convertedDateTime1, this, " "), R.drawable.ic_delivery_date);
            data.add(deliveryDtItem);

            // The same three-way emptiness test is used as for the pickup quantity; the literal
            // "null" is compared ignoring case.
            if (shipmentInfo.getDelivery().getActualDeliveryQty() != null && !shipmentInfo.getDelivery().getActualDeliveryQty().equalsIgnoreCase("") && !shipmentInfo.getDelivery().getActualDeliveryQty().equalsIgnoreCase("null")) {
                ShipmentDetailItem deliveryQtyItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_delivery_qty"), shipmentInfo.getDelivery().getActualDeliveryQty() + " " + shipmentInfo.getLoadType().toUpperCase(), R.drawable.ic_input_qty);
                data.add(deliveryQtyItem);
            }

            if (shipmentInfo.getDelivery().getPodName() != null && !shipmentInfo.getDelivery().getPodName().equalsIgnoreCase("") && !shipmentInfo.getDelivery().getPodName().equalsIgnoreCase("null")) {
                ShipmentDetailItem receivedItem = new ShipmentDetailItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_name"), shipmentInfo.getDelivery().getPodName(), R.drawable.ic_loader);
                data.add(receivedItem);
            }
        }
    }


    /**
     * Plain title, subtitle and icon row. onItemClick identifies the address rows by matching this
     * title against the localized labels.
     */
    private class ShipmentDetailItem {
        private String title;
        private String subtitle;
        private int imageId;

        ShipmentDetailItem(String title, String subtitle, int imageId) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageId = imageId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }

    /**
     * Groups the three views of a detail row. getView creates a new one for every call.
     */
    private static class ShipmentItemHolder {
        TextView statusIcon;
        TextView titleLabel;
        TextView subtitleLabel;
    }

    /**
     * BaseAdapter over the shared data list. It picks a layout per row from the runtime type of
     * each element.
     */
    private class ShipmentListAdapter extends BaseAdapter {
        private List<Object> mObjectList;
        private int mResource;

        ShipmentListAdapter(Context context, int resource, List<Object> objects) {
            mObjectList = objects;
            mResource = resource;
        }

        /**
         * A null list counts as empty, so the ListView shows no rows instead of failing.
         */
        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) {
                return mObjectList.get(position);
            }

            return null;
        }

        /**
         * The position is used as the id, which is enough because rows are never looked up by id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a fresh row and ignores the recycled view. The list mixes several
         * layouts without overriding getViewTypeCount, so a recycled view could belong to a
         * different layout. Branches are tried in order, and anything unmatched is treated as a
         * String title.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            Object object = mObjectList.get(position);

            if (object instanceof ShipmentDetailItem) {
                final ShipmentDetailItem shipmentDetailItem = (ShipmentDetailItem) object;
                STShipmentDetailActivity.ShipmentItemHolder holder;
                View rowView = view;
                rowView = getLayoutInflater().inflate(mResource, parent, false);
                holder = new STShipmentDetailActivity.ShipmentItemHolder();

                holder.statusIcon = rowView.findViewById(R.id.icon_label);
                holder.titleLabel = rowView.findViewById(R.id.title_label);
                holder.subtitleLabel = rowView.findViewById(R.id.subtitle_label);

                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formattedDate = simpleDateFormat.format(date);

                final String titleStr = shipmentDetailItem.getTitle();
                final String subtitleStr = shipmentDetailItem.getSubtitle();

                holder.titleLabel.setText(titleStr);
                holder.subtitleLabel.setText(subtitleStr);

                // The row icon is tinted with the accent colour by STUtils before being used as
                // the background.
                holder.statusIcon.setBackground(STUtils.changeDrawableColor(getApplicationContext(), shipmentDetailItem.getImageId(), R.color.colorAccent));

                return rowView;
            } else if (object instanceof STShipmentDetailPhotoItem) {
                final STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;
                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.shipment_detail_add_photo_item, parent, false);

                TextView descriptionLabel = rowView.findViewById(R.id.description_label);
                descriptionLabel.setText(photoItem.getTitle());

                descriptionLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        podType = photoItem.getPodType();
                        openCameraActivity();
                    }
                });

                ImageView iconImage = rowView.findViewById(R.id.icon_image_view);
                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(), photoItem.getIconResource(), R.color.colorAccent));

                LinearLayout photoContainerLayout = rowView.findViewById(R.id.photo_container_layout);
                LinearLayout photoLayout = rowView.findViewById(R.id.photo_layout);

                Log.d(TAG, "getView: IKT-item podType num photos: " + photoItem.getPodType() + ", " + photoItem.getPhotos().size());

                // When photos exist, each is inflated as a child view and loaded from its file
                // path with Picasso. With none, the photo container is hidden.
                if (photoItem.getPhotos() != null && photoItem.getPhotos().size() != 0) {
                    photoContainerLayout.setVisibility(View.VISIBLE);

                    List<STShipmentDetailPhoto> photos = photoItem.getPhotos();

                    for (STShipmentDetailPhoto photo : photos) {
                        View photoView = getLayoutInflater().inflate(R.layout.shipment_detail_photos_item, parent, false);

                        ImageView podImage = photoView.findViewById(R.id.pod_image_view);
                        TextView podTitleLabel = photoView.findViewById(R.id.pod_title_label);
                        podTitleLabel.setText(photo.getTitle());

                        Log.d(TAG, "getView: IKT-about to load photo path: " + photo.getPath());
                        // Picasso loads the image asynchronously into the child view, so the row
                        // shows before the bitmap arrives.
                        Picasso.with(getApplicationContext())
                                .load(new File(photo.getPath()))
                                .into(podImage);

                        photoLayout.addView(photoView);
                    }


                } else {
                    photoContainerLayout.setVisibility(View.GONE);
                }

                return rowView;
            } else if (object instanceof STShipmentDetailInputItem) {
                final STShipmentDetailInputItem item = (STShipmentDetailInputItem) object;
                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.shipment_detail_input_item, parent, false);

                TextView titleLabel = rowView.findViewById(R.id.title_label);
                titleLabel.setText(item.getTitle());

                EditText inputField = rowView.findViewById(R.id.input_field);
                inputField.setHint(item.getHint());
                inputField.setEnabled(true);
                inputField.requestFocus();

                TextView unitLabel = rowView.findViewById(R.id.unit_label);

                ImageView iconImage = rowView.findViewById(R.id.icon_image_view);

                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(), item.getIconResource(), R.color.colorAccent));

                // With a unit, the unit label shows next to the field. With no unit, the label is
                // hidden and the input type is switched to capitalised words.
                if (item.getUnit() != null && !item.getUnit().equals("")) {
                    unitLabel.setText(item.getUnit());
                    unitLabel.setVisibility(View.VISIBLE);
                } else {
                    // hide unit label
                    unitLabel.setText("");
                    unitLabel.setVisibility(View.GONE);
                    inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }

                return rowView;
            } else if (object instanceof STShipmentDetailButtonItem) {
                STShipmentDetailButtonItem item = (STShipmentDetailButtonItem) object;

                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.shipment_detail_button_item, parent, false);

                TextView descripitonLabel = rowView.findViewById(R.id.description_label);
                descripitonLabel.setText(item.getDescription());

                Button submitButton = rowView.findViewById(R.id.submit_button);
                submitButton.setText(item.getButtonText());
                submitButton.setEnabled(true);
                submitButton.setOnClickListener(STShipmentDetailActivity.this);

                return rowView;
            } else if (object instanceof STShipmentStop) {
                final STShipmentStop shipmentStop = (STShipmentStop) object;

                View rowView = view;

                rowView = getLayoutInflater().inflate(R.layout.shipment_details_list_item_stop, parent, false);

                TextView stopNumberLabel = rowView.findViewById(R.id.sequence_label);
                TextView titleLabel = rowView.findViewById(R.id.title_label);
                TextView subtitleLabel = rowView.findViewById(R.id.subtitle_label);
                TextView accessoryLabel = rowView.findViewById(R.id.accessory_label);

                TextView dateLabel = rowView.findViewById(R.id.date_label);
                TextView timeLabel = rowView.findViewById(R.id.time_label);

                View topLine = rowView.findViewById(R.id.vertical_line_top_view);
                View bottomLine = rowView.findViewById(R.id.vertical_line_bottom_view);

                SlideToActView pickupButton = rowView.findViewById(R.id.pickup_button);
                SlideToActView pickupGrayButton = rowView.findViewById(R.id.pickup_gray_button);
                SlideToActView deliveryButton = rowView.findViewById(R.id.delivery_button);
                SlideToActView deliveryGrayButton = rowView.findViewById(R.id.delivery_gray_button);

                RelativeLayout buttonContainer = rowView.findViewById(R.id.slider_button_layout);

                // Stop start times arrive as "yyyy-MM-dd HH:mm:ss" after time-zone conversion, and
                // this parser reads them back before reformatting.
                final SimpleDateFormat inSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // A null, empty or literal "null" start time shows the placeholders "DATE" and
                // "N/A" instead of a date.
                if (shipmentStop.getStartDt() != null && !shipmentStop.getStartDt().equalsIgnoreCase("null") && !shipmentStop.getStartDt().equals("")) {

                    String startDt = STUtils.convertToCurrentTimeZone(shipmentStop.getStartDt());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

                    try {
                        String dateStr = dateFormat.format(inSimpleDateFormat.parse(startDt));
                        // Time comes out as "hh:mm a", for example 14:05 becomes "02:05 PM".
                        // Locales whose marker prints as "a.m." or "p.m." are normalised to "AM"
                        // and "PM".
                        String timeStr = timeFormat.format(inSimpleDateFormat.parse(startDt)).replace("a.m.", "AM").replace("p.m.", "PM");
                        dateLabel.setText(dateStr);
                        timeLabel.setText(timeStr);
                    } catch (ParseException e) {
                        // A start time that cannot be parsed falls back to the same placeholders
                        // as a missing one.
                        e.printStackTrace();
                        dateLabel.setText("DATE");
                        timeLabel.setText("N/A");
                    }
                } else {
                    dateLabel.setText("DATE");
                    timeLabel.setText("N/A");
                }

                String title = shipmentStop.getName();
                String subtitle = shipmentStop.getCity();
                String fullAddress = shipmentStop.getAddress();

                pickupButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_pickup").toUpperCase());
                pickupGrayButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_pickup").toUpperCase());

                deliveryButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_deliver").toUpperCase());
                deliveryGrayButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_deliver").toUpperCase());

                // The stop's action chooses the sliders. "Pickup" and "Delivery" use the same
                // green and grey rule as the top level, but with the stop's own config and
                // coordinates; any other action, or none, hides the slider container.
                if (shipmentStop.getAction() != null && !shipmentStop.getAction().equals("")) {
                    String action = shipmentStop.getAction();

                    switch (action) {
                        case "Pickup":
                            // Before any location fix, the inside check returns false, so a
                            // geofenced stop shows its grey slider.
                            if (isGeoFenceEnabledForStop(shipmentStop)) {
                                if (isInsideGeoFenceRadiusForStop(shipmentStop)) {
                                    pickupButton.setVisibility(View.VISIBLE);
                                    pickupGrayButton.setVisibility(View.GONE);
                                    deliveryButton.setVisibility(View.GONE);
                                    deliveryGrayButton.setVisibility(View.GONE);
                                    buttonContainer.setVisibility(View.VISIBLE);
                                } else {
                                    pickupButton.setVisibility(View.GONE);
                                    pickupGrayButton.setVisibility(View.VISIBLE);
                                    deliveryButton.setVisibility(View.GONE);
                                    deliveryGrayButton.setVisibility(View.GONE);
                                    buttonContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                pickupButton.setVisibility(View.VISIBLE);
                                pickupGrayButton.setVisibility(View.GONE);
                                deliveryButton.setVisibility(View.GONE);
                                deliveryGrayButton.setVisibility(View.GONE);
                                buttonContainer.setVisibility(View.VISIBLE);
                            }

                            break;
                        case "Delivery":
                            if (isGeoFenceEnabledForStop(shipmentStop)) {
                                if (isInsideGeoFenceRadiusForStop(shipmentStop)) {
                                    pickupButton.setVisibility(View.GONE);
                                    pickupGrayButton.setVisibility(View.GONE);
                                    deliveryButton.setVisibility(View.VISIBLE);
                                    deliveryGrayButton.setVisibility(View.GONE);
                                    buttonContainer.setVisibility(View.VISIBLE);
                                } else {
                                    pickupButton.setVisibility(View.GONE);
                                    pickupGrayButton.setVisibility(View.GONE);
                                    deliveryButton.setVisibility(View.GONE);
                                    deliveryGrayButton.setVisibility(View.VISIBLE);
                                    buttonContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                pickupButton.setVisibility(View.GONE);
                                pickupGrayButton.setVisibility(View.GONE);
                                deliveryButton.setVisibility(View.VISIBLE);
                                deliveryGrayButton.setVisibility(View.GONE);
                                buttonContainer.setVisibility(View.VISIBLE);
                            }

                            break;
                        // An unknown action hides the container as well as every slider, so the
                        // row has no blank slider area.
                        default:
                            pickupButton.setVisibility(View.GONE);
                            pickupGrayButton.setVisibility(View.GONE);
                            deliveryButton.setVisibility(View.GONE);
                            deliveryGrayButton.setVisibility(View.GONE);
                            buttonContainer.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    pickupButton.setVisibility(View.GONE);
                    pickupGrayButton.setVisibility(View.GONE);
                    deliveryButton.setVisibility(View.GONE);
                    deliveryGrayButton.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                }

                // Stop number 0 draws the pickup icon with no line above it. Number 1000 draws the
                // delivery icon, with a line below only if that stop has an action. Any other
                // number shows its digits, for example 3 shows "3", with lines on both sides.
                if (shipmentStop.getStopNbr() == 0) {
                    stopNumberLabel.setText("");
                    stopNumberLabel.setBackground(STUtils.changeDrawableColor(getApplicationContext(), R.drawable.pickup, R.color.colorAccent));
                    topLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.VISIBLE);
                } else if (shipmentStop.getStopNbr() == 1000) {
                    stopNumberLabel.setText("");
                    stopNumberLabel.setBackground(STUtils.changeDrawableColor(getApplicationContext(), R.drawable.delivery, R.color.colorAccent));
                    topLine.setVisibility(View.VISIBLE);

                    if (shipmentStop.getAction() != null && !shipmentStop.getAction().equals("")) {
                        bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        bottomLine.setVisibility(View.GONE);
                    }
                } else {
                    stopNumberLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                    stopNumberLabel.setBackgroundResource(R.drawable.milkrun_item_seq_bg_details);
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }

                // The title falls back from name to city to "N/A". For example, an empty name with
                // city "Leeds" shows "Leeds".
                if (title == null || title.equals("")) {
                    if (subtitle != null && !subtitle.equals("")) {
                        title = subtitle;
                    } else {
                        title = "N/A";
                    }
                }

                titleLabel.setText(title);

                // The subtitle prefers the full address, then the city, then "N/A". With no name
                // and no address, title and subtitle both show the city.
                if (fullAddress != null && !fullAddress.equals("")) {
                    subtitle = fullAddress;
                } else if (subtitle == null || subtitle.equals("")) {
                    subtitle = "N/A";
                }

                subtitleLabel.setText(subtitle);

                accessoryLabel.setVisibility(View.GONE);

                // Each listener captures this row's stop, so the operation screen receives the
                // stop that was actually tapped.
                pickupButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(SlideToActView slideToActView) {
                        if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                            selectedSlidingButton = pickupButton;
                            slideNeedConfirmation = false;

                            offDutySlideAction(shipmentStop, pickupButton);
                        } else {
                            if (rewardInfo != null) {
                                rewardInfo.setInsideGeofence(true);
                            }
                            // The slider is reset right after launching, so the row is ready again
                            // when the list is shown on return.
                            startShipmentOperationActivity(shipmentStop);
                            pickupButton.resetSlider();
                        }
                    }
                });

                deliveryButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(SlideToActView slideToActView) {
                        if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                            selectedSlidingButton = deliveryButton;
                            slideNeedConfirmation = false;

                            offDutySlideAction(shipmentStop, deliveryButton);
                        } else {
                            if (rewardInfo != null) {
                                rewardInfo.setInsideGeofence(true);
                            }
                            startShipmentOperationActivity(shipmentStop);
                            deliveryButton.resetSlider();
                        }
                    }
                });

                // Grey stop sliders mark the reward as outside the geofence and go through
                // confirmation, or go on duty first with confirmation pending.
                pickupGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(final SlideToActView slideToActView) {
                        if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                            selectedSlidingButton = pickupGrayButton;
                            slideNeedConfirmation = true;

                            offDutySlideAction(shipmentStop, pickupGrayButton);
                        } else {
                            if (rewardInfo != null) {
                                rewardInfo.setInsideGeofence(false);
                            }
                            confirmSlideAction(shipmentStop, pickupGrayButton);
                        }
                    }
                });

                deliveryGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(final SlideToActView slideToActView) {
                        if (STSettingInfo.isOffDutyEnabled(getApplicationContext())) {
                            selectedSlidingButton = deliveryGrayButton;
                            slideNeedConfirmation = true;

                            offDutySlideAction(shipmentStop, deliveryGrayButton);
                        } else {
                            if (rewardInfo != null) {
                                rewardInfo.setInsideGeofence(false);
                            }
                            confirmSlideAction(shipmentStop, deliveryGrayButton);
                        }
                    }
                });

                return rowView;
            } else {
                // this is a title
                View rowView = view;

                // Fallback row: the element is cast to String and shown as a section title. Any
                // other object type stored in the list would fail this cast.
                rowView = getLayoutInflater().inflate(R.layout.shipment_detail_title_item, parent, false);

                TextView titleLabel = rowView.findViewById(R.id.title_label);
                titleLabel.setText((String) object);

                return rowView;
            }
        }
    }

    /**
     * On Lollipop and later, the window is allowed to draw the system bar background so that the
     * translucent primary colour takes effect.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryT90));
        }
    }

    /**
     * Stores the map, and returns before drawing anything when neither fine nor coarse location
     * permission is granted. Otherwise it places origin and destination markers, requests the
     * route line and centres on pickup at zoom 16.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The compass is turned off; the camera bearing is always set to north anyway.
        mMap.getUiSettings().setCompassEnabled(false);

        // Coordinates arrive as strings and are parsed into LatLng here; unlike the geofence
        // checks, no empty or "null" check comes first.
        LatLng origin = new LatLng(Double.parseDouble(shipmentInfo.getPickup().getLat()), Double.parseDouble(shipmentInfo.getPickup().getLng()));
        LatLng destination = new LatLng(Double.parseDouble(shipmentInfo.getDelivery().getLat()), Double.parseDouble(shipmentInfo.getDelivery().getLng()));

        addMarker(origin, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("origin_text"), false);
        addMarker(destination, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("destination_text"), false);

        // The route is requested before the camera moves; the polyline is added whenever the
        // network response arrives.
        getRoute(origin, destination);
        setMapPosition(origin, 16f, 0);
    }

    /**
     * Animates the camera to latLng at the given zoom, facing north with a 30-degree tilt. The
     * tilt argument is not read.
     */
    private void setMapPosition(LatLng latLng, float level, int tilt) {
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to the given location
                    .zoom(level)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder

            // animateCamera needs mMap to be set. The map callbacks that reach this method run
            // only after onMapReady.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a marker titled like "Origin - " plus the shipment number, with the product description
     * as its snippet. The icon is chosen by comparing the title with the localized origin and
     * destination labels; any other title, such as the user's, gets the alert icon. Only the
     * origin opens its info window.
     */
    private void addMarker(LatLng location, String title, boolean isUserLocation) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.draggable(false);
        markerOptions.visible(true);
        // Anchoring at the centre puts the middle of the icon on the coordinate.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.title(title + " - " + shipmentInfo.getShipmentNbr());
        markerOptions.snippet(shipmentInfo.getProductDescription());

        if (title.equals(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("origin_text"))) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker));
        } else if (title.equals(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("destination_text"))) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_destination_marker));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_alert_marker));
        }

        Marker marker = mMap.addMarker(markerOptions);

        if (title.equals(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("origin_text"))) {
            marker.showInfoWindow();
        }

        // Only the user's marker is remembered, so updateUserLocationWithMarker can remove it on
        // the next update.
        if (isUserLocation) {
            userMarker = marker;
        }
    }

    /**
     * Moves the pickup point upward on screen. It projects the point to screen pixels, takes the
     * spot 400 px below it and animates the camera centre there. For example, a pickup at pixel y
     * 900 gives a new centre at y 1300, so the pickup appears 400 px above the centre.
     */
    private void changeOffsetCenter(double lat, double lng) {
        if (mMap != null) {
            Point mapCenterPoint = mMap.getProjection().toScreenLocation(new LatLng(lat, lng));
            mapCenterPoint.set(mapCenterPoint.x, mapCenterPoint.y + 400);

            // fromScreenLocation turns the shifted pixel back into a geographic point for the
            // camera update.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(mMap.getProjection().fromScreenLocation(mapCenterPoint)));
        }
    }

    /**
     * Requests directions from origin to destination and, on an OK status, reads the first route's
     * first leg and draws its overview polyline. Malformed JSON is caught and only logged, and a
     * network failure is ignored, so the map simply has no route.
     */
    private void getRoute(LatLng origin, LatLng destination) {
        STNetworkHandler networkHandler = new STNetworkHandler(STShipmentDetailActivity.this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String responseString) {
                int index = responseString.indexOf("<status>OK</status>");

                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(responseString);

                    // Only an "OK" status, compared ignoring case, is processed; any other status
                    // leaves the map unchanged.
                    if (jsonObject.optString("status").equalsIgnoreCase("OK")) {
                        JSONArray routes = jsonObject.getJSONArray("routes");
                        JSONObject routesObj = routes.getJSONObject(0);

                        JSONArray legs = routesObj.getJSONArray("legs");
                        JSONObject distanceObj = legs.getJSONObject(0);
                        JSONObject distanceObj0 = distanceObj.getJSONObject("distance");
                        JSONObject durationObj0 = distanceObj.getJSONObject("duration");

                        distanceStr = distanceObj0.getString("text");
                        durationStr = durationObj0.getString("text");

                        // The overview polyline is an encoded string that STUtils.decodePoly turns
                        // into points.
                        JSONObject overviewPolyline = routesObj.getJSONObject("overview_polyline");
                        String polyline = overviewPolyline.optString("points");

                        Log.d(TAG, "onResponse: IKT-distanceStr, durationStr: " + distanceStr + ", " + durationStr);

                        List<LatLng> list = STUtils.decodePoly(polyline);

                        // A 6-pixel geodesic line in the primary colour is drawn only when
                        // decoding produced a list.
                        if (list != null) {
                            PolylineOptions options = new PolylineOptions();
                            options.addAll(list);
                            options.width(6f);
                            options.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                            options.geodesic(true);
                            mMap.addPolyline(options);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });

        // STUtils builds the directions request URL from the two points.
        String url = STUtils.getDirectionsUrl(origin, destination);

        networkHandler.getGoogleRoute(url);
    }

    /**
     * Opens turn-by-turn navigation to the given coordinates in the Google Maps app. If a
     * coordinate is missing, or no activity can handle the intent, a localized toast appears
     * instead.
     */
    private void openNavigationApp(String lat, String lng) {
        if (lat != null && !lat.equals("") && lng != null && !lng.equals("")) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Restricting the intent to the Maps app package means resolveActivity finds nothing
            // when that app is absent, which leads to the toast branch.
            mapIntent.setPackage("com.google.android.apps.maps");

            PackageManager packageManager = getPackageManager();

            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(STShipmentDetailActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("navigation_not_available_toast"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(STShipmentDetailActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("navigation_not_available_toast"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the header icons and the button row. Close finishes with the push-right animation.
     * Info opens an action sheet whose first option opens chat and second opens the event screen.
     * The submit button only logs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_icon:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.info_icon:
                // show message and event options
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(STLanguageHandler.getInstance(this).getStringValue("cancel_text").toUpperCase())
                        .setOtherButtonTitles(
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("send_message"),
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("send_event")
                        )
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Indexes follow the order of setOtherButtonTitles: 0 is send
                                // message and 1 is send event.
                                if (index == 0) {
                                    openSendMessageScreen();
                                } else if (index == 1) {
                                    openSendEventScreen();
                                }
                            }
                        }).show();
                break;
            case R.id.submit_button:
                Log.d(TAG, "onClick: IKT-button clicked...");
                break;
        }
    }

    /**
     * Opens chat for this shipment. It builds a one-member user list holding the signed-in user,
     * and a Dialog keyed by the shipment id and titled with the shipment number.
     */
    private void openSendMessageScreen() {
        ArrayList<User> users = new ArrayList<>();
        users.add(new User(
                STUserInfo.getUserDetails(getApplicationContext()).get_id(),
                STUserInfo.getUserName(getApplicationContext()),
                "",
                true)
        );

        Dialog dialog = new Dialog(shipmentInfo.getId(), shipmentInfo.getShipmentNbr(), "", users, null, 0);

        Intent intent = new Intent(STShipmentDetailActivity.this, STChatMessageActivity.class);
        intent.putExtra("from_shipment", true);
        intent.putExtra("extra_chat_dialog", dialog);

        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Passes the same shipment extra to the event screen.
     */
    private void openSendEventScreen() {
        Intent intent = new Intent(STShipmentDetailActivity.this, STShipmentEventActivity.class);
        intent.putExtra("extra_shipment_info", shipmentInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Replaces the user marker: the previous one, if any, is removed before the new "you" marker
     * is added.
     */
    private void updateUserLocationWithMarker(LatLng currentLatLng) {
        if (userMarker != null) {
            userMarker.remove();
        }

        addMarker(currentLatLng, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("you_text"), true);
    }

    /**
     * Handles each location from the sensor service. The marker moves only once the map is ready,
     * but the location is stored whenever non-null. Sliders are refreshed unless the current phase
     * is no-touch; for example, "Created" with pickup no-touch "Y" leaves the hidden sliders
     * untouched.
     */
    @Override
    public void onLocationUpdated(Location location) {
        if (location != null && mMap != null) {
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateUserLocationWithMarker(currentLatLng);
        }

        // Storing the location before updateSlideButton means the geofence checks use this newest
        // fix.
        if (location != null) {
            currentLocation = location;

            if (shipmentInfo.getStatus() != null && shipmentInfo.getStatus().equals("Created")) {
                if (shipmentInfo.getCompanyConfig() != null && shipmentInfo.getCompanyConfig().getPickupNoTouch() != null && shipmentInfo.getCompanyConfig().getPickupNoTouch().equals("Y")) {
                    Log.d(TAG, "onLocationUpdated: IKT-no button update done as this is status created but no touch");
                } else {
                    updateSlideButton();
                }
            } else if (shipmentInfo.getStatus() != null && shipmentInfo.getStatus().equals("Picked Up")) {
                if (shipmentInfo.getCompanyConfig() != null && shipmentInfo.getCompanyConfig().getDeliveryNoTouch() != null && shipmentInfo.getCompanyConfig().getDeliveryNoTouch().equals("Y")) {
                    Log.d(TAG, "onLocationUpdated: IKT-no button update done as this is status picked up but no touch");
                } else {
                    // update button based on location
                    updateSlideButton();
                }
            } else {
                // update button based on location
                updateSlideButton();
            }
        }
    }

    /**
     * Only detail rows react to taps. A row whose title equals the localized pickup or delivery
     * address label opens navigation to that end's coordinates.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the shared data list directly. There is no header view offsetting
        // positions.
        Object item = data.get(i);
        Log.d(TAG, "onItemClick: IKT-item is instance of: " + item.getClass().getName());

        if (item instanceof STShipmentDetailActivity.ShipmentDetailItem) {
            ShipmentDetailItem shipmentDetailItem = (ShipmentDetailItem) item;

            if (shipmentDetailItem.getTitle().equals(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_address"))) {
                openNavigationApp(shipmentInfo.getPickup().getLat(), shipmentInfo.getPickup().getLng());
            } else if (shipmentDetailItem.getTitle().equals(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_address"))) {
                openNavigationApp(shipmentInfo.getDelivery().getLat(), shipmentInfo.getDelivery().getLng());
            }
        }
    }

    /**
     * Handles only the camera request code. The camera opens when the first result is granted;
     * otherwise a fixed English toast appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                openCamera();
            } else {
                // permission denied...
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles a completed capture. The raw file is recorded under podType, compressed to a new
     * timestamped JPEG at most 640 by 480 at quality 80, and the compressed path is added to the
     * matching photo row. Cancelled or failed captures change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                // podFile must be set here, either by openCamera or by the restore in onCreate;
                // this line and the log after it read it directly.
                podFileMap.put(podType, podFile);
                Log.d(TAG, "onActivityResult: IKT-podFile.getAbsolutePath(): " + podFile.getAbsolutePath());
                // compress image
                String filePath = getFilename();
                new STImageCompressor(this)
                        .setOutFileName(filePath)
                        .setReqWidth(640)
                        .setReqHeight(480)
                        .setQuality(80)
                        .setFormat(Bitmap.CompressFormat.JPEG)
                        .compressFile(podFile.getAbsolutePath());

                // The row receives the compressed copy's path, not the original capture.
                setupPhotoItem(filePath);
            }
        }
    }

    /**
     * Returns a path in the same photo folder as the raw captures, named by the current time in
     * milliseconds. The folder is created when missing.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "ST/photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriSting;
    }

    /**
     * Appends the photo to the first photo row whose pod type equals podType, creating the list if
     * it is null, and stops there. If no row matches, nothing is added, but the list is still
     * refreshed.
     */
    private void setupPhotoItem(String podPath) {
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (item instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "setupPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                // update photoItem
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) item;
                Log.d(TAG, "setupPhotoItem: IKT-podType: " + podType);
                if (photoItem.getPodType().equals(podType)) {
                    Log.d(TAG, "setupPhotoItem: IKT-getPodType equals to podType");
                    if (photoItem.getPhotos() != null) {
                        photoItem.getPhotos().add(new STShipmentDetailPhoto("", podPath, 0, podType, ""));
                    } else {
                        List<STShipmentDetailPhoto> photos = new ArrayList<STShipmentDetailPhoto>();
                        photos.add(new STShipmentDetailPhoto("", podPath, 0, podType, ""));
                        photoItem.setPhotos(photos);
                    }
                    break;
                } else {
                    Log.d(TAG, "setupPhotoItem: IKT-getPodType NOT equals to podType");
                }



            } else {
                Log.d(TAG, "setupPhotoItem: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * If the rationale should be shown, a toast appears before the request. The request result
     * arrives in onRequestPermissionsResult, which opens the camera when it is granted.
     */
    private void openCameraActivity() {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);

        Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);

        // With permission already granted, the camera opens directly. Both other branches make the
        // same request; the rationale branch only adds a toast first.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "IKT-camera permission granted");
            openCamera();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // ask the user for the permission
                Log.d(TAG, "IKT-camera permission NOT granted");
                Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("camera_access_needed"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                        MY_CAMERA_PERMISSION_REQUEST_CODE);
            } else {
                // request for permission
                Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                        MY_CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Creates the capture file in extStringDir, named by the current time in seconds, records it
     * as podFile and launches the camera to write into it. Two captures within the same second
     * would share one name.
     */
    private void openCamera () {

        // start the image capture Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        File mediaFile;

        File path = new File(extStringDir);

        if (!path.exists()) {
            path.mkdirs();
        }

        String imageName = time + ".jpg";

        mediaFile = new File(path, imageName);
        podFile = mediaFile;

        // Before Android N a plain file URI is passed. From N on a FileProvider content URI is
        // used, whose authority must match a provider declared for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        } else {
            Uri uri = FileProvider.getUriForFile(this, "com.fenvitix.sensor.fms.provider", mediaFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // start the image capture Intent
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Reports whether the last location is within 0.25 of the target, as measured by
     * STUtils.distance with unit flag 'K'. The target is the pickup point for "Created" and the
     * delivery point for any other status. It returns false with no location, or when the target
     * has no usable coordinates. For example, 0.2 is inside and 0.3 is outside.
     */
    private boolean isInsideGeoFenceRadius() {
        boolean isInsideGeoFence = false;

        if (currentLocation != null) {
            // The start value of 10000 is far above the threshold, so no path can count as inside
            // without a real distance being computed.
            double distance = 10000;

            if (shipmentInfo.getStatus().equals("Created")) {
                String lat = shipmentInfo.getPickup().getLat();
                String lng = shipmentInfo.getPickup().getLng();

                if (lat != null && !lat.equals("") && !lat.equalsIgnoreCase("null") && lng != null && !lng.equals("") && !lng.equalsIgnoreCase("null")) {
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);

                    distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude, 'K');
                    Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + shipmentInfo.getShipmentNbr());
                } else {
                    return false;
                }
            } else {
                String lat = shipmentInfo.getDelivery().getLat();
                String lng = shipmentInfo.getDelivery().getLng();

                if (lat != null && !lat.equals("") && !lat.equalsIgnoreCase("null") && lng != null && !lng.equals("") && !lng.equalsIgnoreCase("null")) {
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);

                    distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude, 'K');
                    Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + shipmentInfo.getShipmentNbr());
                } else {
                    return false;
                }
            }

            // The boundary is inclusive: a distance of exactly 0.25 counts as inside.
            if (distance <= 0.25) {
                isInsideGeoFence = true;
            }
        }

        return isInsideGeoFence;
    }

    /**
     * Same test as isInsideGeoFenceRadius, but always against the stop's own coordinates, whatever
     * the shipment's status.
     */
    private boolean isInsideGeoFenceRadiusForStop(STShipmentStop stop) {
        boolean isInsideGeoFence = false;

        if (currentLocation != null) {
            double distance = 10000;

            String lat = stop.getLat();
            String lng = stop.getLng();

            if (lat != null && !lat.equals("") && !lat.equalsIgnoreCase("null") && lng != null && !lng.equals("") && !lng.equalsIgnoreCase("null")) {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);

                distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude, 'K');
                Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + stop.getName());
            } else {
                return false;
            }

            if (distance <= 0.25) {
                isInsideGeoFence = true;
            }
        }

        return isInsideGeoFence;
    }

    /**
     * Geofencing is on only when the shipment's company config has a geofence flag of exactly "Y";
     * a missing config or flag means off.
     */
    private boolean isGeoFenceEnabled() {
        STShipmentCompanyConfig config = shipmentInfo.getCompanyConfig();
        return (config != null && config.getGeofence() != null && config.getGeofence().equals("Y"));
    }

    /**
     * Same rule as isGeoFenceEnabled, read from the stop's own config.
     */
    private boolean isGeoFenceEnabledForStop(STShipmentStop stop) {
        STShipmentCompanyConfig config = stop.getCompanyConfig();
        return (config != null && config.getGeofence() != null && config.getGeofence().equals("Y")) ? true : false;
    }

    /**
     * Asks the driver to confirm a pickup or delivery outside the geofence. The title is
     * "DELIVERY" when the shipment is picked up and "PICKUP" otherwise, and it is inserted into
     * the localized message with String.format. Proceed starts the operation and resets the
     * slider; cancel only resets it.
     */
    private void confirmSlideAction(final STShipmentStop stop, final SlideToActView slideToActView) {
        String title = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup").toUpperCase();

        if (shipmentInfo.getStatus().equals("Picked Up")) {
            title = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery").toUpperCase();
        }

        String message = String.format(
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_outside_geofence_msg"),
                title);

        new LovelyStandardDialog(STShipmentDetailActivity.this)
                .setTopColorRes(R.color.warning)
                .setButtonsColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_danger)
                .setTitle(title)
                .setMessage(message)

                .setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("proceed_text").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startShipmentOperationActivity(stop);
                        slideToActView.resetSlider();
                    }
                })

                .setNegativeButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_text").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slideToActView.resetSlider();
                    }
                })
                .show();
    }

    /**
     * Tells an off-duty driver to go on duty. "Go on duty" hands over to updateOnDuty with the
     * same stop and slider, while OK only resets the slider.
     */
    private void offDutySlideAction(final STShipmentStop stop, final SlideToActView slideToActView) {
        String title = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("off_duty_text").toUpperCase();
        String message = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("be_on_duty");

        new LovelyStandardDialog(STShipmentDetailActivity.this)
                .setTopColorRes(R.color.warning)
                .setButtonsColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_danger)
                .setTitle(title)
                .setMessage(message)

                .setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("go_on_duty").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateOnDuty(stop, slideToActView);
                    }
                })

                .setNegativeButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slideToActView.resetSlider();
                    }
                })
                .show();
    }

    /**
     * Sends an "on" duty status, then continues the interrupted slide. While sending, the overlay
     * shows the turning-on-duty text. On success the loading text comes back and the flow either
     * confirms or starts the operation, using selectedSlidingButton. On failure only the slider is
     * reset.
     */
    private void updateOnDuty(final STShipmentStop stop, final SlideToActView slideToActView) {
        STOnOffDutyHandler onOffDutyHandler = new STOnOffDutyHandler(getApplicationContext());
        onOffDutyHandler.setListener(new STOnOffDutyHandler.STOnOffDutyHandlerListener() {
            @Override
            public void onOffDutySent(String message) {
                progressLayout.setVisibility(View.VISIBLE);
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("turning_on_duty"));
            }

            @Override
            public void onOffDutySuccess(String message) {
                progressLayout.setVisibility(View.GONE);
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));

                // The flags set by the slide listener decide the path here, so a grey slider still
                // gets its outside-geofence confirmation after going on duty.
                if (slideNeedConfirmation) {
                    confirmSlideAction(stop, selectedSlidingButton);
                } else {
                    startShipmentOperationActivity(stop);
                    selectedSlidingButton.resetSlider();
                }
            }

            @Override
            public void onOffDutyFailed(String message, String errorMessage) {
                progressLayout.setVisibility(View.GONE);
                statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));

                slideToActView.resetSlider();
            }
        });

        onOffDutyHandler.uploadDutyStatus("on");
    }

    /**
     * Re-applies the same slider rules onCreate uses, for the newest location. With stops, the top
     * sliders stay hidden and the list is refreshed, so each stop row re-runs its geofence check
     * in getView.
     */
    private void updateSlideButton() {
        if (shipmentInfo.getStops() != null && shipmentInfo.getStops().length > 0) {
            hideAllSliders();
            adapter.notifyDataSetChanged();
        } else {
            // Same status and geofence rules as onCreate. A "Picked Up" shipment inside the fence
            // gets the green deliver slider, and one outside gets the grey one.
            if (shipmentInfo.getStatus().equals("Picked Up")) {
                if (isGeoFenceEnabled()) {
                    if (isInsideGeoFenceRadius()) {
                        slideToPickupView.setVisibility(View.GONE);
                        slideToDeliverView.setVisibility(View.VISIBLE);
                        slideToDeliverGreyView.setVisibility(View.GONE);
                        slideToPickupGreyView.setVisibility(View.GONE);
                    } else {
                        slideToPickupView.setVisibility(View.GONE);
                        slideToDeliverView.setVisibility(View.GONE);
                        slideToDeliverGreyView.setVisibility(View.VISIBLE);
                        slideToPickupGreyView.setVisibility(View.GONE);
                    }
                } else {
                    slideToPickupView.setVisibility(View.GONE);
                    slideToDeliverView.setVisibility(View.VISIBLE);
                    slideToDeliverGreyView.setVisibility(View.GONE);
                    slideToPickupGreyView.setVisibility(View.GONE);
                }
            } else if (shipmentInfo.getStatus().equals("Created")) {
                if (isGeoFenceEnabled()) {
                    if (isInsideGeoFenceRadius()) {
                        slideToDeliverView.setVisibility(View.GONE);
                        slideToDeliverGreyView.setVisibility(View.GONE);
                        slideToPickupGreyView.setVisibility(View.GONE);
                        slideToPickupView.setVisibility(View.VISIBLE);
                    } else {
                        slideToDeliverView.setVisibility(View.GONE);
                        slideToDeliverGreyView.setVisibility(View.GONE);
                        slideToPickupGreyView.setVisibility(View.VISIBLE);
                        slideToPickupView.setVisibility(View.GONE);
                    }
                } else {
                    slideToDeliverView.setVisibility(View.GONE);
                    slideToDeliverGreyView.setVisibility(View.GONE);
                    slideToPickupGreyView.setVisibility(View.GONE);
                    slideToPickupView.setVisibility(View.VISIBLE);
                }
            } else {
                hideAllSliders();
            }
        }
    }
}

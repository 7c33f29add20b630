/*
 * Runs one pickup or delivery operation for a shipment, or for one of its stops. It builds a form
 * of input and POD photo rows from a company config, collects the photos, and submits the event.
 * onCreate reads the shipment, stop, location and reward info from the launching Intent, then
 * setupShipmentOperation fills the shared data list; ShipmentListAdapter renders that list, and
 * the text, photo and delete handlers edit it in place. A photo passes through an action sheet, a
 * permission check, the camera or gallery, compression and, for documents, a recognizer, and is
 * then stored locally. Sliding to submit validates the list, then either queues the event when
 * offline or posts it, stamps the returned event id onto stored photos and hands them to
 * STPodUploadHandler. The podType field carries the chosen photo category across these
 * asynchronous steps.
 */
package com.fenvitix.sensor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.google.gson.Gson;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.ncorti.slidetoact.SlideToActView;
import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.helper.STCircleTransform;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.model.shipment.STPodUploadResponse;
import com.fenvitix.sensor.model.shipment.STShipmentCompanyConfig;
import com.fenvitix.sensor.model.shipment.STShipmentDetailButtonItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailInputItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhotoItem;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentStop;
import com.fenvitix.sensor.model.shipment.STShipmentUpdateInfo;
import com.fenvitix.sensor.model.shipment.STShipmentUpdateResponse;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.reward.STRewardInfoActivity;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STDocumentRecognizer;
import com.fenvitix.sensor.tools.STImageCompressor;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STPodUploadHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STImageOptionUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the back, message and row submit buttons, for sensor-service location
 * updates, for list item clicks, and for the camera/gallery ActionSheet. The message button's
 * sheet has its own anonymous listener. So onOtherButtonClick on this class is only reached from
 * the sheet opened by a photo row's label or plus icon.
 */
public class STShipmentOperationActivity extends AppCompatActivity implements View.OnClickListener, STSensorService.STLocationListener, AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {

    private static final String TAG = "STShipmentOpActivity";

    /**
     * The two permission request codes are told apart in onRequestPermissionsResult. A granted
     * camera request continues into openCamera, and a granted storage request continues into
     * openGallery.
     */
    private static final int MY_CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int MY_STORAGE_PERMISSION_REQUEST_CODE = 200;
    private StateProgressBar stateProgressBar;
    private RelativeLayout progressLayout;
    private TextView progressLabel;

    /**
     * Holds three labels, one for each StateProgressBar state in the order the flow reaches them.
     * State ONE is set when the event upload starts, TWO once the server accepts the event, and
     * THREE when STPodUploadHandler reports that all POD uploads have finished.
     */
    private String[] stateDescriptionData;

    private ListView listView;
    private ShipmentListAdapter adapter;

    /**
     * Comes only from the launch Intent, since onLocationUpdated leaves it alone. When it is null,
     * createUpdateShipmentInfo sends the text "NAN" for both latitude and longitude.
     */
    private Location latestLocation;

    /**
     * shipmentInfo must be present in the Intent, because onCreate and setupShipmentOperation
     * dereference it without a check.
     */
    private STShipmentInfo shipmentInfo;
    /**
     * May be null. When a stop is present, its action chooses the pickup or delivery form, and
     * photos are keyed by "StopOperationPickup" or "StopOperationDelivery". When it is absent, the
     * shipment status chooses the form and photos are keyed by that status string.
     */
    private STShipmentStop shipmentStop;

    /**
     * This exact list instance is handed to ShipmentListAdapter, so every add, clear or photo
     * change must be followed by adapter.notifyDataSetChanged() before the screen shows it. It
     * holds one STShipmentDetailButtonItem first, then input and photo items in the order
     * setupShipmentOperation adds them.
     */
    private List<Object> data = new ArrayList<>();

    /**
     * The photo category the user is working on. A photo row's label or plus icon sets it just
     * before the action sheet opens. openCameraActivity, getNumOfPod, getMaxPodAllowed,
     * setupPhotoItem, proceedPhotoSetup and getPodCategory all read it after the camera or gallery
     * returns. onSaveInstanceState keeps it across activity recreation.
     */
    private String podType = POD_DOCUMENT;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick between the
     * camera-capture branch and the gallery-pick branch.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 2034;

    /**
     * These strings are compared with each photo item's getPodType(). They also serve as the
     * stored POD type and as the switch keys in getPodCategory and getMaxPodAllowed, so renaming
     * one changes what is matched in the database and in the list.
     */
    public static final String POD_DOCUMENT = "Document";
    public static final String POD_CARGO = "Cargo";
    public static final String POD_SEAL = "Seal";
    public static final String POD_OTHER = "Other";

    /**
     * Per-category photo limits that getMaxPodAllowed returns for the current podType.
     * openCameraActivity compares them against the count from getNumOfPod before opening the
     * camera.
     */
    public static final int MAX_POD_DOCUMENT = 3;
    public static final int MAX_POD_CARGO = 5;
    public static final int MAX_POD_SEAL = 5;
    public static final int MAX_POD_OTHER = 5;

    private HashMap<String, File> podFileMap = new HashMap<>();

    /**
     * External storage root plus "/ST/photo/". openCamera and getFilename both create the
     * directory with mkdirs when it is missing. Raw camera captures and compressed copies are both
     * written here.
     */
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/photo/";
    /**
     * The raw image file being processed. openCamera sets it before launching the capture intent,
     * and the gallery branch of onActivityResult sets it to the copied file. It is saved as a path
     * in onSaveInstanceState so a capture can still be handled after recreation.
     */
    private File podFile;

    /**
     * Input-type tags that updateInputItem and createUpdateShipmentInfo use to find rows.
     * INPUT_LOADER tags both the pickup loader name and the delivery POD name. This works because
     * a form holds either the pickup set or the delivery set, never both, so each tag appears at
     * most once in data.
     */
    private static final String INPUT_LOADER = "Loader";
    private static final String INPUT_QUANTITY = "Quantity";

    /**
     * simpleDateFormat stamps local records (shipment updated time, photo creation and update
     * times). operationDateFormat builds the event time sent to the server, with a literal T and
     * no zone; createUpdateShipmentInfo appends the UTC offset after it.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat operationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Passed through unchanged to STRewardInfoActivity when POD uploads finish and
     * STSystemUtils.isDMO is true.
     */
    private STRewardInfo rewardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_operation);
        // podFile and podType are restored before anything else. A capture result can be delivered
        // to a freshly recreated activity, and onActivityResult needs both values to know which
        // file was written and which row it belongs to. The keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            String savedPodFile = savedInstanceState.getString("extra_pod_file");
            if (savedPodFile != null) {
                podFile = new File(savedPodFile);
            }
            podType = savedInstanceState.getString("extra_pod_type", podType);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        changeStatusBarColor();

        // Each getParcelableExtra returns null when the extra is absent. Only shipmentInfo is
        // required here, since the next lines call methods on it; a missing location, stop or
        // reward info is tolerated further on.
        rewardInfo = getIntent().getParcelableExtra("extra_reward_info");

        latestLocation = getIntent().getParcelableExtra("extra_last_location");

        shipmentInfo = getIntent().getParcelableExtra("extra_shipment_info");
        shipmentStop = getIntent().getParcelableExtra("extra_shipment_stop");

        TextView shipmentNbrTextView = findViewById(R.id.shipment_title);
        shipmentNbrTextView.setText(shipmentInfo.getShipmentNbr());

        // The order of these three labels must match StateProgressBar state numbers ONE, TWO and
        // THREE, which the upload flow sets in that sequence.
        stateDescriptionData =  new String[]{
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event"),
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod"),
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("done_btn_text")
        };

        progressLayout = findViewById(R.id.progress_layout);
        progressLabel = findViewById(R.id.status_label);
        // The progress overlay stays hidden until a queue or network step shows it. Each success
        // and failure path hides it again.
        progressLayout.setVisibility(View.GONE);

        stateProgressBar = (StateProgressBar)  findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionData(stateDescriptionData);

        SlideToActView slideToActView = (SlideToActView) findViewById(R.id.slide_to_act_button);

        slideToActView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_submit"));
        // The slider is the only submit trigger wired here. On a validation failure it is reset at
        // once so the user can slide again after fixing the form. On success it stays completed,
        // and only the network failure paths in uploadShipmentOperation reset it.
        slideToActView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                if(validateAllModels()) {
                    if (isOnline()) {
                        uploadShipmentOperation();
                    } else {
                        addShipmentOperationToQueue();
                    }
                } else {
                    slideToActView.resetSlider();
                }
            }
        });

        listView = findViewById(R.id.operation_list_view);
        // The adapter keeps a reference to data rather than a copy, so setupShipmentOperation and
        // the photo and input handlers change what it shows by changing that list.
        adapter = new ShipmentListAdapter(getApplicationContext(), R.layout.shipment_detail_list_item, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // This runs after the adapter is attached, because it ends with
        // adapter.notifyDataSetChanged().
        setupShipmentOperation();

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        Button messageButton = findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the pending podFile path and podType are saved. Photos already added survive a
        // recreation because proceedPhotoSetup stored them and setupShipmentOperation reloads them
        // from STDatabaseHandler.
        super.onSaveInstanceState(outState);
        if (podFile != null) {
            outState.putString("extra_pod_file", podFile.getAbsolutePath());
        }
        outState.putString("extra_pod_type", podType);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen with a custom exit animation. The queue path and the end of POD
        // uploading both call this too, so every way out of the screen closes it the same way.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    private void setupShipmentOperation() {

        // Rebuilds the form from scratch in one of four cases: stop with action "Delivery"; stop
        // with any other action, treated as pickup; no stop and status "Picked Up", treated as
        // delivery; no stop and any other status, treated as pickup. Each case adds a button item,
        // then one row for each company-config flag that equals exactly "Y". A null config adds
        // only the button item, and a null or non-"Y" flag skips its row.
        data.clear();

        if(shipmentStop != null) {
            // Stop branch: the stop's action decides the form, and the stop's own company config
            // is read rather than the shipment's.
            if (shipmentStop.getAction().equals("Delivery")) {

                String title = "DELIVERY";
                String description = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_hint");

                STShipmentDetailButtonItem deliveryItem = new STShipmentDetailButtonItem(title, description);

                data.add(deliveryItem);

                STShipmentCompanyConfig companyConfig = shipmentStop.getCompanyConfig();

                if (companyConfig != null) {
                    if (companyConfig.getDeliveryPodName() != null &&
                            companyConfig.getDeliveryPodName().equals("Y")) {

                        String podNameTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_name");
                        // The fallback keeps the title non-empty, so substring(0, 1) below can
                        // never throw on an empty string.
                        if (podNameTitle == null || podNameTitle.equals("")) {
                            podNameTitle = "POD Name";
                        }

                        STShipmentDetailInputItem deliveryPodItem = new STShipmentDetailInputItem(
                                R.drawable.ic_loader,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_name"),
                                podNameTitle.toLowerCase().substring(0, 1).toUpperCase() + podNameTitle.substring(1),
                                "",
                                "",
                                INPUT_LOADER,
                                true,
                                false
                        );

                        data.add(deliveryPodItem);
                    }

                    if (companyConfig.getDeliveryQty() != null &&
                            companyConfig.getDeliveryQty().equals("Y")) {

                        String deliveryQuantityTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_qty");
                        if (deliveryQuantityTitle == null || deliveryQuantityTitle.equals("")) {
                            deliveryQuantityTitle = "Delivery Quantity";
                        }

                        STShipmentDetailInputItem deliveryQuantityItem = new STShipmentDetailInputItem(
                                R.drawable.ic_input_qty,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_qty"),
                                deliveryQuantityTitle.toLowerCase().substring(0, 1).toUpperCase() + deliveryQuantityTitle.substring(1),
                                "",
                                shipmentInfo.getLoadType().toUpperCase(),
                                INPUT_QUANTITY,
                                true,
                                false
                        );

                        data.add(deliveryQuantityItem);
                    }

                    if (companyConfig.getDeliveryDocumentPic() != null &&
                            companyConfig.getDeliveryDocumentPic().equals("Y")) {
                        // Reloads photos saved earlier for this shipment under the key
                        // "StopOperationDelivery" and the Document type. proceedPhotoSetup writes
                        // that same key when a stop's action is not "Pickup", so photos taken
                        // before leaving the screen reappear in their row.
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationDelivery", POD_DOCUMENT);
                        STShipmentDetailPhotoItem deliveryDocumentItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_doc_pic"),
                                POD_DOCUMENT,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliveryDocumentItem);
                    }

                    if (companyConfig.getDeliveryCargoPic() != null &&
                            companyConfig.getDeliveryCargoPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationDelivery", POD_CARGO);
                        STShipmentDetailPhotoItem deliveryCargoItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_cargo_pic"),
                                POD_CARGO,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliveryCargoItem);
                    }

                    if (companyConfig.getDeliverySealPic() != null &&
                            companyConfig.getDeliverySealPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationDelivery", POD_SEAL);
                        STShipmentDetailPhotoItem deliverySealItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_seal_pic"),
                                POD_SEAL,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliverySealItem);


                    }

                    if (companyConfig.getDeliveryOtherPic() != null &&
                            companyConfig.getDeliveryOtherPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationDelivery", POD_OTHER);
                        STShipmentDetailPhotoItem deliveryOtherItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_other_pic"),
                                POD_OTHER,
                                shipmentPhoto,
                                false
                        );

                        data.add(deliveryOtherItem);
                    }
                }
            } else {
                // Pickup form for a stop: it mirrors the delivery block, using the pickup flags
                // and the "StopOperationPickup" key that proceedPhotoSetup writes when the stop
                // action is "Pickup".
                String title = "PICKUP";
                String description = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_hint");

                STShipmentDetailButtonItem pickupItem = new STShipmentDetailButtonItem(title, description);

                data.add(pickupItem);

                STShipmentCompanyConfig companyConfig = shipmentStop.getCompanyConfig();

                if (companyConfig != null) {
                    if (companyConfig.getPickupLoaderName() != null &&
                            companyConfig.getPickupLoaderName().equals("Y")) {

                        String loaderNameTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader_name");
                        if (loaderNameTitle == null || loaderNameTitle.equals("")) {
                            loaderNameTitle = "Loader Name";
                        }

                        STShipmentDetailInputItem pickupLoaderNameItem = new STShipmentDetailInputItem(
                                R.drawable.ic_loader,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader_name"),
                                loaderNameTitle.toLowerCase().substring(0, 1).toUpperCase() + loaderNameTitle.substring(1),
                                "",
                                "",
                                INPUT_LOADER,
                                true,
                                false
                        );

                        data.add(pickupLoaderNameItem);
                    }

                    if (companyConfig.getPickupQty() != null &&
                            companyConfig.getPickupQty().equals("Y")) {

                        String pickupQuantityTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_qty");
                        if (pickupQuantityTitle == null || pickupQuantityTitle.equals("")) {
                            pickupQuantityTitle = "Pickup Quantity";
                        }

                        STShipmentDetailInputItem pickupQuantityItem = new STShipmentDetailInputItem(
                                R.drawable.ic_input_qty,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_qty"),
                                pickupQuantityTitle.toLowerCase().substring(0, 1).toUpperCase() + pickupQuantityTitle.substring(1),
                                "",
                                shipmentInfo.getLoadType().toUpperCase(),
                                INPUT_QUANTITY,
                                true,
                                false
                        );

                        data.add(pickupQuantityItem);
                    }

                    if (companyConfig.getPickupDocumentPic() != null &&
                            companyConfig.getPickupDocumentPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationPickup", POD_DOCUMENT);
                        STShipmentDetailPhotoItem pickupDocumentItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_doc_pic"),
                                POD_DOCUMENT,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupDocumentItem);
                    }

                    if (companyConfig.getPickupCargoPic() != null &&
                            companyConfig.getPickupCargoPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationPickup", POD_CARGO);
                        STShipmentDetailPhotoItem pickupCargoItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_cargo_pic"),
                                POD_CARGO,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupCargoItem);
                    }

                    if (companyConfig.getPickupSealPic() != null &&
                            companyConfig.getPickupSealPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationPickup", POD_SEAL);
                        STShipmentDetailPhotoItem pickupSealItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_seal_pic"),
                                POD_SEAL,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupSealItem);


                    }

                    if (companyConfig.getPickupOtherPic() != null &&
                            companyConfig.getPickupOtherPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), "StopOperationPickup", POD_OTHER);
                        STShipmentDetailPhotoItem pickupOtherItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_other_pic"),
                                POD_OTHER,
                                shipmentPhoto,
                                false
                        );

                        data.add(pickupOtherItem);
                    }
                }
            }
        } else {
            // Shipment without a stop: status "Picked Up" means delivery is next; any other
            // status, for example "Created", builds the pickup form. The config comes from
            // shipmentInfo instead of a stop.
            if(shipmentInfo.getStatus().equals("Picked Up")) {
                String title = "DELIVERY";
                String description = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_hint");

                STShipmentDetailButtonItem deliveryItem = new STShipmentDetailButtonItem(title, description);

                data.add(deliveryItem);

                STShipmentCompanyConfig companyConfig = shipmentInfo.getCompanyConfig();

                if (companyConfig != null) {
                    if (companyConfig.getDeliveryPodName() != null &&
                            companyConfig.getDeliveryPodName().equals("Y")) {

                        String podNameTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_name");
                        if (podNameTitle == null || podNameTitle.equals("")) {
                            podNameTitle = "POD Name";
                        }

                        STShipmentDetailInputItem deliveryPodItem = new STShipmentDetailInputItem(
                                R.drawable.ic_loader,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_name"),
                                podNameTitle.toLowerCase().substring(0, 1).toUpperCase() + podNameTitle.substring(1),
                                "",
                                "",
                                INPUT_LOADER,
                                true,
                                false
                        );

                        data.add(deliveryPodItem);
                    }

                    if (companyConfig.getDeliveryQty() != null &&
                            companyConfig.getDeliveryQty().equals("Y")) {

                        String deliveryQuantityTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_qty");
                        if (deliveryQuantityTitle == null || deliveryQuantityTitle.equals("")) {
                            deliveryQuantityTitle = "Delivery Quantity";
                        }

                        STShipmentDetailInputItem deliveryQuantityItem = new STShipmentDetailInputItem(
                                R.drawable.ic_input_qty,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivery_qty"),
                                deliveryQuantityTitle.toLowerCase().substring(0, 1).toUpperCase() + deliveryQuantityTitle.substring(1),
                                "",
                                shipmentInfo.getLoadType().toUpperCase(),
                                INPUT_QUANTITY,
                                true,
                                false
                        );

                        data.add(deliveryQuantityItem);
                    }

                    if (companyConfig.getDeliveryDocumentPic() != null &&
                            companyConfig.getDeliveryDocumentPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_DOCUMENT);
                        STShipmentDetailPhotoItem deliveryDocumentItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_doc_pic"),
                                POD_DOCUMENT,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliveryDocumentItem);
                    }

                    if (companyConfig.getDeliveryCargoPic() != null &&
                            companyConfig.getDeliveryCargoPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_CARGO);
                        STShipmentDetailPhotoItem deliveryCargoItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_cargo_pic"),
                                POD_CARGO,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliveryCargoItem);
                    }

                    if (companyConfig.getDeliverySealPic() != null &&
                            companyConfig.getDeliverySealPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_SEAL);
                        STShipmentDetailPhotoItem deliverySealItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_seal_pic"),
                                POD_SEAL,
                                shipmentPhoto,
                                true
                        );

                        data.add(deliverySealItem);


                    }

                    if (companyConfig.getDeliveryOtherPic() != null &&
                            companyConfig.getDeliveryOtherPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_OTHER);
                        STShipmentDetailPhotoItem deliveryOtherItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_other_pic"),
                                POD_OTHER,
                                shipmentPhoto,
                                false
                        );

                        data.add(deliveryOtherItem);
                    }
                }
            } else {
                // Pickup form for a shipment without a stop. It takes the same fields as the stop
                // pickup branch, but its config comes from shipmentInfo and its photos are keyed
                // by status.
                String title = "PICKUP";
                String description = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_hint");

                STShipmentDetailButtonItem pickupItem = new STShipmentDetailButtonItem(title, description);

                data.add(pickupItem);

                STShipmentCompanyConfig companyConfig = shipmentInfo.getCompanyConfig();

                if (companyConfig != null) {
                    if (companyConfig.getPickupLoaderName() != null &&
                            companyConfig.getPickupLoaderName().equals("Y")) {

                        String loaderNameTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader_name");
                        if (loaderNameTitle == null || loaderNameTitle.equals("")) {
                            loaderNameTitle = "Loader Name";
                        }

                        STShipmentDetailInputItem pickupLoaderNameItem = new STShipmentDetailInputItem(
                                R.drawable.ic_loader,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader_name"),
                                loaderNameTitle.toLowerCase().substring(0, 1).toUpperCase() + loaderNameTitle.substring(1),
                                "",
                                "",
                                INPUT_LOADER,
                                true,
                                false
                        );

                        data.add(pickupLoaderNameItem);
                    }

                    if (companyConfig.getPickupQty() != null &&
                            companyConfig.getPickupQty().equals("Y")) {

                        String pickupQuantityTitle = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_qty");
                        if (pickupQuantityTitle == null || pickupQuantityTitle.equals("")) {
                            pickupQuantityTitle = "Pickup Quantity";
                        }

                        STShipmentDetailInputItem pickupQuantityItem = new STShipmentDetailInputItem(
                                R.drawable.ic_input_qty,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("pickup_qty"),
                                pickupQuantityTitle.toLowerCase().substring(0, 1).toUpperCase() + pickupQuantityTitle.substring(1),
                                "",
                                shipmentInfo.getLoadType().toUpperCase(),
                                INPUT_QUANTITY,
                                true,
                                false
                        );

                        data.add(pickupQuantityItem);
                    }

                    if (companyConfig.getPickupDocumentPic() != null &&
                            companyConfig.getPickupDocumentPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_DOCUMENT);
                        STShipmentDetailPhotoItem pickupDocumentItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_doc_pic"),
                                POD_DOCUMENT,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupDocumentItem);
                    }

                    if (companyConfig.getPickupCargoPic() != null &&
                            companyConfig.getPickupCargoPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_CARGO);
                        STShipmentDetailPhotoItem pickupCargoItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_cargo_pic"),
                                POD_CARGO,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupCargoItem);
                    }

                    if (companyConfig.getPickupSealPic() != null &&
                            companyConfig.getPickupSealPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_SEAL);
                        STShipmentDetailPhotoItem pickupSealItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_seal_pic"),
                                POD_SEAL,
                                shipmentPhoto,
                                true
                        );

                        data.add(pickupSealItem);


                    }

                    if (companyConfig.getPickupOtherPic() != null &&
                            companyConfig.getPickupOtherPic().equals("Y")) {
                        List<STShipmentDetailPhoto> shipmentPhoto =
                                STDatabaseHandler.getInstance(getApplicationContext()).getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_OTHER);
                        STShipmentDetailPhotoItem pickupOtherItem = new STShipmentDetailPhotoItem(
                                R.drawable.ic_camera,
                                R.drawable.ic_plus_circled,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_other_pic"),
                                POD_OTHER,
                                shipmentPhoto,
                                false
                        );

                        data.add(pickupOtherItem);
                    }
                }
            }
        }

        // One notify after the full rebuild. Rows are only recreated here, not after each add.
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks data in display order and stops at the first mandatory row left empty, showing a toast
     * for it. An input row fails when its value is null or ""; a photo row fails when its list is
     * null or empty. For example, an empty loader field shows the "please_enter" string, a space,
     * then the row hint in lower case. Button and other items are ignored, and a list with no
     * failing row returns true.
     */
    private boolean validateAllModels() {
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailInputItem) {
                STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) object;

                if(inputItem.isMandatory()) {
                    if(inputItem.getValue() == null || inputItem.getValue().equals("")) {
                        Toast.makeText(STShipmentOperationActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("please_enter") + " " + inputItem.getHint().toLowerCase(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            } else if(object instanceof STShipmentDetailPhotoItem) {
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;
                if(photoItem.isMandatory()) {
                    if(photoItem.getPhotos() == null || photoItem.getPhotos().size() == 0) {
                        Toast.makeText(STShipmentOperationActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("please") + " " + photoItem.getTitle().toLowerCase(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds the event payload from the current rows. The INPUT_LOADER value becomes the name and
     * the INPUT_QUANTITY value becomes the quantity. The event description comes from the shipment
     * status, and the time, coordinates and stop fields are added after. Both the online and
     * queued paths send this same object.
     */
    private STShipmentUpdateInfo createUpdateShipmentInfo() {
        STShipmentUpdateInfo updateInfo = new STShipmentUpdateInfo();

        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailInputItem) {
                STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) object;

                // A row whose inputType is neither tag contributes nothing. When a config turns a
                // field off, name or quantity is simply never set.
                if(inputItem.getInputType().equals(INPUT_LOADER)) {
                    updateInfo.setName(inputItem.getValue());
                } else if(inputItem.getInputType().equals(INPUT_QUANTITY)) {
                    updateInfo.setQty(inputItem.getValue());
                }
            }
        }

        // Example: status "Picked Up" gives "Delivered"; "Created", or any other status, gives
        // "Picked Up". The choice follows the shipment status even when a stop is present, and
        // updateShipmentLocal later uses this description to pick the block it updates.
        if(shipmentInfo.getStatus().equals("Picked Up")) {
            updateInfo.setEventDesc("Delivered");
        } else {
            updateInfo.setEventDesc("Picked Up");
        }

        updateInfo.setShipmentId(shipmentInfo.getId());

        // The date uses the yyyy-MM-dd'T'HH:mm:ss pattern in local time, followed by the offset
        // string from STUtils.getCurrentUtcOffsetString(), so the server gets the local time
        // together with its offset.
        String formattedDate = operationDateFormat.format(new Date());
        formattedDate = formattedDate + STUtils.getCurrentUtcOffsetString();

        updateInfo.setDate(formattedDate);

        if(latestLocation != null) {
            updateInfo.setLat(String.valueOf(latestLocation.getLatitude()));
            updateInfo.setLon(String.valueOf(latestLocation.getLongitude()));
        } else {
            updateInfo.setLat("NAN");
            updateInfo.setLon("NAN");
        }

        // Stop id, type and action are set only for a stop operation. A whole-shipment event
        // leaves them at whatever STShipmentUpdateInfo holds by default.
        if(shipmentStop != null) {
            updateInfo.setStopId(shipmentStop.getID());
            updateInfo.setStopType(shipmentStop.getStopType());
            updateInfo.setAction(shipmentStop.getAction());
        }

        return updateInfo;
    }

    private boolean isOnline() {
        // A network type of "0" means there is no connection
        return !"0".equals(STSystemUtils.getNetworkType(STShipmentOperationActivity.this));
    }

    private void updateShipmentLocal(STShipmentUpdateInfo info) {
        // The pickup or delivery block is chosen by the event just built.
        if(info.getEventDesc().equals("Picked Up")) {
            shipmentInfo.getPickup().setLoaderName(info.getName());
            shipmentInfo.getPickup().setActualPickupDt(info.getFormattedDate());
            shipmentInfo.getPickup().setActualPickupQty(info.getQty());
        } else {
            shipmentInfo.getDelivery().setPodName(info.getName());
            shipmentInfo.getDelivery().setActualDeliveryDt(info.getFormattedDate());
            shipmentInfo.getDelivery().setActualDeliveryQty(info.getQty());
        }

        // The updated stamp uses the local yyyy-MM-dd HH:mm:ss format, not the offset format sent
        // to the server.
        shipmentInfo.setUpdated(simpleDateFormat.format(new Date()));

        // shipmentInfo was unparceled from the Intent, so the edits above change only this
        // activity's copy until update writes it through the application context.
        shipmentInfo.update(getApplicationContext());
    }

    /**
     * Offline path. It builds the same payload as the online path and queues it through
     * STQueueHandler as queue info. It then applies the result to the local shipment so it reads
     * as done right away, and closes the screen. No server event id exists here, so photos are not
     * stamped or uploaded by this path.
     */
    private void addShipmentOperationToQueue() {
        STShipmentUpdateInfo info = createUpdateShipmentInfo();

        stateProgressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));

        STQueueHandler.getInstance().addToStQueue(getApplicationContext(), info.toQueueInfo(getApplicationContext()));

        updateShipmentLocal(info);

        progressLayout.setVisibility(View.GONE);
        onBackPressed();
    }

    /**
     * Online path. It shows state ONE and the loading overlay, then posts the event through
     * STNetworkHandler. The listener is set before updateShipment is called so the reply has
     * somewhere to go. Success hands off to updateAndUploadPhotoItem. A rejected response or a
     * transport failure shows a toast, hides the overlay and resets the slider so the user can
     * submit again.
     */
    private void uploadShipmentOperation() {
        stateProgressBar.setVisibility(View.VISIBLE);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);

        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));

        STNetworkHandler networkHandler = new STNetworkHandler(STShipmentOperationActivity.this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String result) {
                // The reply body is parsed with Gson into STShipmentUpdateResponse. Its event id
                // is what links the POD photos to this event in updateAndUploadPhotoItem.
                STShipmentUpdateResponse updateResponse = new Gson().fromJson(result, STShipmentUpdateResponse.class);

                if(updateResponse.isSuccess()) {
                    progressLayout.setVisibility(View.GONE);

                    updateAndUploadPhotoItem(updateResponse);

                    // State TWO is set after updateAndUploadPhotoItem returns. Upload progress
                    // then moves to the STPodUploadHandler callbacks, which set state THREE when
                    // they finish.
                    stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                } else {
                    Toast.makeText(STShipmentOperationActivity.this, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                    ((SlideToActView) findViewById(R.id.slide_to_act_button)).resetSlider();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(STShipmentOperationActivity.this, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.GONE);
                ((SlideToActView) findViewById(R.id.slide_to_act_button)).resetSlider();
            }
        });

        STShipmentUpdateInfo info = createUpdateShipmentInfo();

        networkHandler.updateShipment(info);
    }

    private void uploadPod(final STShipmentDetailPhoto podPhoto) {
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(String.format("Uploading POD %s", podPhoto.getPodType()));

        STNetworkHandler networkHandler = new STNetworkHandler(STShipmentOperationActivity.this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String result) {
                STPodUploadResponse updateResponse = new Gson().fromJson(result, STPodUploadResponse.class);

                if(updateResponse.isSuccess()) {
                    Toast.makeText(STShipmentOperationActivity.this, "Upload " + podPhoto.getPodType() + " success", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: IKT-upload " + podPhoto.getPath() + " success");
                    podPhoto.setStatus("UPLOADED");
                    podPhoto.update(getApplicationContext());

                    progressLayout.setVisibility(View.GONE);

                } else {
                    Toast.makeText(STShipmentOperationActivity.this, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: IKT-upload " + podPhoto.getPodType() + " failed");
                    podPhoto.setStatus("CREATED");
                    podPhoto.update(getApplicationContext());
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(STShipmentOperationActivity.this, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure: IKT-upload " + podPhoto.getPodType() + " failed");
                podPhoto.setStatus("CREATED");
                podPhoto.update(getApplicationContext());
                progressLayout.setVisibility(View.GONE);
            }
        });

        networkHandler.uploadPod(podPhoto);
    }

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

    private static class ShipmentItemHolder {
        TextView titleLabel;
        TextView subtitleLabel;
        TextView statusIcon;

    }

    /**
     * Renders the mixed data list by checking each object's runtime type: photo items, input
     * items, button items, a ShipmentDetailItem type, and plain String titles. The recycled view
     * argument is never reused; each call inflates a fresh row. Stored input values and the
     * focused flag are therefore what keep text and cursor through a rebuild.
     */
    private class ShipmentListAdapter extends BaseAdapter {

        private Context mContext;
        private List<Object> mObjectList;
        private int mResource;

        ShipmentListAdapter(Context context, int layoutResource, List<Object> objectList) {
            mContext = context;
            mObjectList = objectList;
            mResource = layoutResource;
        }

        @Override
        public int getCount() {


            // A null list counts as empty, so the ListView shows no rows instead of failing.
            if(mObjectList != null) {
                return mObjectList.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(mObjectList != null) {
                return mObjectList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids. They are stable only until data is rebuilt or a row is
            // inserted before another.
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {

            Object object = mObjectList.get(position);

            if(object instanceof  ShipmentDetailItem) {
                ShipmentDetailItem shipmentItem = (ShipmentDetailItem) object;

                View rowView;
                ShipmentItemHolder shipmentItemHolder;

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(mResource, parent, false);

                shipmentItemHolder = new ShipmentItemHolder();
                shipmentItemHolder.statusIcon = rowView.findViewById(R.id.icon_label);

                shipmentItemHolder.titleLabel = rowView.findViewById(R.id.title_label);
                shipmentItemHolder.subtitleLabel = rowView.findViewById(R.id.subtitle_label);

                Date currentDate = new Date();

                String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentDate);

                shipmentItemHolder.titleLabel.setText(shipmentItem.getTitle());
                shipmentItemHolder.subtitleLabel.setText(shipmentItem.getSubtitle());

                shipmentItemHolder.statusIcon.setBackground(STUtils.changeDrawableColor(getApplicationContext(), shipmentItem.getImageId(), R.color.colorAccent));

                return rowView;
            }  else if(object instanceof STShipmentDetailPhotoItem) {
                final STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;

                View rowView;

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.shipment_detail_add_photo_item, parent, false);

                TextView descriptionLabel = rowView.findViewById(R.id.description_label);
                descriptionLabel.setText(photoItem.getTitle());

                // Tapping the label or the plus icon first records this row's POD type in the
                // activity field. The sheet then reports back to the activity's
                // onOtherButtonClick, and the result path uses that field to find the row to add
                // to.
                descriptionLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        podType = photoItem.getPodType();

                        ActionSheet.createBuilder(STShipmentOperationActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("cancel_text").toUpperCase())
                                .setOtherButtonTitles(
                                        STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("take_from_camera_text").toUpperCase(),
                                        STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("select_from_gallery_text").toUpperCase()
                                )
                                .setCancelableOnTouchOutside(true).setListener(STShipmentOperationActivity.this).show();
                    }
                });

                ImageView addImageView = rowView.findViewById(R.id.plus_icon);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        podType = photoItem.getPodType();
                        ActionSheet.createBuilder(STShipmentOperationActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("cancel_text").toUpperCase())
                                .setOtherButtonTitles(
                                        STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("take_from_camera_text").toUpperCase(),
                                        STLanguageHandler.getInstance(STShipmentOperationActivity.this).getStringValue("select_from_gallery_text").toUpperCase()
                                )
                                .setCancelableOnTouchOutside(true).setListener(STShipmentOperationActivity.this).show();
                    }
                });

                ImageView iconLabel = rowView.findViewById(R.id.icon_image_view);

                iconLabel.setBackground(STUtils.changeDrawableColor(getApplicationContext(), photoItem.getIconResource(), R.color.colorAccent));

                LinearLayout photoContainerLayout = rowView.findViewById(R.id.photo_container_layout);
                final LinearLayout photoLayout = rowView.findViewById(R.id.photo_layout);

                Log.d(TAG, "getView: IKT-item podType num photos: " + photoItem.getPodType() + ", " + photoItem.getPhotos().size());

                if(photoItem.getPhotos() != null && photoItem.getPhotos().size() != 0) {
                    photoContainerLayout.setVisibility(View.VISIBLE);

                    int i = 0;
                    // Each stored photo is inflated into this row's photoLayout as a thumbnail
                    // with a title and a delete button. Index i counts photos so a tap can open
                    // the viewer at the right one.
                    for (final STShipmentDetailPhoto photo: photoItem.getPhotos()) {
                        View photoRowView;

                        photoRowView = inflater.inflate(R.layout.shipment_detail_photos_item, parent, false);
                        ImageView documentImageView = photoRowView.findViewById(R.id.pod_image_view);
                        TextView documentTitleLabel = photoRowView.findViewById(R.id.pod_title_label);
                        ImageView deleteImageButton = photoRowView.findViewById(R.id.delete_image_button);

                        documentTitleLabel.setText(photo.getTitle());

                        Log.d(TAG, "getView: IKT-about to load photo path: " + photo.getPath());

                        // Picasso loads the thumbnail straight from the local file path and crops
                        // it with STCircleTransform.
                        Picasso.with(getApplicationContext())
                                .load(new File(photo.getPath()))
                                .transform(new STCircleTransform())
                                .into(documentImageView);
                        photoLayout.addView(photoRowView);

                        // The loop counter changes each pass, so its value is copied into a final
                        // local the click listener can capture.
                        final int finalI = i;

                        documentImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The viewer gets the whole photo item plus the tapped index, so
                                // it can page through every photo of this category.
                                Intent intent = new Intent(STShipmentOperationActivity.this, STImageViewerActivity.class);
                                intent.putExtra("extra_shipment_photo", photoItem);
                                intent.putExtra("position", finalI);
                                startActivity(intent);
                                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                            }
                        });

                        deleteImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passes this row's POD type rather than the activity's podType
                                // field. Deleting from one row therefore works even after a
                                // different row was tapped last.
                                deletePhoto(photoItem.getPodType(), photo);
                            }
                        });

                        i++;
                    }
                } else {
                    photoContainerLayout.setVisibility(View.GONE);
                }

                return rowView;
            } else if(object instanceof STShipmentDetailInputItem) {
                final STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) object;

                View rowView;

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.shipment_detail_input_item, parent, false);

                TextView titleLabel = rowView.findViewById(R.id.title_label);
                titleLabel.setText(inputItem.getTitle());

                final EditText inputField = rowView.findViewById(R.id.input_field);
                inputField.setHint(inputItem.getHint());
                inputField.setEnabled(true);
                // Restores the value already held in the model. This runs before the text watcher
                // is attached, so restoring the text does not call updateInputItem again.
                if(inputItem.getValue()!= null) {
                    inputField.setText(inputItem.getValue());
                }
                TextView unitLabel = rowView.findViewById(R.id.unit_label);
                final ImageView iconLabel = rowView.findViewById(R.id.icon_image_view);

                iconLabel.setBackground(STUtils.changeDrawableColor(getApplicationContext(), inputItem.getIconResource(), R.color.colorAccent));

                // Quantity rows carry the load type as their unit and show it beside the field.
                // Rows with an empty unit, such as the loader or POD name, hide the label and
                // switch the input type to sentence capitalisation.
                if(inputItem.getUnit() != null && !inputItem.getUnit().equals("")) {
                    unitLabel.setText(inputItem.getUnit());
                    unitLabel.setVisibility(View.VISIBLE);
                } else {
                    unitLabel.setText("");
                    unitLabel.setVisibility(View.GONE);
                    inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }

                // IME action DONE also pushes the value. Returning false lets the keyboard's
                // default DONE handling continue.
                inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            updateInputItem(inputItem.getInputType(), inputField.getText().toString());
                        }
                        return false;
                    }
                });

                // Each edit is written to the model at once, so validateAllModels and
                // createUpdateShipmentInfo read the current text without waiting for DONE. An
                // empty field stores "", which validation treats the same as missing.
                inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int before, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if(editable.length() > 0) {
                            updateInputItem(inputItem.getInputType(), editable.toString());
                        } else {
                            updateInputItem(inputItem.getInputType(), "");
                        }
                    }
                });

                // updateInputItem marks the row last edited as focused. Because rows are rebuilt
                // on every notify, this puts the cursor back in that field.
                if(inputItem.isFocused()) {
                    inputField.requestFocus();
                }

                return rowView;
            } else if (object instanceof STShipmentDetailButtonItem) {
                STShipmentDetailButtonItem buttonItem = (STShipmentDetailButtonItem) object;

                View rowView;

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.shipment_detail_button_item, parent, false);

                TextView pickupDescriptionLabel = rowView.findViewById(R.id.description_label);
                pickupDescriptionLabel.setText(buttonItem.getDescription());

                Button pickupButton = rowView.findViewById(R.id.submit_button);
                pickupButton.setText(buttonItem.getButtonText());
                pickupButton.setEnabled(true);
                // The button's clicks go to the activity's onClick, which dispatches on view id.
                pickupButton.setOnClickListener(STShipmentOperationActivity.this);

                return rowView;
            }  else {
                // Any object not matched by the checks above must be a String, which is shown as a
                // title row. Any other type would fail this cast.
                String itemMessage = (String) object;

                View rowView;

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.shipment_detail_title_item, parent, false);
                TextView titleLabel = rowView.findViewById(R.id.title_label);
                titleLabel.setText(itemMessage);

                return rowView;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the toolbar back button, which goes through onBackPressed for the exit
        // animation, and the message button, which offers sending a chat message or an event.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.message_button:
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(STLanguageHandler.getInstance(this).getStringValue("cancel_text").toUpperCase())
                        .setOtherButtonTitles(
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("send_message"),
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("send_event"))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first title, "send_message", and index 1 is "send_event",
                        // in the order given to setOtherButtonTitles. Cancel does not come through
                        // this callback.
                        if(index == 0) {
                            openSendMessageScreen();
                        } else if(index == 1) {
                            openSendEventScreen();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void openSendMessageScreen() {
        ArrayList<User> userList = new ArrayList<>();
        // The chat dialog is built locally. The shipment id serves as the dialog id and the
        // shipment number as its name, with the current user as its only member.
        userList.add(new User(STUserInfo.getUserDetails(getApplicationContext()).get_id(), STUserInfo.getUserName(getApplicationContext()), "", true));
        Dialog chatDialog = new Dialog(shipmentInfo.getId(), shipmentInfo.getShipmentNbr(), "", userList, null, 0);

        Intent intent = new Intent(this, STChatMessageActivity.class);
        intent.putExtra("from_shipment", true);
        intent.putExtra("extra_chat_dialog", chatDialog);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void openSendEventScreen() {
        // The event screen receives the same shipmentInfo this activity was started with.
        Intent intent = new Intent(this, STShipmentEventActivity.class);
        intent.putExtra("extra_shipment_info", shipmentInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The sheet from a photo row offers the camera at index 0 and the gallery at index 1. The
        // camera route checks the per-category photo limit; the gallery route goes straight to the
        // storage permission check.
        if(index == 0) {
            openCameraActivity();
        } else if(index == 1) {
            checkStoragePermissionForGallery();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // the colour to show, and older versions keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryT90));
        }
    }

    @Override
    public void onLocationUpdated(Location location) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Object object = data.get(position);

        Log.d(TAG, "onItemClick: IKT-item is instance of: " + object.getClass().getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request asks for a single permission, so only grantResults[0] is checked. An empty
        // result array, which Android delivers when the request is interrupted, counts as denied.
        if (requestCode == MY_CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                openCamera();
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MY_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                openGallery();
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled capture or pick adds nothing, though podFile
        // keeps the path openCamera set. Inside this method, data is the result Intent and hides
        // the list field of the same name.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                // podFile was set by openCamera before the capture intent was launched; if the
                // activity was recreated while the camera app ran, it is restored from the saved
                // instance state in onCreate.
                if(podFile != null) {
                    podFileMap.put(podType, podFile);
                    Log.d(TAG, "onActivityResult: IKT-podFile.getAbsolutePath(): " + podFile.getAbsolutePath());
                    String fileName = getFilename();

                    STImageCompressor compressor = new STImageCompressor(STShipmentOperationActivity.this);
                    // Writes a compressed copy to a new file from getFilename: requested size 1280
                    // by 1024, JPEG quality 80. The compressed path, not the raw capture, becomes
                    // the photo's stored path.
                    compressor.setOutFileName(fileName)
                            .setReqWidth(1280)
                            .setReqHeight(1024)
                            .setQuality(80)
                            .setFormat(Bitmap.CompressFormat.JPEG)
                            .compressFile(podFile.getAbsolutePath());

                    setupPhotoItem(fileName);
                }
            } else if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
                Uri path = data.getData();

                if (path != null) {
                    // The picked content URI is turned into a file path, then passed through
                    // STImageOptionUtils.upfilepath. The path of the Uri it returns becomes
                    // podFile, and compression then follows the same steps as the camera branch.
                    // If either step yields null, no photo is added.
                    String filePath = STImageOptionUtils.getRealPathFromURI(path, getApplicationContext());

                    Uri iuri = STImageOptionUtils.upfilepath(filePath, getApplicationContext(), false, "profile_picture");

                    if (iuri != null) {
                        String url = iuri.getPath();
                        podFile = new File(url);
                        String fileName = getFilename();

                        STImageCompressor compressor = new STImageCompressor(STShipmentOperationActivity.this);
                        compressor.setOutFileName(fileName)
                                .setReqWidth(1280)
                                .setReqHeight(1024)
                                .setQuality(80)
                                .setFormat(Bitmap.CompressFormat.JPEG)
                                .compressFile(podFile.getAbsolutePath());

                        setupPhotoItem(fileName);
                    }
                }
            }
        }
    }

    /**
     * Builds a unique target name from the millisecond clock. For example, a reading of 5000123
     * gives extStringDir + "5000123.jpg". It creates the directory first when it is missing, so
     * the compressor can write into it.
     */
    public String getFilename() {
        File file = new File(extStringDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Runs once the server accepts the event. It stamps every photo in every photo row with the
     * event id, a proof URL and a fresh update time, and writes each record back. It then starts
     * STPodUploadHandler, which picks up the photos from there.
     */
    private void updateAndUploadPhotoItem(STShipmentUpdateResponse updateResponse) {
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;

                // Proof URL = API base + "/eventlogs/proof/" + event id + "/" + the photo's
                // category. With event id 42 and category "PICKUP_CARGO", the tail is
                // "/eventlogs/proof/42/PICKUP_CARGO".
                String eventUrl = STApi.getSensorAppApiBaseUrl(getApplicationContext()) + "/eventlogs/proof/" + updateResponse.getEventId() + "/";

                // A photo row with a null list is skipped. Rows from setupShipmentOperation start
                // with the database result, and proceedPhotoSetup replaces a null list on first
                // add.
                if(photoItem.getPhotos() != null) {
                    for (int j = 0; j < photoItem.getPhotos().size(); j++) {
                        STShipmentDetailPhoto photo = photoItem.getPhotos().get(j);
                        photo.setUrl(eventUrl + photo.getCategory());
                        photo.setEventId(updateResponse.getEventId());
                        photo.setUpdatedDate(simpleDateFormat.format(new Date()));

                        photo.update(getApplicationContext());
                    }
                }
            } else {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }

        adapter.notifyDataSetChanged();

        startUploadingPod();
    }

    private void startUploadingPod() {

        // The handler is built from shipmentInfo and started with the application context. Its
        // callbacks drive the overlay text, remove each uploaded record, report failures, and on
        // finish move to state THREE and close the screen.
        STPodUploadHandler handler = new STPodUploadHandler(shipmentInfo);
        handler.setListener(new STPodUploadHandler.STPodUploadHandlerListener() {
            @Override
            public void onUploadStarted(STShipmentDetailPhoto photo) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLabel.setText(String.format("Uploading POD %s", photo.getPodType()));
            }

            @Override
            public void onUploadSuccess(STShipmentDetailPhoto photo) {

                // A photo that uploads is removed from local storage, so a later visit to this
                // screen does not reload or resend it.
                photo.remove(getApplicationContext());
            }

            @Override
            public void onUploadFailed(STShipmentDetailPhoto photo, String errorMessage) {
                Toast.makeText(STShipmentOperationActivity.this, "Sorry, but we have problem", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure: IKT-upload " + photo.getPodType() + " failed");
                // A failure hides the overlay but leaves the record in storage. Screen completion
                // still waits for onUploadFinished.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onUploadFinished() {
                stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                progressLayout.setVisibility(View.GONE);

                // When isDMO is true the reward screen is started, and this activity then finishes
                // underneath it through onBackPressed.
                if(STSystemUtils.isDMO(getApplicationContext())) {
                    Intent intent = new Intent(STShipmentOperationActivity.this, STRewardInfoActivity.class);
                    intent.putExtra("extra_reward_info", rewardInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }

                onBackPressed();
            }
        });

        handler.startPodUpload(getApplicationContext());
    }

    /**
     * Only Document photos go through STDocumentRecognizer. A photo it accepts is added like any
     * other. A rejected one is not added; a dialog explains why, and its OK button deletes the
     * compressed file. The other categories skip the check.
     */
    private void setupPhotoItem(final String fileName) {
        if(podType.equals(POD_DOCUMENT)) {
            STDocumentRecognizer recognizer = new STDocumentRecognizer.Builder()
                    .withContext(this)
                    .imagePath(fileName)
                    .build();

            if(recognizer.isDocument()) {
                proceedPhotoSetup(fileName);
            } else {
                new LovelyStandardDialog(this)
                        .setTopColorRes(R.color.danger)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(this).getStringValue("document_photo"))
                        .setMessage(STLanguageHandler.getInstance(this).getStringValue("document_photo_message"))
                        .setPositiveButton(STLanguageHandler.getInstance(this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "setupPhotoItem: IKT-the photo is not document, try to delete the file...");
                                File file = new File(fileName);
                                // Only the compressed copy is deleted here. The raw capture at
                                // podFile stays in the photo directory.
                                boolean deleted = file.delete();
                                if(deleted) {
                                    Log.d(TAG, "setupPhotoItem: IKT-file " + fileName + " deleted...");
                                } else {
                                    Log.d(TAG, "setupPhotoItem: IKT-fail to delete " + fileName);
                                }
                            }
                        })
                        .show();
            }
        } else {
            proceedPhotoSetup(fileName);
        }
    }

    /**
     * Adds the new photo to the first photo row whose POD type equals podType, and stores it with
     * status "CREATED". Its event key is "StopOperationPickup" or "StopOperationDelivery" for a
     * stop, chosen by whether the action equals "Pickup", or the shipment status when there is no
     * stop; setupShipmentOperation reloads by that same key. If no row matches, the list is left
     * as it was.
     */
    private void proceedPhotoSetup(String fileName) {
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "setupPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;

                Log.d(TAG, "setupPhotoItem: IKT-podType: " + podType);

                if(photoItem.getPodType().equals(podType)) {
                    Log.d(TAG, "setupPhotoItem: IKT-getPodType equals to podType");

                    // Every new photo starts with the generic "/shipment/upload" URL.
                    // updateAndUploadPhotoItem replaces it with the event proof URL once an event
                    // id exists.
                    String uploadUrl = STApi.getSensorAppApiBaseUrl(getApplicationContext()) + "/shipment/upload";

                    if(photoItem.getPhotos() != null) {
                        if(shipmentStop != null) {
                            // Within these branches the local named data is the new photo and
                            // hides the list field. The break right after adding means the loop
                            // never reads the list field again.
                            STShipmentDetailPhoto data = new STShipmentDetailPhoto(
                                    shipmentInfo.getId(),
                                    uploadUrl,
                                    fileName,
                                    shipmentStop.getAction().equals("Pickup") ? "StopOperationPickup" : "StopOperationDelivery",
                                    podType,
                                    "CREATED",
                                    podType,
                                    podType,
                                    simpleDateFormat.format(new Date()),
                                    "",
                                    "",
                                    getPodCategory()
                            );

                            photoItem.getPhotos().add(data);
                            data.store(getApplicationContext());
                        } else {
                            STShipmentDetailPhoto data = new STShipmentDetailPhoto(
                                    shipmentInfo.getId(),
                                    uploadUrl,
                                    fileName,
                                    shipmentInfo.getStatus(),
                                    podType,
                                    "CREATED",
                                    podType,
                                    podType,
                                    simpleDateFormat.format(new Date()),
                                    "",
                                    "",
                                    getPodCategory()
                            );

                            photoItem.getPhotos().add(data);
                            data.store(getApplicationContext());
                        }

                    } else {
                        // A row whose list is null gets a new one-element list, so the next photo
                        // for this row takes the add branch above.
                        if(shipmentStop != null) {
                            List<STShipmentDetailPhoto> photoList = new ArrayList<>();
                            STShipmentDetailPhoto data = new STShipmentDetailPhoto(
                                    shipmentInfo.getId(),
                                    uploadUrl,
                                    fileName,
                                    shipmentStop.getAction().equals("Pickup") ? "StopOperationPickup" : "StopOperationDelivery",
                                    podType,
                                    "CREATED",
                                    podType,
                                    podType,
                                    simpleDateFormat.format(new Date()),
                                    "",
                                    "",
                                    getPodCategory()
                            );

                            photoList.add(data);
                            photoItem.setPhotos(photoList);
                            data.store(getApplicationContext());
                        } else {
                            List<STShipmentDetailPhoto> photoList = new ArrayList<>();
                            STShipmentDetailPhoto data = new STShipmentDetailPhoto(
                                    shipmentInfo.getId(),
                                    uploadUrl,
                                    fileName,
                                    shipmentInfo.getStatus(),
                                    podType,
                                    "CREATED",
                                    podType,
                                    podType,
                                    simpleDateFormat.format(new Date()),
                                    "",
                                    "",
                                    getPodCategory()
                            );

                            photoList.add(data);
                            photoItem.setPhotos(photoList);
                            data.store(getApplicationContext());
                        }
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

    // Category is pickup or delivery by the stop action, or, without a stop, by whether the shipment is still "Created"
    private String getPodCategory() {
        // Example: podType "Cargo" with a stop whose action is "Delivery" gives "DELIVERY_CARGO".
        // "Seal" with no stop and status "Created" gives "PICKUP_SEAL", and any other status gives
        // "DELIVERY_SEAL". An unknown podType ignores the stop and decides only by status, giving
        // an _OTHER category.
        switch (podType) {
            case POD_DOCUMENT:
                if(shipmentStop != null) {
                    if(shipmentStop.getAction().equals("Pickup")) {
                        return "PICKUP_DOCUMENT";
                    } else {
                        return "DELIVERY_DOCUMENT";
                    }
                } else {
                    if(shipmentInfo.getStatus().equals("Created")) {
                        return "PICKUP_DOCUMENT";
                    } else {
                        return "DELIVERY_DOCUMENT";
                    }
                }
            case POD_CARGO:
                if(shipmentStop != null) {
                    if(shipmentStop.getAction().equals("Pickup")) {
                        return "PICKUP_CARGO";
                    } else {
                        return "DELIVERY_CARGO";
                    }
                } else {
                    if(shipmentInfo.getStatus().equals("Created")) {
                        return "PICKUP_CARGO";
                    } else {
                        return "DELIVERY_CARGO";
                    }
                }
            case POD_SEAL:
                if(shipmentStop != null) {
                    if(shipmentStop.getAction().equals("Pickup")) {
                        return "PICKUP_SEAL";
                    } else {
                        return "DELIVERY_SEAL";
                    }
                } else {
                    if(shipmentInfo.getStatus().equals("Created")) {
                        return "PICKUP_SEAL";
                    } else {
                        return "DELIVERY_SEAL";
                    }
                }
            case POD_OTHER:
                if(shipmentStop != null) {
                    if(shipmentStop.getAction().equals("Pickup")) {
                        return "PICKUP_OTHER";
                    } else {
                        return "DELIVERY_OTHER";
                    }
                } else {
                    if(shipmentInfo.getStatus().equals("Created")) {
                        return "PICKUP_OTHER";
                    } else {
                        return "DELIVERY_OTHER";
                    }
                }
            default:
                if(shipmentInfo.getStatus().equals("Created")) {
                    return "PICKUP_OTHER";
                } else {
                    return "DELIVERY_OTHER";
                }
        }
    }

    private int getMaxPodAllowed() {
        // Document allows 3 photos. Cargo, Seal, Other and any unrecognised type allow 5.
        switch (podType) {
            case POD_DOCUMENT:
                return MAX_POD_DOCUMENT;
            case POD_CARGO:
                return MAX_POD_CARGO;
            case POD_SEAL:
                return MAX_POD_SEAL;
            case POD_OTHER:
            default:
                return MAX_POD_OTHER;
        }
    }

    private int getNumOfPod() {
        // Returns the size of the first photo row matching podType. It returns 0 when that row's
        // list is null or when no row of that type is on the form.
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailPhotoItem) {
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;

                if(photoItem.getPodType().equals(podType)) {
                    return photoItem.getPhotos() != null ? photoItem.getPhotos().size() : 0;
                }
            }
        }

        return 0;
    }

    /**
     * The gallery path asks for storage access only. When Android wants a rationale shown, a toast
     * is displayed before the request.
     */
    private void checkStoragePermissionForGallery() {
        // When already granted, the gallery opens at once. Otherwise the answer arrives in
        // onRequestPermissionsResult under MY_STORAGE_PERMISSION_REQUEST_CODE, which opens the
        // gallery if the user allows it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("IKT-storage permission granted");
            openGallery();
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void openGallery() {
        // Opens the system image picker on external media. The chosen content URI comes back in
        // onActivityResult under SELECT_IMAGE_ACTIVITY_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void openCameraActivity() {
        // The limit check uses equality. For example, with two Document photos, 2 ≠ 3 and the
        // camera opens; after the third, 3 = 3 and the toast shows podType and the limit through
        // the "max_allowed_photo" format string.
        if(getNumOfPod() == getMaxPodAllowed()) {
            Toast.makeText(STShipmentOperationActivity.this, String.format(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_allowed_photo"), podType, getMaxPodAllowed()), Toast.LENGTH_SHORT).show();
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

            Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);

            // A rationale case shows the toast before asking again; the camera opens from
            // onRequestPermissionsResult once the user grants access.
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "IKT-camera permission granted");
                openCamera();
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Log.d(TAG, "IKT-camera permission NOT granted");
                Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("camera_access_needed"), Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_REQUEST_CODE);
            } else {
                Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture file is named from the clock in whole seconds. For example, 5000123 ms gives
        // "5000.jpg". This differs from the millisecond names getFilename gives the compressed
        // copies.
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        File file = new File(extStringDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String filename = timeStamp + ".jpg";

        // podFile is assigned before the camera launches so onActivityResult, or
        // onSaveInstanceState if the activity is stopped meanwhile, knows where the image was
        // written.
        podFile = new File(file, filename);

        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(STShipmentOperationActivity.this,
                    "com.fenvitix.sensor.fms.provider", podFile);
        } else {
            fileUri = Uri.fromFile(podFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The podType parameter hides the field of the same name. Matching uses the parameter, the
     * type of the row whose delete button was pressed, while the log line reads the field. The
     * photo is taken out of the first matching row's list and removed from local storage, and the
     * notify rebuilds the rows without it.
     */
    private void deletePhoto(final String podType, STShipmentDetailPhoto photo) {
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "deletePhoto: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) object;

                Log.d(TAG, "deletePhoto: IKT-podType: " + this.podType);

                if(photoItem.getPodType().equals(podType)) {
                    Log.d(TAG, "deletePhoto: IKT-getPodType equals to podType");
                    if(photoItem.getPhotos() != null) {
                        photoItem.getPhotos().remove(photo);
                        photo.remove(getApplicationContext());
                    }

                    break;
                } else {
                    Log.d(TAG, "deletePhoto: IKT-getPodType NOT equals to podType");
                }
            } else {
                Log.d(TAG, "deletePhoto: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the value into every input row with this inputType, at most one as
     * setupShipmentOperation builds the form. It marks that row focused and clears the flag on the
     * others. It calls no notify, so typing does not rebuild rows; the flag takes effect only the
     * next time getView runs.
     */
    private void updateInputItem(String inputType, String value) {
        for (int i  = 0; i < data.size(); i ++) {
            Object object = data.get(i);
            if(object instanceof STShipmentDetailInputItem) {
                Log.d(TAG, "updateInputItem: IKT-item is instance of STShipmentDetailInputItem");
                STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) object;

                Log.d(TAG, "updateInputItem: IKT-inputType: " + inputType);

                if(inputItem.getInputType().equals(inputType)) {
                    Log.d(TAG, "updateInputItem: IKT-getInputType equals to inputType");
                    inputItem.setValue(value);
                    inputItem.setFocused(true);
                } else {
                    Log.d(TAG, "updateInputItem: IKT-getPodType NOT equals to podType");
                    inputItem.setFocused(false);
                }
            } else {
                Log.d(TAG, "updateInputItem: IKT-item is NOT instance of STShipmentDetailInputItem");
            }
        }
    }

    private List<String> getPhotoPath(STShipmentDetailPhotoItem photoItem) {
        List<String> pathList = new ArrayList<>();

        for (STShipmentDetailPhoto photo: photoItem.getPhotos()) {
            pathList.add(photo.getPath());
        }

        return pathList;
    }
}

/*
 * Runs the screen where a driver records an event against one shipment and attaches event photos
 * before submitting it. `onCreate` builds four list rows into the shared `data` list: a hint
 * button, an event picker, a description field and a photo section. It also fetches the catalogue
 * of selectable events from the server. Picking an event in `STShipmentEventOptionActivity`,
 * typing a description and capturing or choosing photos all write into `shipmentEventEntity`, the
 * row models and the local database. Sliding the submit control validates those rows, then either
 * sends the event or queues it when offline. A successful send tags every stored photo with the
 * returned event id and hands them to `STPodUploadHandler`. `podType` and `podFile` carry the
 * pending photo request across the camera or gallery round trip, so they are saved in the instance
 * state.
 */
package com.fenvitix.sensor;

import android.Manifest;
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
import com.ncorti.slidetoact.SlideToActView;
import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.data.model.User;
import com.fenvitix.sensor.helper.STCircleTransform;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.model.shipment.STPodUploadResponse;
import com.fenvitix.sensor.model.shipment.STShipmentDetailButtonItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailInputItem;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhotoItem;
import com.fenvitix.sensor.model.shipment.STShipmentEventDescItem;
import com.fenvitix.sensor.model.shipment.STShipmentEventEntity;
import com.fenvitix.sensor.model.shipment.STShipmentEventInfo;
import com.fenvitix.sensor.model.shipment.STShipmentEventSelectItem;
import com.fenvitix.sensor.model.shipment.STShipmentEventWrapper;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own listener in four roles. It handles clicks for the back and message
 * buttons and for each row's submit button, list item clicks, and the camera/gallery action sheet.
 * The location callback is empty, so `latestLocation` only ever holds the value passed in the
 * starting intent.
 */
public class STShipmentEventActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        STSensorService.STLocationListener,
        AdapterView.OnItemClickListener,
        ActionSheet.ActionSheetListener {

    private static final String TAG = "STShipmentEventActivity";

    private ListView listView;
    /**
     * Holds heterogeneous row models: button, event select, description and photo items, with a
     * String used as a fallback header. The adapter keeps this same list reference, so changing it
     * and then calling `notifyDataSetChanged` redraws the list. Every helper finds its row by
     * scanning with `instanceof`.
     */
    private List<Object> data = new ArrayList<>();
    /**
     * Taken from the `extra_last_location` intent extra and may be null if the caller did not
     * supply it.
     */
    private Location latestLocation;
    private STShipmentInfo shipmentInfo;
    /**
     * Request codes for the camera and storage runtime permission prompts, matched in
     * `onRequestPermissionsResult`.
     */
    private static final int MY_CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int MY_STORAGE_PERMISSION_REQUEST_CODE = 200;
    private ShipmentListAdapter adapter;
    private RelativeLayout progressLayout;
    private TextView progressLabel;
    private STRewardInfo rewardInfo;
    /**
     * Accumulates what gets submitted. `onCreate` sets the tag. The event picker result sets the
     * event id, shipment id, description and comments. Typing in the description row overwrites
     * the comments, and the slide callback stamps the date just before sending or queueing.
     */
    private STShipmentEventEntity shipmentEventEntity;
    /**
     * Keys compared against `STShipmentDetailInputItem.getInputType()` to tell the loader-name row
     * from the quantity row.
     */
    private static final String INPUT_QUANTITY = "Quantity";
    private static final String INPUT_LOADER = "Loader";
    /**
     * The photo section the user is currently adding to. A tap on a photo row sets it before the
     * action sheet opens, and the camera or gallery result, `getPodCategory`, `getMaxPodAllowed`
     * and `getNumOfPod` read it afterwards.
     */
    private String podType = "Document";
    /**
     * The file the camera app is told to write into. It is set in `openCamera` and read back in
     * `onActivityResult`, so it is written to and restored from the saved instance state.
     */
    private File podFile;
    private HashMap<String, File> podFileMap = new HashMap<>();
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 2034;
    /**
     * Directory on external storage that receives both raw captures and compressed copies.
     * `getFilename` and `openCamera` create it on demand.
     */
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/photo/";
    /**
     * `simpleDateFormat` stamps local database records. `operationDateFormat` produces a local
     * time with a 'T' separator and no zone, and `STUtils.getCurrentUtcOffsetString()` is appended
     * to it wherever a server date is built.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat operationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Per-type photo limits that `getMaxPodAllowed` returns. Document allows 3 and the other types
     * allow 5.
     */
    public static final int MAX_POD_DOCUMENT = 3;
    public static final int MAX_POD_CARGO = 5;
    public static final int MAX_POD_SEAL = 5;
    public static final int MAX_POD_DRIVER_OTHER = 5;
    /**
     * Pod type keys that must match the `getPodType()` values of the photo rows. Note that
     * `POD_DRIVER_OTHER` is the string "Event", which is the type of the only photo row this
     * screen builds.
     */
    public static final String POD_DOCUMENT = "Document";
    public static final String POD_CARGO = "Cargo";
    public static final String POD_SEAL = "Seal";
    public static final String POD_DRIVER_OTHER = "Event";
    /**
     * Filled by `fetchShipmentEvent` and passed whole to the event option screen. An empty wrapper
     * makes a tap on the event row do nothing.
     */
    private STShipmentEventWrapper shipmentEventWrapper;
    /**
     * Request code used both to launch the event option screen and to recognise its result.
     */
    private static final int SELECT_SHIPMENT_EVENT_REQUEST_CODE = 3034;

    /**
     * The order matters here. The pending photo state is restored before anything else, then the
     * intent extras are read. `extra_shipment_info` must be present because its status is
     * dereferenced at once. The list is built only after the adapter exists, since
     * `setupShipmentEvent` notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_event);
        // A non-null bundle means the activity is being recreated, for example after the camera
        // app ran. The camera result needs the same `podFile` and `podType` that were set before
        // launch.
        if (savedInstanceState != null) {
            String savedPodFile = savedInstanceState.getString("extra_pod_file");
            if (savedPodFile != null) {
                podFile = new File(savedPodFile);
            }
            // Keeps the current default ("Document") if the key was never saved.
            podType = savedInstanceState.getString("extra_pod_type", podType);
        }
        // set the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // change status bar color..
        changeStatusBarColor();
        // do some configuration before using this layout.
        this.rewardInfo = getIntent().getParcelableExtra("extra_reward_info");
        this.latestLocation = getIntent().getParcelableExtra("extra_last_location");
        this.shipmentInfo = getIntent().getParcelableExtra("extra_shipment_info");
        this.shipmentEventEntity = new STShipmentEventEntity();
        // The tag is the opposite step of the current status. A shipment in "Picked Up" gets
        // "Delivered", and any other status, such as "Created", gets "Picked Up".
        this.shipmentEventEntity.setTag(shipmentInfo.getStatus().equals("Picked Up") ? "Delivered" : "Picked Up");
        this.shipmentEventWrapper = new STShipmentEventWrapper();
        TextView shipmentTitle = (TextView) findViewById(R.id.shipment_title);
        shipmentTitle.setText(shipmentInfo.getShipmentNbr());
        this.progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        this.progressLabel = (TextView) findViewById(R.id.status_label);
        // Hidden here, but `fetchShipmentEvent`, called a few lines later, shows it again until
        // the server responds.
        this.progressLayout.setVisibility(View.GONE);
        SlideToActView slideToActView = (SlideToActView) findViewById(R.id.slide_to_act_button);
        slideToActView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("slide_to_submit"));
        slideToActView.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView view) {
                // Validation stops at the first missing field and shows its toast. Only a fully
                // valid form goes on to be dated and sent or queued.
                if (validateAllModels()) {
                    // reset shipment event entity date..
                    shipmentEventEntity.setDate(operationDateFormat.format(new Date()) + STUtils.getCurrentUtcOffsetString());
                    // `isOnline` only inspects the network type. An online submission waits for
                    // the server reply, while an offline one is queued and the screen closes
                    // immediately.
                    if (isOnline()) {
                        // online..
                        uploadShipmentEvent();
                    } else {
                        // add to que..
                        addShipmentEventToQueue();
                    }
                } else {
                    // The slider stays at its end position after a slide, so it must be reset or
                    // the user could not try again after fixing the form.
                    view.resetSlider();
                }
            }
        });
        // set the list view.
        this.listView = (ListView) findViewById(R.id.operation_list_view);
        // The adapter gets the same `data` list object, so later edits to `data` need no separate
        // hand-off.
        this.adapter = new ShipmentListAdapter(getApplicationContext(), R.layout.shipment_detail_list_item, data);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        // Both calls rely on the adapter set above. The list appears at once, and the event
        // catalogue arrives asynchronously afterwards.
        setupShipmentEvent();
        fetchShipmentEvent();
        // set the button
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        Button messageButton = (Button) findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves only the pending photo request. Everything else is rebuilt from the intent, the
     * database or the network in `onCreate`.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (podFile != null) {
            outState.putString("extra_pod_file", podFile.getAbsolutePath());
        }
        outState.putString("extra_pod_type", podType);
    }

    /**
     * Every exit path goes through here, including after queueing and after uploads, so every exit
     * plays the same slide-right transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Both status branches build the same four rows in the same order: button, event select,
     * description, and a `POD_DRIVER_OTHER` photo row. That row's photos are loaded from the
     * database by shipment id, current status and type, so photos stored earlier for this shipment
     * step reappear.
     */
    private void setupShipmentEvent() {
        // Clearing first means a repeated call replaces the rows rather than appending duplicates.
        data.clear();
        if (shipmentInfo.getStatus().equals("Picked Up")) {
            // add the button item.
            STShipmentDetailButtonItem item =
                    new STShipmentDetailButtonItem("DELIVERY",
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event_submission_hint"));
            data.add(item);
            STShipmentEventSelectItem eventItem =
                    new STShipmentEventSelectItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event_text"),
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_event"),
                            R.drawable.ic_event);
            data.add(eventItem);
            STShipmentEventDescItem descriptionItem =
                    new STShipmentEventDescItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("description_text"),
                            "", R.drawable.ic_event_desc);
            data.add(descriptionItem);
            // The lookup uses the current status as part of the key. Photos saved while the
            // shipment had a different status do not show up here.
            List<STShipmentDetailPhoto> driverEventPhotos = STDatabaseHandler.getInstance(getApplicationContext())
                    .getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_DRIVER_OTHER);
            STShipmentDetailPhotoItem podOtherItem = new STShipmentDetailPhotoItem(R.drawable.ic_camera,
                    R.drawable.ic_plus_circled,
                    STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_event_photo"),
                    POD_DRIVER_OTHER, driverEventPhotos, false);
            data.add(podOtherItem);
        } else {
            // add the button item
            STShipmentDetailButtonItem item =
                    new STShipmentDetailButtonItem("DELIVERY", STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event_submission_hint"));
            data.add(item);
            STShipmentEventSelectItem eventItem =
                    new STShipmentEventSelectItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event_text"),
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_event"),
                            R.drawable.ic_event);
            data.add(eventItem);
            STShipmentEventDescItem descriptionItem =
                    new STShipmentEventDescItem(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("description_text"), "", R.drawable.ic_event_desc);
            data.add(descriptionItem);
            List<STShipmentDetailPhoto> driverEventPhotos = STDatabaseHandler.getInstance(getApplicationContext())
                    .getShipmentPodByType(shipmentInfo.getId(), shipmentInfo.getStatus(), POD_DRIVER_OTHER);
            STShipmentDetailPhotoItem podOtherItem = new STShipmentDetailPhotoItem(R.drawable.ic_camera,
                    R.drawable.ic_plus_circled,
                    STLanguageHandler.getInstance(getApplicationContext()).getStringValue("add_event_photo"),
                    POD_DRIVER_OTHER, driverEventPhotos, false);
            data.add(podOtherItem);
        }
        // Needed because `data` was changed in place and the adapter shares that list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the rows in list order and breaks at the first failure, so only one toast appears per
     * attempt. The select and description checks read `shipmentEventEntity`, not the row values.
     * For example, with an event chosen but the description field cleared, the select check
     * passes, the description check finds empty comments, and the method shows the
     * "enter_event_description" toast and returns false.
     */
    private boolean validateAllModels() {
        boolean allValid = true;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentEventSelectItem) {
                if (shipmentEventEntity.getEventDesc() == null || shipmentEventEntity.getEventDesc().equals("")) {
                    // -- there is no event name.
                    Toast.makeText(this,
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_event_name"),
                            Toast.LENGTH_SHORT).show();
                    allValid = false;
                    break;
                }
            } else if (data.get(i) instanceof STShipmentEventDescItem) {
                if (shipmentEventEntity.getComments() == null || shipmentEventEntity.getComments().equals("")) {
                    // -- there is no description.
                    Toast.makeText(this,
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_event_description"),
                            Toast.LENGTH_SHORT).show();
                    allValid = false;
                    break;
                }
            } else if (data.get(i) instanceof STShipmentDetailPhotoItem) {
                STShipmentDetailPhotoItem photoItem = (STShipmentDetailPhotoItem) data.get(i);
                // Photo rows are checked only when `isMandatory()` is true. A non-mandatory row
                // with zero photos passes.
                if (photoItem.isMandatory()) {
                    // check if any photos.
                    if (photoItem.getPhotos() == null || photoItem.getPhotos().size() == 0) {
                        // no photos.
                        Toast.makeText(this,
                                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("please") + " " + photoItem.getTitle().toLowerCase(),
                                Toast.LENGTH_SHORT).show();
                        allValid = false;
                        break;
                    }
                }
            }
        }
        return allValid;
    }

    private STShipmentUpdateInfo createUpdateShipmentInfo() {
        STShipmentUpdateInfo updateShipmentInfo = new STShipmentUpdateInfo();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailInputItem) {
                STShipmentDetailInputItem item = (STShipmentDetailInputItem) data.get(i);
                if (item.getInputType().equals(INPUT_LOADER)) {
                    updateShipmentInfo.setName(item.getValue());
                } else if (item.getInputType().equals(INPUT_QUANTITY)) {
                    updateShipmentInfo.setQty(item.getValue());
                }
            }
        }
        // set event description.
        if (this.shipmentInfo.getStatus().equals("Picked Up")) {
            updateShipmentInfo.setEventDesc("Delivered");
        } else {
            updateShipmentInfo.setEventDesc("Picked Up");
        }
        // set shipment id.
        updateShipmentInfo.setShipmentId(this.shipmentInfo.getId());
        // set the latest date
        updateShipmentInfo.setDate(operationDateFormat.format(new Date()) + STUtils.getCurrentUtcOffsetString());
        // set the latest location.
        if (this.latestLocation != null) {
            // update location.
            updateShipmentInfo.setLat(String.valueOf(latestLocation.getLatitude()));
            updateShipmentInfo.setLon(String.valueOf(latestLocation.getLongitude()));
        } else {
            // update location.
            updateShipmentInfo.setLat("NAN");
            updateShipmentInfo.setLon("NAN");
        }
        return updateShipmentInfo;
    }

    /**
     * Returns false only when `STSystemUtils.getNetworkType` returns exactly "0". Any other type
     * string counts as online.
     */
    private boolean isOnline() {
        String connectionType = STSystemUtils.getNetworkType(this);
        return !"0".equals(connectionType);
    }

    private void updateShipmentLocal(STShipmentUpdateInfo updateShipmentInfo) {
        if (updateShipmentInfo.getEventDesc().equals("Picked Up")) {
            this.shipmentInfo.getPickup().setLoaderName(updateShipmentInfo.getName());
            this.shipmentInfo.getPickup().setActualPickupDt(updateShipmentInfo.getFormattedDate());
            this.shipmentInfo.getPickup().setActualPickupQty(updateShipmentInfo.getQty());
        } else {
            this.shipmentInfo.getDelivery().setPodName(updateShipmentInfo.getName());
            this.shipmentInfo.getDelivery().setActualDeliveryDt(updateShipmentInfo.getFormattedDate());
            this.shipmentInfo.getDelivery().setActualDeliveryQty(updateShipmentInfo.getQty());
        }
        this.shipmentInfo.setUpdated(simpleDateFormat.format(new Date()));
        // update shipment in database
        this.shipmentInfo.update(getApplicationContext());
    }

    /**
     * Runs synchronously on the caller's thread, so the progress layout is shown and hidden within
     * the same call. The entity is converted with `toQueueInfo` and handed to `STQueueHandler`.
     * This path does not touch the photo rows; they stay as `proceedPhotoSetup` stored them.
     */
    private void addShipmentEventToQueue() {
        // set visibility of progress layout to visible.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));
        STQueueHandler.getInstance().addToStQueue(getApplicationContext(), shipmentEventEntity.toQueueInfo(getApplicationContext()));
        // set visibility of progress layout to gone.
        this.progressLayout.setVisibility(View.GONE);
        onBackPressed();
    }

    /**
     * Sends `shipmentEventEntity` asynchronously. A reply with `isSuccess()` true continues to the
     * photo step using the event id the server returned. An unsuccessful reply or a network
     * failure shows a toast, hides the progress and resets the slider so the user can submit
     * again.
     */
    private void uploadShipmentEvent() {
        // set visibility of progress layout to visible.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(@NonNull String response) {
                Gson gson = new Gson();
                STShipmentUpdateResponse shipmentUpdateResponse = gson.fromJson(response, STShipmentUpdateResponse.class);
                if (shipmentUpdateResponse.isSuccess()) {
                    // set visibility of progress layout to gone.
                    progressLayout.setVisibility(View.GONE);
                    // update and upload POD items.
                    updateAndUploadPhotoItem(shipmentUpdateResponse);
                } else {
                    Toast.makeText(STShipmentEventActivity.this,
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                            Toast.LENGTH_SHORT).show();
                    // set visibility of progress layout to gone.
                    progressLayout.setVisibility(View.GONE);
                    ((SlideToActView) findViewById(R.id.slide_to_act_button)).resetSlider();
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(STShipmentEventActivity.this,
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
                // set visibility of progress layout to gone.
                progressLayout.setVisibility(View.GONE);
                ((SlideToActView) findViewById(R.id.slide_to_act_button)).resetSlider();
            }
        });
        networkHandler.sendShipmentEvent(this.shipmentEventEntity);
    }

    private void uploadPod(final STShipmentDetailPhoto detailPhoto) {
        // set visibility of progress layout to visible.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressLabel.setText(String.format("Uploading POD %s", detailPhoto.getPodType()));
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(@NonNull String response) {
                Gson gson = new Gson();
                STPodUploadResponse uploadResponse = gson.fromJson(response, STPodUploadResponse.class);
                if (uploadResponse.isSuccess()) {
                    Toast.makeText(STShipmentEventActivity.this,
                            "Upload " + detailPhoto.getPodType() + " success",
                            Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: IKT-upload " + detailPhoto.getPath() + " success");
                    // update status to uploaded
                    detailPhoto.setStatus("UPLOADED");
                    detailPhoto.update(getApplicationContext());
                    // set visibility of progress layout to gone.
                    progressLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(STShipmentEventActivity.this,
                            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                            Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: IKT-upload " + detailPhoto.getPodType() + " failed");
                    // update status to created.
                    detailPhoto.setStatus("CREATED");
                    detailPhoto.update(getApplicationContext());
                    // set visibility of progress layout to gone.
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String response) {
                Toast.makeText(STShipmentEventActivity.this,
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure: IKT-upload " + detailPhoto.getPodType() + " failed");
                // update status to created.
                detailPhoto.setStatus("CREATED");
                detailPhoto.update(getApplicationContext());
                // set visibility of progress layout to gone.
                progressLayout.setVisibility(View.GONE);
            }
        });
        networkHandler.uploadPod(detailPhoto);
    }

    /**
     * Status bar colouring exists only from Lollipop (API 21). `FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS`
     * must be set for `setStatusBarColor` to take effect.
     */
    private void changeStatusBarColor() {
        // do some customization
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }
    }

    /**
     * Expects a JSON array. Each element is parsed with Gson into `STShipmentEventInfo` and
     * appended to the wrapper's list. The list is appended to, not replaced. On a `JSONException`
     * it keeps whatever elements were added before the bad one, and on failure it stays empty.
     */
    private void fetchShipmentEvent() {
        this.progressLayout.setVisibility(View.VISIBLE);
        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(@NonNull String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        STShipmentEventInfo shipmentEventInfo = gson.fromJson(jsonArray.get(i).toString(), STShipmentEventInfo.class);
                        shipmentEventWrapper.getShipmentEvents().add(shipmentEventInfo);
                    }
                    progressLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        networkHandler.fetchDriverEvent();
    }

    /**
     * Handles the back and message buttons. Clicks from a row's submit button also arrive here,
     * but its id matches neither case, so nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.message_button:
                // The chat channel uses the shipment id as its id and the shipment number as its
                // name. Its only member is the current user, built from `STUserInfo`.
                ArrayList<User> users = new ArrayList<>();
                // add the current user.
                users.add(new User(STUserInfo.getUserDetails(getApplicationContext()).get_id(), STUserInfo.getUserName(getApplicationContext()), "", true));
                Dialog chatChannel = new Dialog(shipmentInfo.getId(), shipmentInfo.getShipmentNbr(), "", users, null, 0);
                Intent messageIntent = new Intent(STShipmentEventActivity.this, STChatMessageActivity.class);
                messageIntent.putExtra("from_shipment", true);
                messageIntent.putExtra("extra_chat_dialog", chatChannel);
                startActivity(messageIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Only the event select row reacts. It opens the option screen once the catalogue has at least
     * one entry, and the choice comes back through `onActivityResult` with
     * `SELECT_SHIPMENT_EVENT_REQUEST_CODE`.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = data.get(position);
        Log.d(TAG, "onItemClick: IKT-item is instance of: " + obj.getClass().getName());
        if (obj instanceof STShipmentEventSelectItem) {
            Log.d(TAG, "onItemClick: IKT-will open even selection option..");
            if (shipmentEventWrapper.getShipmentEvents().size() > 0) {
                Intent optionIntent = new Intent(this, STShipmentEventOptionActivity.class);
                optionIntent.putExtra("option_dialog", "option_select_event_name");
                optionIntent.putExtra("shipment_event_wrapper", shipmentEventWrapper);
                startActivityForResult(optionIntent, SELECT_SHIPMENT_EVENT_REQUEST_CODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Each request asks for a single permission, so only `grantResults[0]` is checked. A grant
     * resumes the action that triggered the request: the camera for the camera code and the
     * gallery for the storage code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // opens the camera activity.
                openCamera();
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MY_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // opens the gallery.
                openGallery();
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only `RESULT_OK` is handled, so a cancelled camera or picker adds nothing. The photo
     * branches compress to a new file named by `getFilename` with a 1280x1024 target, JPEG quality
     * 80. The compressed path, not the original, is what `setupPhotoItem` records.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                // `podFile` was set by `openCamera` or restored in `onCreate`. If it is null, the
                // captured image cannot be located, so the result is ignored.
                if (podFile != null) {
                    podFileMap.put(podType, podFile);
                    Log.d(TAG, "onActivityResult: IKT-podFile.getAbsolutePath(): " + podFile.getAbsolutePath());
                    String fileName = getFilename();
                    STImageCompressor compressor = new STImageCompressor(this);
                    compressor.setOutFileName(fileName)
                            .setReqWidth(1280)
                            .setReqHeight(1024)
                            .setQuality(80)
                            .setFormat(Bitmap.CompressFormat.JPEG)
                            .compressFile(podFile.getAbsolutePath());
                    setupPhotoItem(fileName);
                }
            } else if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
                // get the file from data
                Uri selectedImage = intent.getData();
                if (null != selectedImage) {
                    // `STImageOptionUtils` turns the picked content URI into a file path and then
                    // into a URI. The path of that URI becomes `podFile`, the source for
                    // compression.
                    String realPath = STImageOptionUtils.getRealPathFromURI(selectedImage, getApplicationContext());
                    Uri uri = STImageOptionUtils.upfilepath(realPath, getApplicationContext(), false, "profile_picture");
                    if (null != uri) {
                        String filePath = uri.getPath();
                        this.podFile = new File(filePath);
                        String fileName = getFilename();
                        STImageCompressor compressor = new STImageCompressor(this);
                        compressor.setOutFileName(fileName)
                                .setReqWidth(1280)
                                .setReqHeight(1024)
                                .setQuality(80)
                                .setFormat(Bitmap.CompressFormat.JPEG)
                                .compressFile(podFile.getAbsolutePath());
                        setupPhotoItem(fileName);
                    }
                }
            } else if (requestCode == SELECT_SHIPMENT_EVENT_REQUEST_CODE) {
                // Copies the chosen event into both the rows and the entity. The event name fills
                // the select row and `eventDesc`. The event's description pre-fills the
                // description row and `comments`, which the user can then edit.
                STShipmentEventInfo eventResult = intent.getParcelableExtra("dialog_intent_result");
                this.shipmentEventEntity.setEventId(eventResult.getID());
                this.shipmentEventEntity.setShipmentId(shipmentInfo.getId());
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof STShipmentEventSelectItem) {
                        ((STShipmentEventSelectItem) data.get(i)).setValue(eventResult.getName());
                        this.shipmentEventEntity.setEventDesc(eventResult.getName());
                    }
                    if (data.get(i) instanceof STShipmentEventDescItem) {
                        ((STShipmentEventDescItem) data.get(i)).setValue(eventResult.getDesc());
                        this.shipmentEventEntity.setComments(eventResult.getDesc());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a path in `extStringDir` named by the current time in milliseconds, for example
     * "<millis>.jpg". The directory is created first if missing. Two calls within the same
     * millisecond would return the same name.
     */
    public String getFilename() {
        File file = new File(extStringDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * For each photo in every photo row, sets the upload URL to the API base + "/eventlogs/proof/"
     * + eventId + "/" + the photo's category, plus the event id and an updated date, and persists
     * it. A `DRIVER_OTHER` photo for event 42 gets ".../eventlogs/proof/42/DRIVER_OTHER". The
     * records are updated before `startUploadingPod` runs so the upload starts only after they
     * carry the event's URL.
     */
    private void updateAndUploadPhotoItem(STShipmentUpdateResponse shipmentUpdateResponse) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem podItem = (STShipmentDetailPhotoItem) data.get(i);
                String url = STApi.getSensorAppApiBaseUrl(getApplicationContext()) + "/eventlogs/proof/" +
                        shipmentUpdateResponse.getEventId() + "/";
                if (podItem.getPhotos() != null) {
                    for (int j = 0; j < podItem.getPhotos().size(); j++) {
                        STShipmentDetailPhoto detailPhoto = podItem.getPhotos().get(j);
                        detailPhoto.setUrl(url + detailPhoto.getCategory());
                        detailPhoto.setEventId(shipmentUpdateResponse.getEventId());
                        detailPhoto.setUpdatedDate(simpleDateFormat.format(new Date()));
                        detailPhoto.update(getApplicationContext());
                    }
                }
            } else {
                Log.d(TAG, "updateAndUploadPhotoItem: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }
        // notify adapter that data changed.
        adapter.notifyDataSetChanged();
        // finally upload pod file.
        startUploadingPod();
    }

    /**
     * Runs the uploads for this shipment through `STPodUploadHandler`. Each start updates the
     * progress label and each failure shows a toast. When all uploads finish, the handler
     * optionally opens the reward screen and then closes this activity.
     */
    private void startUploadingPod() {
        STPodUploadHandler podUploadHandler = new STPodUploadHandler(this.shipmentInfo);
        podUploadHandler.setListener(new STPodUploadHandler.STPodUploadHandlerListener() {
            @Override
            public void onUploadStarted(STShipmentDetailPhoto detailPhoto) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLabel.setText(String.format("Uploading POD %s", detailPhoto.getPodType()));
            }

            @Override
            public void onUploadSuccess(STShipmentDetailPhoto detailPhoto) {
            }

            @Override
            public void onUploadFailed(STShipmentDetailPhoto detailPhoto, String errorMessage) {
                Toast.makeText(STShipmentEventActivity.this,
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onFailure: IKT-upload " + detailPhoto.getPodType() + " failed");
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onUploadFinished() {
                progressLayout.setVisibility(View.GONE);
                // The reward screen opens only when `STSystemUtils.isDMO` returns true. The
                // activity finishes either way.
                if (STSystemUtils.isDMO(getApplicationContext())) {
                    Intent rewardIntent = new Intent(STShipmentEventActivity.this, STRewardInfoActivity.class);
                    rewardIntent.putExtra("extra_reward_info", rewardInfo);
                    startActivity(rewardIntent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
                // finish current activity
                onBackPressed();
            }
        });
        podUploadHandler.startPodUpload(getApplicationContext());
    }

    /**
     * Only Document photos go through `STDocumentRecognizer`. Other types, including this screen's
     * "Event" row, are added directly. A photo rejected as not a document is never added. The
     * dialog deletes the compressed file when OK is pressed, and any other dismissal leaves the
     * file in place.
     */
    private void setupPhotoItem(String fileName) {
        if (podType.equals(POD_DOCUMENT)) {
            STDocumentRecognizer recognizer = new STDocumentRecognizer.Builder()
                    .withContext(this)
                    .imagePath(fileName)
                    .build();
            if (recognizer.isDocument()) {
                // it is document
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
                                // delete the photo..
                                File photoFile = new File(fileName);
                                if (photoFile.delete()) {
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
     * Adds the photo to the first photo row whose type equals `podType` and then stops. Each new
     * record uses the upload URL "/shipment/upload", status "CREATED", the compressed file path
     * and `getPodCategory()`, and is stored in the database. If no row matches, nothing is added
     * but the adapter is still notified.
     */
    private void proceedPhotoSetup(String fileName) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "setupPhotoItem: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem podItem = (STShipmentDetailPhotoItem) data.get(i);
                Log.d(TAG, "setupPhotoItem: IKT-podType: " + podType);
                if (podItem.getPodType().equals(podType)) {
                    Log.d(TAG, "setupPhotoItem: IKT-getPodType equals to podType");
                    String url = STApi.getSensorAppApiBaseUrl(getApplicationContext()) + "/shipment/upload";
                    if (podItem.getPhotos() != null) {
                        STShipmentDetailPhoto detailPhoto = new STShipmentDetailPhoto(
                                shipmentInfo.getId(), url, fileName, shipmentInfo.getStatus(),
                                podType, "CREATED", podType, podType,
                                simpleDateFormat.format(new Date()), "", "",
                                getPodCategory());
                        podItem.getPhotos().add(detailPhoto);
                        detailPhoto.store(getApplicationContext());
                    } else {
                        List<STShipmentDetailPhoto> detailPhotos = new ArrayList<>();
                        STShipmentDetailPhoto detailPhoto = new STShipmentDetailPhoto(
                                shipmentInfo.getId(), url, fileName, shipmentInfo.getStatus(),
                                podType, "CREATED", podType, podType,
                                simpleDateFormat.format(new Date()), "", "",
                                getPodCategory());
                        detailPhotos.add(detailPhoto);
                        podItem.setPhotos(detailPhotos);
                        detailPhoto.store(getApplicationContext());
                    }
                    break;
                } else {
                    Log.d(TAG, "setupPhotoItem: IKT-getPodType NOT equals to podType");
                }
            } else {
                Log.d(TAG, "setupPhotoItem: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }
        // notify the data changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps `podType` plus shipment status to a category. A "Created" status gives PICKUP_*, and
     * any other status gives DELIVERY_*. For example, Cargo with status "Picked Up" gives
     * "DELIVERY_CARGO". "Event" and any unknown type give "DRIVER_OTHER".
     */
    private String getPodCategory() {
        switch (this.podType) {
            case POD_DOCUMENT:
                if (shipmentInfo.getStatus().equals("Created")) {
                    return "PICKUP_DOCUMENT";
                } else {
                    return "DELIVERY_DOCUMENT";
                }
            case POD_CARGO:
                if (shipmentInfo.getStatus().equals("Created")) {
                    return "PICKUP_CARGO";
                } else {
                    return "DELIVERY_CARGO";
                }
            case POD_SEAL:
                if (shipmentInfo.getStatus().equals("Created")) {
                    return "PICKUP_SEAL";
                } else {
                    return "DELIVERY_SEAL";
                }
            case POD_DRIVER_OTHER:
                return "DRIVER_OTHER";
            default:
                return "DRIVER_OTHER";
        }
    }

    /**
     * Document allows 3 and every other type, including unknown ones, allows 5.
     */
    private int getMaxPodAllowed() {
        switch (this.podType) {
            case POD_DOCUMENT:
                return MAX_POD_DOCUMENT;
            case POD_CARGO:
                return MAX_POD_CARGO;
            case POD_SEAL:
                return MAX_POD_SEAL;
            case POD_DRIVER_OTHER:
                return MAX_POD_DRIVER_OTHER;
            default:
                return MAX_POD_DRIVER_OTHER;
        }
    }

    /**
     * Counts the photos in the first row matching `podType`. It returns 0 when no row matches or
     * that row's photo list is null.
     */
    private int getNumOfPod() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailPhotoItem) {
                STShipmentDetailPhotoItem podItem = (STShipmentDetailPhotoItem) data.get(i);
                if (podItem.getPodType().equals(this.podType)) {
                    return podItem.getPhotos() != null ? podItem.getPhotos().size() : 0;
                }
            }
        }
        return 0;
    }

    /**
     * Opens the gallery at once when write-storage access is already granted. Otherwise it
     * requests it, first showing a toast if the system says a rationale is due. Both request
     * branches use the same code, and `onRequestPermissionsResult` opens the gallery on a grant.
     */
    private void checkStoragePermissionForGallery() {
        // check for storage permission.
        int galleryPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (galleryPermission == PackageManager.PERMISSION_GRANTED) {
            // print to logs.
            System.out.println("IKT-storage permission granted");
            /*
            * open the gallery.
             */
            openGallery();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getApplicationContext(),
                        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("storage_access_needed_toast"),
                        Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Picks from external images. The chosen item comes back in `onActivityResult` under
     * `SELECT_IMAGE_ACTIVITY_REQUEST_CODE`.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Blocks a new capture only when the count equals the limit. For example, a Document row
     * already holding 3 photos shows the "max_allowed_photo" text formatted with "Document" and 3.
     * Below the limit it checks camera permission and either opens the camera or requests the
     * permission.
     */
    private void openCameraActivity() {
        if (getNumOfPod() == getMaxPodAllowed()) {
            Toast.makeText(this,
                    String.format(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_allowed_photo"),
                            podType,
                            getMaxPodAllowed()),
                    Toast.LENGTH_SHORT).show();
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "IKT-camera permission granted");
                openCamera();
            } else {
                // should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // show an explanation to the user
                    Log.d(TAG, "IKT-camera permission NOT granted");
                    Toast.makeText(this, STLanguageHandler.getInstance(this).getStringValue("camera_access_needed"), Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                    // request to use camera.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String preFixImage = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        File file = new File(extStringDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String strPic = preFixImage + ".jpg";
        this.podFile = new File(file, strPic);
        Uri fileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(podFile);
        } else {
            fileUri = FileProvider.getUriForFile(this, "com.fenvitix.sensor.fms.provider", podFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // start activity camera capture.
        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Removes the given photo object from the first row whose type matches the `podType` argument,
     * which shadows the field. It then deletes the record through `detailPhoto.remove`.
     * `List.remove` matches by `equals`, so it relies on the same instance, or an equal one, still
     * being in the row.
     */
    private void deletePhoto(String podType, STShipmentDetailPhoto detailPhoto) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailPhotoItem) {
                Log.d(TAG, "deletePhoto: IKT-item is instance of STShipmentDetailPhotoItem");
                STShipmentDetailPhotoItem podItem = (STShipmentDetailPhotoItem) data.get(i);
                Log.d(TAG, "deletePhoto: IKT-podType: " + this.podType);
                if (podItem.getPodType().equals(podType)) {
                    Log.d(TAG, "deletePhoto: IKT-getPodType equals to podType");
                    if (podItem.getPhotos() != null) {
                        podItem.getPhotos().remove(detailPhoto);
                        // delete from database.
                        detailPhoto.remove(getApplicationContext());
                    }
                    break;
                } else {
                    Log.d(TAG, "deletePhoto: IKT-getPodType NOT equals to podType");
                }
            } else {
                Log.d(TAG, "deletePhoto: IKT-item is NOT instance of STShipmentDetailPhotoItem");
            }
        }
        // notify the data changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the value on the matching input row and marks only that row focused. Because the
     * adapter rebuilds every row on notify, the focus flag lets `getView` return focus to the
     * field the user was typing in.
     */
    private void updateInputItem(String inputType, String inputValue) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof STShipmentDetailInputItem) {
                Log.d(TAG, "updateInputItem: IKT-item is instance of STShipmentDetailInputItem");
                STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) data.get(i);
                Log.d(TAG, "updateInputItem: IKT-inputType: " + inputType);
                if (inputItem.getInputType().equals(inputType)) {
                    Log.d(TAG, "updateInputItem: IKT-getInputType equals to inputType");
                    inputItem.setValue(inputValue);
                    inputItem.setFocused(true);
                } else {
                    Log.d(TAG, "updateInputItem: IKT-getPodType NOT equals to podType");
                    inputItem.setFocused(false);
                }
            } else {
                Log.d(TAG, "updateInputItem: IKT-item is NOT instance of STShipmentDetailInputItem");
            }
        }
        // notify the data changed.
        adapter.notifyDataSetChanged();
    }

    private List<String> getPhotoPath(STShipmentDetailPhotoItem photoItem) {
        List<String> photoPaths = new ArrayList<>();
        for (STShipmentDetailPhoto detailPhoto : photoItem.getPhotos()) {
            photoPaths.add(detailPhoto.getPath());
        }
        return photoPaths;
    }

    /*
    * ----- action sheet listener --
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            // 0 = from camera
            openCameraActivity();
        } else if (index == 1) {
            // 1 = from gallery
            checkStoragePermissionForGallery();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onLocationUpdated(Location location) {
    }

    /**
     * Used only inside the `ShipmentDetailItem` branch of `getView`. A new holder is created on
     * every call and is not attached to the view.
     */
    private static class ShipmentItemHolder {
        TextView statusIcon;
        TextView titleLabel;
        TextView subtitleLabel;
    }

    /**
     * Picks a layout per row by `instanceof`. It inflates a fresh view on every `getView` call and
     * never reuses `convertView`, so each `notifyDataSetChanged` rebuilds all rows. That is why
     * all entered state lives in the models and the focus flag.
     */
    private class ShipmentListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Object> mObjectList;
        private int mResource;

        ShipmentListAdapter(Context context, int resource, List<Object> objects) {
            mContext = context;
            mObjectList = objects;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (mObjectList != null) ? mObjectList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mObjectList != null) ? mObjectList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions and change when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = mObjectList.get(position);
            if (obj instanceof ShipmentDetailItem) {
                // this object is instance of ShipmentDetailItem.
                final ShipmentDetailItem detailItem = (ShipmentDetailItem) obj;
                View itemLayout = getLayoutInflater().inflate(mResource, parent, false);
                ShipmentItemHolder shipmentItemHolder = new ShipmentItemHolder();
                shipmentItemHolder.statusIcon = (TextView) itemLayout.findViewById(R.id.icon_label);
                shipmentItemHolder.titleLabel = (TextView) itemLayout.findViewById(R.id.title_label);
                shipmentItemHolder.subtitleLabel = (TextView) itemLayout.findViewById(R.id.subtitle_label);
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sdf.format(now);
                // initialize the value.
                shipmentItemHolder.titleLabel.setText(detailItem.getTitle());
                shipmentItemHolder.subtitleLabel.setText(detailItem.getSubtitle());
                shipmentItemHolder.statusIcon.setBackground(STUtils.changeDrawableColor(getApplicationContext(),
                        detailItem.getImageId(), R.color.colorAccent));
                return itemLayout;
            } else if (obj instanceof STShipmentDetailPhotoItem) {
                final STShipmentDetailPhotoItem podItem = (STShipmentDetailPhotoItem) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_detail_add_photo_item, parent, false);
                // set the view.
                TextView podTitle = (TextView) itemLayout.findViewById(R.id.description_label);
                podTitle.setText(podItem.getTitle());
                podTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        podType = podItem.getPodType();
                        ActionSheet.createBuilder(STShipmentEventActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("cancel_text").toUpperCase())
                                .setOtherButtonTitles(STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("take_from_camera_text").toUpperCase(),
                                        STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("select_from_gallery_text").toUpperCase())
                                .setCancelableOnTouchOutside(true).setListener(STShipmentEventActivity.this).show();
                    }
                });
                ImageView plusIcon = (ImageView) itemLayout.findViewById(R.id.plus_icon);
                plusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        podType = podItem.getPodType();
                        ActionSheet.createBuilder(STShipmentEventActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("cancel_text").toUpperCase())
                                .setOtherButtonTitles(STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("take_from_camera_text").toUpperCase(),
                                        STLanguageHandler.getInstance(STShipmentEventActivity.this).getStringValue("select_from_gallery_text").toUpperCase())
                                .setCancelableOnTouchOutside(true).setListener(STShipmentEventActivity.this).show();
                    }
                });
                ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.icon_image_view);
                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(), podItem.getIconResource(), R.color.colorAccent));
                // the pods.
                LinearLayout photoItemContainer = (LinearLayout) itemLayout.findViewById(R.id.photo_container_layout);
                LinearLayout photoLayout = (LinearLayout) itemLayout.findViewById(R.id.photo_layout);
                Log.d(TAG, "getView: IKT-item podType num photos: " + podItem.getPodType() + ", " + podItem.getPhotos().size());
                // With photos present, each gets a child view: a circular Picasso thumbnail loaded
                // from its file path, a title and a delete button. With none, the container is
                // hidden.
                if (podItem.getPhotos() != null && podItem.getPhotos().size() != 0) {
                    photoItemContainer.setVisibility(View.VISIBLE);
                    for (int indexPhoto = 0; indexPhoto < podItem.getPhotos().size(); indexPhoto++) {
                        final STShipmentDetailPhoto detailPhoto = podItem.getPhotos().get(indexPhoto);
                        View photoItem = getLayoutInflater().inflate(R.layout.shipment_detail_photos_item, parent, false);
                        // get the image view
                        ImageView podImageView = (ImageView) photoItem.findViewById(R.id.pod_image_view);
                        TextView photoTitle = (TextView) photoItem.findViewById(R.id.pod_title_label);
                        ImageView deleteButton = (ImageView) photoItem.findViewById(R.id.delete_image_button);
                        // set the value.
                        photoTitle.setText(detailPhoto.getTitle());
                        Log.d(TAG, "getView: IKT-about to load photo path: " + detailPhoto.getPath());
                        Picasso.with(getApplicationContext())
                                .load(new File(detailPhoto.getPath()))
                                .transform(new STCircleTransform())
                                .into(podImageView);
                        // set the pos.
                        final int pos = indexPhoto;
                        podImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(STShipmentEventActivity.this, STImageViewerActivity.class);
                                intent.putExtra("extra_shipment_photo", podItem);
                                intent.putExtra("position", pos);
                                startActivity(intent);
                                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                            }
                        });
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePhoto(podItem.getPodType(), detailPhoto);
                            }
                        });
                        photoLayout.addView(photoItem);
                    }
                } else {
                    photoItemContainer.setVisibility(View.GONE);
                }
                return itemLayout;
            } else if (obj instanceof STShipmentDetailInputItem) {
                final STShipmentDetailInputItem inputItem = (STShipmentDetailInputItem) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_detail_input_item, parent, false);
                // set the view.
                TextView titleLabel = (TextView) itemLayout.findViewById(R.id.title_label);
                titleLabel.setText(inputItem.getTitle());
                final EditText inputField = (EditText) itemLayout.findViewById(R.id.input_field);
                inputField.setHint(inputItem.getHint());
                inputField.setEnabled(true);
                if (inputItem.getValue() != null) {
                    inputField.setText(inputItem.getValue());
                }
                TextView unitLabel = (TextView) itemLayout.findViewById(R.id.unit_label);
                // set the icon.
                ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.icon_image_view);
                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(), inputItem.getIconResource(), R.color.colorAccent));
                // A row with a unit shows the unit label. A row without one hides the label and
                // gets sentence-capitalised text input.
                if (inputItem.getUnit() != null && !inputItem.getUnit().equals("")) {
                    unitLabel.setText(inputItem.getUnit());
                    unitLabel.setVisibility(View.VISIBLE);
                } else {
                    unitLabel.setText("");
                    unitLabel.setVisibility(View.GONE);
                    inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
                inputField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // update input item.
                            updateInputItem(inputItem.getInputType(), inputField.getText().toString());
                        }
                        return false;
                    }
                });
                // set the text watcher
                inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Both branches store the current text, so clearing the field stores an
                        // empty string.
                        if (s.length() > 0) {
                            // update input item.
                            updateInputItem(inputItem.getInputType(), s.toString());
                        } else {
                            // update input item.
                            updateInputItem(inputItem.getInputType(), "");
                        }
                    }
                });
                // Restores the caret to the row marked focused by `updateInputItem` after the list
                // is rebuilt.
                if (inputItem.isFocused()) {
                    inputField.requestFocus();
                }
                return itemLayout;
            } else if (obj instanceof STShipmentDetailButtonItem) {
                STShipmentDetailButtonItem detailButtonItem = (STShipmentDetailButtonItem) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_detail_button_item, parent, false);
                TextView descLabel = (TextView) itemLayout.findViewById(R.id.description_label);
                descLabel.setText(detailButtonItem.getDescription());
                Button submitButton = (Button) itemLayout.findViewById(R.id.submit_button);
                submitButton.setText(detailButtonItem.getButtonText());
                submitButton.setEnabled(true);
                submitButton.setOnClickListener(STShipmentEventActivity.this);
                return itemLayout;
            } else if (obj instanceof STShipmentEventSelectItem) {
                final STShipmentEventSelectItem eventSelectItem = (STShipmentEventSelectItem) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_event_select_item, parent, false);
                TextView titleLabel = (TextView) itemLayout.findViewById(R.id.title_label);
                TextView descLabel = (TextView) itemLayout.findViewById(R.id.description_label);
                ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.icon_image_view);
                titleLabel.setText(eventSelectItem.getTitle());
                descLabel.setText(eventSelectItem.getValue());
                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(),
                        eventSelectItem.getIcon(), R.color.colorAccent));
                return itemLayout;
            } else if (obj instanceof STShipmentEventDescItem) {
                STShipmentEventDescItem eventDescItem = (STShipmentEventDescItem) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_event_desc_item, parent, false);
                TextView titleLabel = (TextView) itemLayout.findViewById(R.id.title_label);
                EditText descLabel = (EditText) itemLayout.findViewById(R.id.input_field);
                ImageView iconImage = (ImageView) itemLayout.findViewById(R.id.icon_image_view);
                titleLabel.setText(eventDescItem.getTitle());
                descLabel.setText(eventDescItem.getValue());
                iconImage.setBackground(STUtils.changeDrawableColor(getApplicationContext(),
                        eventDescItem.getIcon(), R.color.colorAccent));
                descLabel.addTextChangedListener(descFieldTextWatcher);
                descLabel.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("event_desc_hint"));
                return itemLayout;
            } else {
                final String title = (String) obj;
                View itemLayout = getLayoutInflater().inflate(R.layout.shipment_detail_title_item, parent, false);
                TextView titleItem = (TextView) itemLayout.findViewById(R.id.title_label);
                titleItem.setText(title);
                return itemLayout;
            }
        }
    }


    /**
     * Plain title/subtitle/icon holder, drawn by the adapter's first branch with the layout passed
     * to the adapter's constructor.
     */
    private class ShipmentDetailItem {
        private String title;
        private String subtitle;
        private int imageId;

        ShipmentDetailItem(String title, String subtitle, int id) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageId = id;
        }

        @SuppressWarnings("unused")
        public String getTitle() {
            return title;
        }

        @SuppressWarnings("unused")
        public void setTitle(String title) {
            this.title = title;
        }

        @SuppressWarnings("unused")
        public String getSubtitle() {
            return subtitle;
        }

        @SuppressWarnings("unused")
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        @SuppressWarnings("unused")
        public int getImageId() {
            return imageId;
        }

        @SuppressWarnings("unused")
        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }

    /**
     * Copies typed text into the first description row and into `comments`, so `validateAllModels`
     * and the upload see what the user typed. It does not notify the adapter. Notifying would
     * rebuild the row's `EditText` while the user is typing.
     */
    private TextWatcher descFieldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof STShipmentEventDescItem) {
                    Log.d(TAG, "afterTextChanged: IKT-description value before is: " + ((STShipmentEventDescItem) data.get(i)).getValue());
                    ((STShipmentEventDescItem) data.get(i)).setValue(s.toString());
                    shipmentEventEntity.setComments(s.toString());
                    Log.d(TAG, "afterTextChanged: IKT-description value after is: " + ((STShipmentEventDescItem) data.get(i)).getValue());
                    // The screen has a single description row, so the scan stops once it is found.
                    break;
                }
            }
        }
    };
}

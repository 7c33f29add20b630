/*
 * Shows the events still waiting in the local queue and keeps that list and its count in step with
 * the database. Rows come from STDatabaseHandler.getStQueueListForView(), and the title count
 * comes from getStQueueNumber(). The list is reloaded on three triggers: a broadcast on the
 * queue-status action, the STQueueHandler status callback, and the STSensorService queue-added
 * callback. Each time the screen resumes, it asks a background service to process the queue when
 * the network and Wi-Fi-mode checks pass. The receiver and the handler listener are attached in
 * onCreate and released in onDestroy, so updates only reach this screen between those two calls.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both listener interfaces so that the queue handler and the sensor service can push
 * refreshes straight into this screen, alongside the broadcast path.
 */
public class STEventQueueActivity extends Activity implements STQueueHandler.STQueueUpdateStatusListener,STSensorService.STQueueListener {

    //Logger
    public static final String TAG = "STEventQueueActivity";

    private TextView titleLabel;

    private QueueEventListAdapter adapter;

    /**
     * Only broadcasts carrying this exact action string reach the receiver; any other action is
     * ignored.
     */
    private IntentFilter intentFilter =  new IntentFilter("com.fenvitix.sensor.QUEUE_STATUS_UPDATE_INTENT_FILTER");

    private List<HashMap<String,String>> queueList = new ArrayList<>();

    /**
     * Backing list shared by reference with the adapter; setupQueueList refills this same instance
     * instead of replacing it, so the adapter keeps seeing current rows.
     */
    private List<STQueueInfo> stQueueInfoList = new ArrayList<>();

    private ListView queueListView;
    private ProgressBar mProgressbar;
    private TextView noQueueLabel;
    private ImageView noQueueImageView;

    //set up queue handler broadcast receiver
    private STQueueHandlerStatusUpdateReceiver receiver;

    /**
     * Turns each status broadcast into a full reload of the rows and the title count, so the
     * screen reflects whatever the database holds at that moment.
     */
    private class STQueueHandlerStatusUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,Intent intent){
            // A null intent is skipped, so nothing is reloaded for it.
            if(intent!=null){
                Log.d(TAG,"onReceive: IKT-Got QueueHandler broadcast");
                //reload queue view from db
                setupQueueList();
                //Update list count
                setupTitle();
            }
        }
    }


    /**
     * The order of steps matters here: the views and the adapter must exist before setupQueueList
     * runs, because it calls adapter.notifyDataSetChanged and toggles those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_layout);

        // Registers this screen with the application object, which keeps track of open activities.
        STMainApplication.getInstance().addActivity(this);

        Button backButton = findViewById(R.id.queue_back_button);
        mProgressbar = findViewById(R.id.progress_bar);

        //setup title
        setupTitle();

        //instantiate label
        TextView titleLabel = findViewById(R.id.queue_text_label);
        // Text is looked up by key through STLanguageHandler instead of Android string resources,
        // so labels follow the language that handler has loaded.
        titleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_text_label"));

        // The handler holds a single status listener, and this call takes that slot; onDestroy
        // sets it back to null.
        STQueueHandler.getInstance().setQueueStatusChangeListener(this);

        // The sensor service may not be running, so its listener is only attached when an instance
        // exists.
        if(STSensorService.getInstance()!=null){
            STSensorService.getInstance().setQueueListener(this);
        }

        //setup queue list
        queueListView = findViewById(R.id.queue_listview);
        noQueueImageView = findViewById(R.id.no_queue_imageview);
        noQueueLabel = findViewById(R.id.no_queue_label);
        noQueueLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_not_available_label"));

        // Every content view starts hidden, and setupQueueList then shows either the list or the
        // empty-state image and label.
        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        queueListView.setVisibility(View.GONE);

        // The "fromMain" extra picks both the back button's icon here and the exit animation in
        // proceedBackNavigation, so the two always match.
        if(getIntent().hasExtra("fromMain")){
            backButton.setBackgroundResource(R.drawable.close);
        }else {
            backButton.setBackgroundResource(R.drawable.button_back);
        }
        backButton.setOnClickListener(clickListener);

        // The adapter is bound to stQueueInfoList itself, not to a copy, so clearing and refilling
        // that list changes what the ListView renders.
        adapter = new QueueEventListAdapter(STEventQueueActivity.this,R.layout.queue_list_item,stQueueInfoList);
        queueListView.setAdapter(adapter);

        //set up queue list data
        setupQueueList();

        //initialize queue handler status broadcast receiver
        receiver = new STQueueHandlerStatusUpdateReceiver();
        // Registered only after the first load, so a broadcast cannot trigger a reload before the
        // adapter and views are in place.
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Builds the title from the localized base text plus the count in parentheses. For example,
     * with 3 queued items it reads "<title> (3)"; with 0 or fewer the suffix is left out.
     */
    private void setupTitle() {
        int queueNumber = STDatabaseHandler.getInstance(getApplicationContext()).getStQueueNumber();
        // This looks the view up again on every call, so the field is valid even when the method
        // runs before the rest of onCreate.
        titleLabel = findViewById(R.id.queued_event_title);
        titleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_title") + ((queueNumber > 0)?" ("+queueNumber+")":""));
    }

    /**
     * Each resume can start a queue run. If Wi-Fi mode is on, it also needs a Wi-Fi connection; if
     * Wi-Fi mode is off, any connection is enough. With no connection nothing is started, but the
     * screen view is still recorded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //only process the queue when there is a network
        if(STSystemUtils.isConnected(getApplicationContext())){
            //check for wifi mode switch
            if (STUserInfo.isWiFiMode(getApplicationContext())){
                if(STSystemUtils.isWiFiConnection(getApplicationContext())){
                    //start checking queue
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                        Log.d(TAG,"onResume: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                        STQueueJobIntentService.enqueueWork(STEventQueueActivity.this,new Intent());
                    }else{
                        //process queue
                        Log.d(TAG,"onResume: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                        Intent queueIntentService = new Intent(STEventQueueActivity.this, STQueueIntentService.class);
                        startService(queueIntentService);
                    }
                }
            }else{
                //start checking queue
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    Log.d(TAG,"onResume: On Android " + Build.VERSION.SDK_INT + ", processing queue with JobIntentService...");
                    STQueueJobIntentService.enqueueWork(STEventQueueActivity.this,new Intent());
                }else{
                    //process queue
                    Log.d(TAG,"onResume: On Android " + Build.VERSION.SDK_INT + ", processing queue with IntentService...");
                    Intent queueIntentService = new Intent(STEventQueueActivity.this, STQueueIntentService.class);
                    startService(queueIntentService);
                }
            }
        }

        // Runs whether or not a queue run was started, so every resume is logged as a view of
        // "Event Queue".
        STUtils.recordScreenView(STEventQueueActivity.this,"Event Queue",getClass().getSimpleName());
    }

    @Override
    public void onBackPressed(){
        proceedBackNavigation();
    }

    /**
     * The receiver is unregistered here because it was registered in onCreate, so the two calls
     * form a pair over the activity's lifetime. The handler's listener is cleared so the handler
     * no longer holds a reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        STQueueHandler.getInstance().setQueueStatusChangeListener(null);
    }

    /**
     * Returns false only when the network type string is exactly "0"; any other value, including
     * null, counts as online.
     */
    private boolean isOnline() {
        return !"0".equals(STSystemUtils.getNetworkType(STEventQueueActivity.this));
    }

    //navigation/action handler
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                // The back button is the only view wired to this listener; any other id falls
                // through without effect.
                case R.id.queue_back_button:
                    proceedBackNavigation();
                    break;
            }
        }
    };

    /**
     * The back button and the system back key both go through here, so the exit animation is
     * chosen in one place.
     */
    private void proceedBackNavigation() {
        finish();

        // The animation is set right after finish() so that it applies to this activity's exit
        // transition.
        if(getIntent().hasExtra("fromMain")){
            overridePendingTransition(R.anim.normal,R.anim.topin);
        }else{
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Reloads every row from the database on each call. A non-empty result replaces the shared
     * list and shows the ListView. An empty result shows the empty-state image and label instead
     * and leaves the old rows in the list, which no longer matters because the list is hidden.
     */
    private void setupQueueList() {
        List<STQueueInfo> userQueues = STDatabaseHandler.getInstance(getApplicationContext()).getStQueueListForView();

        if(userQueues.size()>0){
            stQueueInfoList.clear();
            stQueueInfoList.addAll(userQueues);
            // The adapter must be notified after the in-place change, or the ListView can keep
            // drawing stale rows.
            adapter.notifyDataSetChanged();

            queueListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);
        }else{
            queueListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback from STQueueHandler; it reloads from the database instead of reading a payload, so
     * the database stays the only source for the rows.
     */
    @Override
    public void onQueueStatusUpdated() {
        //re-check the queue list for any status update
        setupQueueList();
    }

    /**
     * The passed queue entry is not used; the full list is read again, so the new item appears in
     * whatever position and order the database query returns.
     */
    @Override
    public void onQueueAdded(STQueueInfo queue) {
        //since will have new queue, re-retrieve queue from db
        setupQueueList();
    }

    /**
     * Renders one row per STQueueInfo: the tag with its first letter capitalized, the created date
     * and time, and how long the entry has been waiting.
     */
    private class QueueEventListAdapter extends BaseAdapter {


        private Context mContext;
        private int mResource;
        private List<STQueueInfo> mObjectList;

        QueueEventListAdapter(Context context,int resource,List<STQueueInfo> queueList){
            mContext = context;
            mObjectList =queueList;
            mResource =resource;
        }

        /**
         * A null list is reported as zero rows instead of throwing.
         */
        @Override
        public int getCount() {
            int count = 0;
            if(mObjectList!=null){
                count = mObjectList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            Object selectedDetail = null;
            if(mObjectList!=null){
                selectedDetail = mObjectList.get(i);
            }
            return selectedDetail;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views through a DetailViewHolder stored in the view's tag, so findViewById
         * only runs when a new row is inflated.
         */
        @Override
        public View getView(int i, View convertView,ViewGroup viewGroup) {

            //inflate queue item view
            View detailListEntryView = null;
            DetailViewHolder detailListViewHolder;

            //reuse the list item if it's not null
            if(convertView == null){

                //assign view holder to convert view's tag
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                // Passing false attaches nothing yet; the ListView adds the returned view itself,
                // while viewGroup still supplies layout parameters for inflation.
                detailListEntryView = inflater.inflate(mResource,viewGroup,false);
                detailListViewHolder = new DetailViewHolder();
                detailListViewHolder.dateLabel = detailListEntryView.findViewById(R.id.queue_date_label);
                detailListViewHolder.queueLabel = detailListEntryView.findViewById(R.id.queue_name_label);
                detailListViewHolder.shipmentNumberLabel = detailListEntryView.findViewById(R.id.shipment_number_label);
                detailListEntryView.setTag(detailListViewHolder);
            }
            else{
                detailListEntryView = convertView;
                detailListViewHolder = (DetailViewHolder) convertView.getTag();
            }

            //get object based on index
            STQueueInfo queue = mObjectList.get(i);


            // The current time is formatted in the same pattern as the created date after its "T"
            // is replaced by a space, so getTimeDiff gets two strings in one format.
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateString = dateFormat.format(currentDate);

            // The tag must have at least one character; substring(0,1) throws
            // StringIndexOutOfBoundsException on an empty tag.
            String queueName = queue.getTag();
            //capitalize first letter
            queueName = queueName.substring(0,1).toUpperCase() + queueName.substring(1);
            detailListViewHolder.queueLabel.setText(queueName);

            String queueCreatedDate = queue.getCreatedDate();
            // The created date is expected to be a date part and a time part joined by "T". The
            // date part goes to the readable formatter and the time part is shown as is; without a
            // "T", queueDates[1] throws ArrayIndexOutOfBoundsException.
            String queueCreatedDateDefaultFormat = queueCreatedDate.replace("T"," ");
            String[] queueDates = queueCreatedDate.split("T");
            //parse into human readable format
            String formattedQueueCreatedDate = STUtils.getHumanReadableDateFormat(queueDates[0],STEventQueueActivity.this);

            // The arithmetic below treats the difference as a count of seconds: 86400 per day,
            // 3600 per hour and 60 per minute. For example, 7500 gives 0 days, then 7500 % 86400 /
            // 3600 = 2 hours.
            int totalQueueMinutes = STUtils.getTimeDiff(queueCreatedDateDefaultFormat,currentDateString);
            long daysCalculated = totalQueueMinutes/(60 * 60 * 24);
            long hoursCalculated = (totalQueueMinutes % (60 * 60 * 24))/(60*60);
            long minutesCalculated = (totalQueueMinutes % (60 * 60))/60;
            long secondsCalculated = (totalQueueMinutes % 60)/60;

            String minuteLabel = "";

            // Only the largest non-zero unit is shown. 7500 shows "2" with the hours text; 200
            // gives 0 days and 0 hours, then 200 % 3600 / 60 = 3 minutes.
            if(daysCalculated >= 1){
                minuteLabel = String.valueOf((int)daysCalculated)+" "+STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
            }else if(hoursCalculated >= 1){
                minuteLabel = String.valueOf((int)hoursCalculated)+" "+STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_hours");
            }else if(minutesCalculated >= 1){
                minuteLabel = String.valueOf((int)minutesCalculated)+" "+STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");
            }else if(secondsCalculated >= 1){
                minuteLabel = String.valueOf((int)secondsCalculated)+" "+STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");
            }else{
                minuteLabel = String.valueOf(totalQueueMinutes)+" "+STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");
            }


            // The date label combines the localized date with the raw time part taken from after
            // the "T".
            detailListViewHolder.dateLabel.setText(formattedQueueCreatedDate+" "+queueDates[1]);
            detailListViewHolder.shipmentNumberLabel.setText(minuteLabel);

            return detailListEntryView;
        }

        /**
         * Maps a queue action type to its localized label, and any unlisted type falls back to
         * "queue_other_event". Because this switch is on a String, a null actionType throws
         * NullPointerException.
         */
        private String getQueueName(String actionType) {
            String queueName = "";
            switch (actionType){
                case "pickupShipment":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_pickup_submission");
                    break;
                case "updateShipment":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delivery_submission");
                    break;
                case "deletePicRequest":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_photo");
                    break;
                case "uploadFileRequest":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_photo");
                    break;
                case "event_loading":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_loading_event");
                    break;
                case "event_unloading":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_unloading_event");
                    break;
                case "submitLaTLngQueue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_location_ping");
                    break;
                case "pickup_milkrun_shipment_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup");
                    break;
                case "deliver_milkrun_shipment_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery");
                    break;
                case "picture_upload_milkrun_shipment_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_photo_upload");
                    break;
                case "milkrun_delete_file_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_photo_delete");
                    break;
                case "milkrun_event_loading":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_loading_event");
                    break;
                case "milkrun_event_unloading":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_unloading_event");
                    break;

                case "sensor_tag_assignment":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("Sensor Tag Assignment");
                    break;

                case "shipment_sensor_update":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_sensor_data_upload");
                    break;

                case "upload_pickup_file_request_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_pickup_photo");
                    break;
                case "upload_delivery_file_request_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_delivery_photo");
                    break;
                case "delete_pickup_file_request_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_pickup_photo");
                    break;
                case "delete_delivery_file_request_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_delivery_photo");
                    break;
                case "picture_upload_pickup_milkrun_shipment_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup_photo_upload");
                    break;
                case "picture_upload_delivery_milkrun_shipment_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery_photo_upload");
                    break;
                case "milkrun_delete_pickup_file_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup_photo_delete");
                    break;
                case "milkrun_delete_delivery_file_queue":
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery_photo_delete");
                    break;
                default:
                    queueName = STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_other_event");
                    break;

            }
            return queueName;
        }
    }

    /**
     * Holds the three labels found once per inflated row so that recycled rows can be filled
     * without looking up views again.
     */
    private static class DetailViewHolder{
        TextView dateLabel;
        TextView queueLabel;
        TextView shipmentNumberLabel;

    }
}

/*
 * Shows every stored data-reader record in a list and lets the user start reading logged data for
 * one of them. onCreate binds the views and hides all content, then setupQueueList loads the
 * records into the list the adapter draws from and shows either the list or the empty-state image
 * and label. Tapping a row marks that record "processing", saves it, stops the service's sensor
 * scan and builds a read handler from the record's serial number, token and date range, then calls
 * scan on it. The back button and the system back key both finish the activity, with an animation
 * chosen by the "fromMain" extra.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.fenvitix.sensor.model.ping.STSensorDataReaderInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class STDataReaderListActivity extends Activity {
    public static final String TAG = "STEventQueueActivity";

    private TextView noQueueLabel;
    private TextView titleLabel;
    private ImageView noQueueImageView;
    private ProgressBar mProgressbar;
    private ListView queueListView;
    /**
     * The adapter holds this same list object, so setupQueueList fills it in place for
     * notifyDataSetChanged to pick up, and item-click positions index straight into it.
     */
    private List<STSensorDataReaderInfo> stQueueInfoList = new ArrayList<STSensorDataReaderInfo>();
    private QueueEventListAdapter adapter;

    private Box<STSensorDataReaderInfo> dataReaderInfoBox;

    /**
     * Every callback here only logs; none of them changes the list or the status of a stored
     * record.
     */
    private STTzDataHandler.STTzDataHandlerReadListener dataHandlerReadListener = new STTzDataHandler.STTzDataHandlerReadListener() {
        @Override
        public void onReadingDataStarted() {
            Log.d(TAG, "onReadingDataStarted: IKT-starting data reading..");
        }

        @Override
        public void onReadingDataFinished() {

        }

        @Override
        public void onPingsDone(Device device) {
            Log.d(TAG, "onPingsDone: IKT-PING done!");
        }

        @Override
        public void onInvalidToken(Device device) {
            Log.d(TAG, "onInvalidToken: IKT-Invalid token");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_reader_list);
        STMainApplication.getInstance().addActivity(this);

        // The box comes from the application's shared store and is used both to load the rows and
        // to save a tapped record's new status.
        dataReaderInfoBox = STMainApplication.getInstance().getBoxStore().boxFor(STSensorDataReaderInfo.class);

        Button backButton = findViewById(R.id.queue_back_button);
        mProgressbar       = findViewById(R.id.progress_bar);
        queueListView       = findViewById(R.id.queue_listview);
        queueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position matches an index in stQueueInfoList because the adapter draws rows
                // from that list in the same order.
                STSensorDataReaderInfo info = stQueueInfoList.get(position);
                info.setStatus("processing");
                // put saves the new status to the box, but the visible row keeps its old status
                // text because the adapter is not notified here.
                dataReaderInfoBox.put(info);
                // The service's own scan is stopped before the handler built below starts its
                // scan.
                STSensorService.getInstance().stopScanningTzSensor();

                // The handler is set to "read" mode with the record's serial number, token and
                // start and end dates, and with sync mode 5 as passed here.
                STTzDataHandler tzDataHandler = new STTzDataHandler.STTzDataHandlerBuilder()
                        .withContext(getApplicationContext())
                        .serialNumber(info.getSn())
                        .token(info.getToken())
                        .readListener(dataHandlerReadListener)
                        .connectionMode("read")
                        .syncDateTimeMode(5)
                        .startDate(info.getStartDate())
                        .endDate(info.getEndDate())
                        .build();
                tzDataHandler.scan();
            }
        });
        noQueueImageView    = findViewById(R.id.no_queue_imageview);
        noQueueLabel        = findViewById(R.id.no_queue_label);

        noQueueLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_not_available_label"));

        // All four content views start hidden; setupQueueList then decides which ones to show.
        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        queueListView.setVisibility(View.GONE);

        // The same "fromMain" extra also picks the exit animation in proceedBackNavigation, so the
        // icon and the animation stay matched.
        if (getIntent().hasExtra("fromMain")) {
            backButton.setBackgroundResource(R.drawable.close);
        } else {
            backButton.setBackgroundResource(R.drawable.button_back);
        }
        backButton.setOnClickListener(clickListener);

        // The adapter has to be attached before setupQueueList runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new QueueEventListAdapter(this, R.layout.data_reader_list_item, stQueueInfoList);
        queueListView.setAdapter(adapter);
        setupQueueList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        STUtils.recordScreenView(this, "Data Reader List", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.queue_back_button) {
                proceedBackNavigation();
            }
        }
    };

    private boolean isOnline() {
        String connectionType = STSystemUtils.getNetworkType(this);
        return !"0".equals(connectionType);
    }

    /**
     * finish runs first and overridePendingTransition follows it, so the chosen animation is used
     * for this exit.
     */
    private void proceedBackNavigation() {
        finish();
        if (getIntent().hasExtra("fromMain")) {
            overridePendingTransition(R.anim.normal, R.anim.topin);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void setupQueueList() {
        // The query has no conditions, so it returns every stored record.
        List<STSensorDataReaderInfo> dataReaderInfoList = dataReaderInfoBox.query().build().find();
        Log.d(TAG, "getSensorReadingDataList: IKT-dataReaderInfoList size: " + dataReaderInfoList.size());
        // When the result is empty, stQueueInfoList is not cleared; only the list view is hidden
        // and the empty-state views are shown.
        if (dataReaderInfoList.size() > 0) {
            stQueueInfoList.clear();
            stQueueInfoList.addAll(dataReaderInfoList);
            adapter.notifyDataSetChanged();
            queueListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);

        } else {
            queueListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The adapter reads from the list passed to it and reuses row views through DetailViewHolder,
     * so no per-row findViewById is needed when a view is recycled.
     */
    private class QueueEventListAdapter extends BaseAdapter {
        private Context mContext;
        private List<STSensorDataReaderInfo> mObjectList;
        private int mResource;

        QueueEventListAdapter(Context context, int resource, List<STSensorDataReaderInfo> objects) {
            mContext = context;
            mObjectList = objects;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // With a null list the adapter reports zero rows, so getView is never asked for a row.
            if (mObjectList != null)
                return mObjectList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null)
                return mObjectList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the stored record's id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder holder;
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag, and a recycled view's holder is read back from that tag.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(mResource, parent, false);
                holder = new DetailViewHolder();
                holder.snLabel = convertView.findViewById(R.id.sn_label);
                holder.statusLabel = convertView.findViewById(R.id.status_label);
                holder.startDateLabel = convertView.findViewById(R.id.start_date_label);
                holder.endDateLabel = convertView.findViewById(R.id.end_date_label);
                convertView.setTag(holder);
            } else {
                holder = (DetailViewHolder) convertView.getTag();
            }

            STSensorDataReaderInfo reading = mObjectList.get(position);
            holder.snLabel.setText(reading.getSn());
            holder.statusLabel.setText(reading.getStatus());
            // The "Start: " and "End: " prefixes are fixed English text and do not go through
            // STLanguageHandler.
            holder.startDateLabel.setText("Start: " + reading.getStartDate());
            holder.endDateLabel.setText("End: " + reading.getEndDate());
            return convertView;
        }
    }

    private static class DetailViewHolder {
        TextView snLabel;
        TextView statusLabel;
        TextView startDateLabel;
        TextView endDateLabel;
    }
}

/*
 * Shows the request logs stored in the database as a list whose last database row comes first.
 * onCreate hides every content view, binds an adapter to the logList field and then calls
 * setupLogList, which refills that same list in place and shows either the list or the empty-state
 * image and label. Tapping a row opens LogDetailActivity with that log attached. A toolbar button
 * opens LogCatDetailActivity, and both the back button and system back finish with a slide-right
 * animation.
 */
package com.fenvitix.sensor.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.STRequestLog;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogListActivity extends AppCompatActivity {

    private List<STRequestLog> logList = new ArrayList<>();
    private LogListAdapter adapter;
    private ProgressBar mProgressbar;
    private ListView logListView;
    private TextView noQueueLabel;
    private ImageView noQueueImageView;

    /**
     * One listener serves both buttons and picks the action from the clicked view's id; any other
     * id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            if(id == R.id.logcat_button){
                Intent i = new Intent(LogListActivity.this, LogCatDetailActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if(id == R.id.queue_back_button){
                proceedBackNavigation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        Button backBtn = (Button) findViewById(R.id.queue_back_button);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView countLabel = (TextView) findViewById(R.id.queue_text_label);
        logListView = (ListView) findViewById(R.id.log_list_view);
        noQueueImageView = (ImageView) findViewById(R.id.no_queue_imageview);
        noQueueLabel = (TextView) findViewById(R.id.no_queue_label);

        // Everything starts hidden so nothing flashes before setupLogList picks a state; the
        // progress bar stays gone in both of its branches.
        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        logListView.setVisibility(View.GONE);

        backBtn.setOnClickListener(clickListener);

        // The adapter keeps a reference to logList itself, so later changes to that list reach the
        // ListView after notifyDataSetChanged.
        adapter  = new LogListAdapter(this,R.layout.log_list_item_layout, logList);
        logListView.setAdapter(adapter);

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                System.out.println("IKT-log: " + (logList.get(position)).toString());
                Intent i = new Intent(LogListActivity.this, LogDetailActivity.class);
                // The log goes in under the key "op_log"; the cast requires STRequestLog to
                // implement Serializable.
                i.putExtra("op_log", (Serializable) logList.get(position));
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // This must run after the adapter is created, because setupLogList calls
        // adapter.notifyDataSetChanged.
        setupLogList();

        Button logCatBtn = (Button) findViewById(R.id.logcat_button);
        logCatBtn.setOnClickListener(clickListener);

    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private boolean isOnline() {

        String networkType = STSystemUtils.getNetworkType(this);
        // The device counts as connected whenever the reported network type is anything other than
        // the string "0".
        boolean isConnected = !("0".equals(networkType));

        return isConnected;
    }

    private void proceedBackNavigation() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void setupLogList() {

        STDatabaseHandler dbHandler = STDatabaseHandler.getInstance(getApplicationContext());
        List<STRequestLog> list = dbHandler.getLogList();

        if (list.size() > 0){
            // The reverse happens in place on the returned list, so with rows A, B, C from the
            // database the screen shows C, B, A.
            Collections.reverse(list);
            // Clear and addAll keep the list instance the adapter holds; assigning a new list to
            // logList would leave the adapter showing the old one.
            logList.clear();
            logList.addAll(list);
            adapter.notifyDataSetChanged();

            logListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);

        } else {
            logListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }

    private class LogListAdapter extends BaseAdapter {

        private Context mContext;
        private List<STRequestLog> mObjectList;
        private int mResource;

        public LogListAdapter(Context context, int resourceLayout, List<STRequestLog> objectList) {
            mContext = context;
            mObjectList = objectList;
            mResource = resourceLayout;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero rows rather than failing.
            return mObjectList != null ? mObjectList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mObjectList != null ? mObjectList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position, so ids shift whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DetailViewHolder holder;
            if( convertView == null){

                // The context is cast to Activity to reach its inflater, which holds because the
                // adapter is built with this activity. Passing the parent with false gives the row
                // layout params without attaching it twice.
                convertView = ((Activity)mContext).getLayoutInflater().inflate(mResource,parent,false);
                holder = new DetailViewHolder();
                holder.dateLabel = (TextView) convertView.findViewById(R.id.date_label);
                holder.timeLabel = (TextView) convertView.findViewById(R.id.time_label);
                holder.tagLabel = (TextView) convertView.findViewById(R.id.log_tag_label);
                convertView.setTag(holder);

            } else {
                // A recycled row already carries its holder in its tag, so its labels are not
                // looked up again.
                holder = (DetailViewHolder) convertView.getTag();
            }

            STRequestLog log = mObjectList.get(position);
            holder.tagLabel.setText(log.getTag());

            // request time holds the date and the time separated by 'T'
            String requestTimeString = log.getRequestTime();
            // For a value of the form dateTtime, index 0 is the date and index 1 the time; if the
            // value held a second 'T', only the part between the two would reach the time label.
            String[] dateTimeList = requestTimeString.split("T");

            holder.timeLabel.setText(dateTimeList[1]);
            holder.dateLabel.setText(STUtils.getHumanReadableDateFormat(dateTimeList[0], mContext));

            return convertView;

        }
    }

    /**
     * The holder caches the three label lookups for one inflated row and is stored in that row's
     * tag.
     */
    private static class DetailViewHolder {

        TextView dateLabel;
        TextView timeLabel;
        TextView tagLabel;

    }
}

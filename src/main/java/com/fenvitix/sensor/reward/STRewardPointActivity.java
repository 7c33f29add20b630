/*
 * Lists reward entries in a ListView through an inner BaseAdapter that reads the activity's
 * rewardList directly. onCreate sets up the layout, creates and attaches the adapter, and only
 * then calls setupRewardList. setupRewardList fills the list and notifies the adapter, so the
 * adapter must already exist. The back button and system back share one exit path, which finishes
 * the activity with a custom animation.
 */
package com.fenvitix.sensor.reward;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.utils.STUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class STRewardPointActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "STRewardPointActivity";
    /**
     * Shared with RewardListAdapter, which indexes it by list position. It is initialized here, so
     * it is non-null from construction.
     */
    private List<STRewardInfo> rewardList = new ArrayList<>();
    /**
     * Assigned in onCreate before setupRewardList, which calls notifyDataSetChanged on it.
     */
    private RewardListAdapter adapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_point);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        changeStatusBarColor();
        ListView listView = findViewById(R.id.reward_list_view);
        adapter = new RewardListAdapter();
        listView.setAdapter(adapter);
        // Turns on nested scrolling for the list through the support-library helper.
        ViewCompat.setNestedScrollingEnabled(listView, true);
        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        TextView totalPointLabel = (TextView) findViewById(R.id.total_point_label);
        TextView totalPointValLabel = (TextView) findViewById(R.id.total_point_val_label);
        TextView worthLabel = (TextView) findViewById(R.id.worth_label);
        Button claimButton = (Button) findViewById(R.id.claim_button);
        Button backButton = (Button) findViewById(R.id.back_button);

        titleLabel.setText("Reward Details");
        claimButton.setOnClickListener(this);
        // Both buttons route to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        setupRewardList();
        STUtils.recordScreenView(STRewardPointActivity.this, "STUserProfileActivity");
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Appends nine fixed entries, alternating "Picked Up" with 50 and "Delivered" with 70 as the
     * fourth constructor argument. The list is appended to, not replaced, so a second call would
     * give 18 rows.
     */
    private void setupRewardList() {
        rewardList.add(new STRewardInfo("Picked Up", "1", "2", 50, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Delivered", "1", "2", 70, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Picked Up", "1", "2", 50, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Delivered", "1", "2", 70, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Picked Up", "1", "2", 50, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Delivered", "1", "2", 70, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Picked Up", "1", "2", 50, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Delivered", "1", "2", 70, false, false, "2018-04-01 15:15:00"));
        rewardList.add(new STRewardInfo("Picked Up", "1", "2", 50, false, false, "2018-04-01 15:15:00"));

        // Makes the ListView query getCount and getView again so the new rows appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * finish comes first, so overridePendingTransition applies the custom animation to this exit.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same animated exit as the back button.
        proceedBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Routes through onBackPressed so that both ways out stay identical.
                onBackPressed();
                break;
        }
    }


    /**
     * Holds no data of its own; any change to rewardList must be followed by notifyDataSetChanged
     * for the ListView to see it.
     */
    private class RewardListAdapter extends BaseAdapter {

        RewardListAdapter() {
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so getView is never asked for a position.
            if (rewardList != null) {
                return rewardList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (rewardList != null) {
                // The ListView only requests positions from 0 to getCount()-1, so get stays in
                // range.
                return rewardList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if rows are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when the ListView has no recycled one. Its child views
            // are looked up once and cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                // attachToRoot is false because the ListView adds the returned row itself.
                convertView = inflater.inflate(R.layout.reward_point_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.titleLabel = (TextView) convertView.findViewById(R.id.title_label);
                viewHolder.subtitleLabel = (TextView) convertView.findViewById(R.id.subtitle_label);
                viewHolder.valueLabel = (TextView) convertView.findViewById(R.id.value_label);
                viewHolder.logoLabel = (ImageView) convertView.findViewById(R.id.icon_label);

                convertView.setTag(viewHolder);
            } else {
                // A recycled row carries the holder that was attached when it was first inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            STRewardInfo rewardInfo = rewardList.get(position);

            // Each bind overwrites every text field, since a recycled row may still show another
            // entry's values.
            viewHolder.titleLabel.setText(rewardInfo.getType());
            viewHolder.subtitleLabel.setText(rewardInfo.getDate());
            // A total of 50 renders as "50PTS".
            viewHolder.valueLabel.setText((rewardInfo.getTotalPoint()) + "PTS");
            return convertView;
        }
    }

    /**
     * Static, so each holder keeps no reference to the activity.
     */
    private static class ViewHolder {
        ImageView logoLabel;
        TextView titleLabel;
        TextView subtitleLabel;
        TextView valueLabel;
    }
}

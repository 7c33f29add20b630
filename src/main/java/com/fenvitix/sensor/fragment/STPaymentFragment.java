/*
 * Shows a list of payment entries under a collapsing header, with a two-way toggle, a search
 * field, a date picker and pull-to-refresh. onCreateView binds the views, wires the listeners and
 * calls loadShipments. loadShipments rebuilds paymentInfoList, switches between the list and the
 * empty-state layout, and notifies ShipmentListAdapter, which reads that same list instance.
 * Pull-to-refresh runs getShipments, which fetches shipments over the network, stores them through
 * STDatabaseHandler and then calls loadShipments. The text watcher, date picker, cancel button and
 * action-sheet handler set the filter fields before reloading, and dateViewMode keeps the watcher
 * from treating a picked date as a search.
 */
package com.fenvitix.sensor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STShipmentDetailActivity;
import com.fenvitix.sensor.model.payment.STPaymentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that handles its own button clicks through onClick and receives the sort choice from
 * an ActionSheet through onOtherButtonClick.
 */
public class STPaymentFragment extends Fragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private static final String TAG = "STShipmentFragment";
    private View view;

    private RelativeLayout tollBarLayout;
    private RelativeLayout searchLayout;
    private Button cancelSearchButton;

    /**
     * This instance is handed to the adapter, so it must only be changed in place with clear and
     * addAll. If it were reassigned, the adapter would keep drawing the old list.
     */
    private List<STPaymentInfo> paymentInfoList = new ArrayList<>();
    private ListView listView;
    private ShipmentListAdapter adapter;

    private RelativeLayout noShipmentLayout;
    private RelativeLayout progressLayout;
    private TextView noShipmentLabel;
    private TextView titleLabel;
    private TextView statusLabel;

    private ProgressBar progressBar;
    private EditText searchField;
    private Button refreshButton;

    private Button originButton;
    private Button destinationButton;

    private SwipeRefreshLayout swipeContainer;

    private int page = 1;
    private int pageSize = 99;
    /**
     * Empty means no search is active. While text is typed it holds "search!" followed by the
     * text. When it is not empty, the empty-state label also shows the search text.
     */
    private String viewBy = "";
    private String sortBy = "shipmentNumber";
    /**
     * Holds the date chosen in the picker as year-month-day with zero-padded month and day. It is
     * cleared when the search text is emptied or cancelled.
     */
    private String viewDate = "";
    /**
     * Set to "" by the first toggle button, to "DESTINATION" by the second, and reset to "" when a
     * date is picked.
     */
    private String status = "";
    /**
     * True from the moment the date button is pressed until the picker sets a date or is
     * cancelled. While it is true, the text watcher ignores changes to the search field.
     */
    private boolean dateViewMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_payment, container, false);
        ImageView bgHeader = (ImageView) view.findViewById(R.id.bg_header);
        // fit() waits for the ImageView to be laid out and scales the drawable to its bounds, and
        // centerCrop fills it without distortion.
        Picasso.with(getContext())
                .load(R.drawable.login_bg)
                .fit()
                .centerCrop()
                .into(bgHeader);

        final LinearLayout segmentControlLayout = view.findViewById(R.id.segment_control_layout);
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when fully collapsed. For example, with a range of 300 and an offset of -300,
                // abs(-300) - 300 is 0, so the segment bar gets the primary colour; at any other
                // offset it stays transparent.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    segmentControlLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                } else {
                    segmentControlLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                }
            }
        });

        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner already shows progress, so no overlay is requested. Every path
                // in getShipments must end by calling setRefreshing(false), or the spinner keeps
                // turning.
                getShipments(false, false);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        titleLabel = view.findViewById(R.id.shipment_title);
        listView = view.findViewById(R.id.payment_listview);
        progressLayout = view.findViewById(R.id.progress_layout);
        statusLabel = view.findViewById(R.id.status_label);
        progressBar = view.findViewById(R.id.progress_bar);
        searchField = view.findViewById(R.id.search_field);

        tollBarLayout = view.findViewById(R.id.toolbar_layout);
        searchLayout = view.findViewById(R.id.search_layout);
        cancelSearchButton = view.findViewById(R.id.cancel_button);

        // The search bar starts hidden and the toolbar visible. The cancel button later reverses a
        // search by animating the toolbar back.
        searchLayout.setVisibility(View.GONE);
        tollBarLayout.setVisibility(View.VISIBLE);
        cancelSearchButton.setOnClickListener(this);

        // The adapter receives paymentInfoList itself, so loadShipments only has to refill the
        // list and call notifyDataSetChanged.
        adapter = new ShipmentListAdapter(getContext(), R.layout.payment_list_item, paymentInfoList);
        listView.setAdapter(adapter);
        // Lets scrolling in the ListView drive the collapse of the AppBarLayout above it.
        ViewCompat.setNestedScrollingEnabled(listView, true);
        refreshButton = view.findViewById(R.id.refresh_button);
        noShipmentLayout = view.findViewById(R.id.no_shipment_layout);
        noShipmentLabel = view.findViewById(R.id.no_shipment_label);
        refreshButton.setOnClickListener(this);
        // The list, progress overlay and refresh button start hidden. The loadShipments call at
        // the end of onCreateView decides between the list and the empty-state layout.
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes paymentInfoList directly, which holds because the
                // adapter draws rows from that same list in the same order.
                Intent intent = new Intent(getActivity(), STShipmentDetailActivity.class);
                intent.putExtra("extra_shipment_info", paymentInfoList.get(i));
                startActivity(intent);
                // Must follow startActivity so the slide-in animation replaces the default
                // transition for this launch.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        originButton = view.findViewById(R.id.origin_button);
        destinationButton = view.findViewById(R.id.destination_button);

        TextView dateButton = view.findViewById(R.id.date_button);
        Button searchButton = view.findViewById(R.id.search_button);
        Button filterButton = view.findViewById(R.id.filter_button);
        Button addButton = view.findViewById(R.id.add_button);

        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        originButton.setOnClickListener(this);
        destinationButton.setOnClickListener(this);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Writing the picked date into the search field fires this watcher. Skipping it
                // while dateViewMode is set keeps the date text from becoming a search term.
                if (!dateViewMode) {
                    if (text.length() > 0) {
                        viewBy = "search!"; // We'll trigger search mode.
                        viewBy += text;
                    } else {
                        viewDate = "";
                        viewBy = "";
                    }
                    // Reloads on every keystroke, so each character rebuilds the list and the
                    // empty-state label.
                    loadShipments();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, after hiding the keyboard. Returning false for
                // other actions leaves their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        loadShipments();
        setupUiText();

        return view;
    }

    /**
     * Fetches each label from STLanguageHandler by key. The cancel label is upper-cased to match
     * the toolbar style.
     */
    private void setupUiText() {
        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("payment"));
        originButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("payable"));
        destinationButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("paid"));
        cancelSearchButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text").toUpperCase());
        searchField.setHint(STLanguageHandler.getInstance(getContext()).getStringValue("start_typing_to_search"));
        statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("loading_text"));
        refreshButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("refresh"));
    }

    //*******************************************************************************
    //
    // Data Retrieval
    //
    //*******************************************************************************

    private void getShipments(boolean showHUD, final boolean showUpdateMessage) {
        // The only caller in this class passes false, so the overlay path runs only when another
        // caller asks for it. It also hides the empty-state layout so the two do not overlap.
        if (showHUD){
            noShipmentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // A new handler is created for each fetch, and its listener is set before getShipments()
        // so the callbacks have somewhere to go.
        STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                // getContext() is null once the fragment is detached. The response is then dropped
                // without touching any views or the database.
                if (getContext() != null) {
                    if (response != null) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // The shipment table is reset once the body parses as an array, so a
                            // JSONException partway through leaves only the entries stored before
                            // the bad element.
                            STDatabaseHandler.getInstance(getContext()).resetShipmentTable();
                            // Each array element is turned back into a string and mapped by Gson
                            // onto STShipmentInfo, then stored one at a time through store().
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                STShipmentInfo shipmentInfo = new Gson().fromJson(object.toString(), STShipmentInfo.class);
                                shipmentInfo.store(getContext());
                            }
                            // Rebuilds the visible list after storing, then stops the swipe
                            // spinner.
                            loadShipments();
                            swipeContainer.setRefreshing(false);
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        networkHandler.getShipments();
    }

    /**
     * Starts from an empty list on every call, so repeated reloads never stack entries.
     */
    private void loadShipments() {
        paymentInfoList.clear();
        
        // The fixed entries are added only while attached and when STSystemUtils.isDMO reports
        // true. Otherwise the list stays empty and the empty-state layout is shown.
        if (getContext() != null && STSystemUtils.isDMO(getContext())) {
            List<STPaymentInfo> shipmentList = new ArrayList<>();
            
            shipmentList.add(new STPaymentInfo("IKT-13201114", "March 01, 2018", 200, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201115", "March 02, 2018", 150, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201116", "March 04, 2018", 260, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201117", "March 06, 2018", 90, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201118", "March 09, 2018", 70, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201119", "March 10, 2018", 170, "$", "Payable"));
            // Repeated entries are kept as separate rows, because nothing here removes duplicates.
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));
            shipmentList.add(new STPaymentInfo("IKT-13201110", "March 11, 2018", 290, "$", "Payable"));

            paymentInfoList.addAll(shipmentList);
        }

        // Shows the list if anything was loaded. Otherwise it hides the progress overlay and list
        // and shows the empty-state layout.
        if (paymentInfoList.size() > 0) {
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noShipmentLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.VISIBLE);

            // With a search active, the label becomes the localized text, a space, and the raw
            // field contents. For an input of "abc" that is the label followed by " abc". Without
            // a search, the label is shown alone in upper case.
            if (!viewBy.equalsIgnoreCase("")) {
                noShipmentLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_payment") + " " + searchField.getText().toString());
            } else {
                noShipmentLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_payment").toUpperCase());
            }
        }
        // Needed after every rebuild, because the adapter reads the shared list and would
        // otherwise draw stale or out-of-range rows.
        adapter.notifyDataSetChanged();
    }

    //*******************************************************************************
    //
    // List Adapter
    //
    //*******************************************************************************

    private class ShipmentListAdapter extends BaseAdapter {
        private Context mContext;
        private int mResource;
        private List<STPaymentInfo> mObjectList;

        ShipmentListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<STPaymentInfo> objects) {
            this.mContext = context;
            this.mObjectList = objects;
            this.mResource = resource;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing instead of failing.
            if (mObjectList != null) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (mObjectList != null) {
                return mObjectList.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its children looked up once. Recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {

                // The cast requires the adapter to be built with an Activity context, as it is in
                // onCreateView through the fragment's getContext().
                convertView = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);
                holder = new ViewHolder();

                holder.titleLabel = convertView.findViewById(R.id.title_label);
                holder.subtitleLabel = convertView.findViewById(R.id.subtitle_label);
                holder.valueLabel = convertView.findViewById(R.id.value_label);
                holder.logoLabel = convertView.findViewById(R.id.icon_label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            STPaymentInfo shipmentInfo = mObjectList.get(position);
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            holder.titleLabel.setText(shipmentInfo.getShipmentNbr());
            holder.subtitleLabel.setText(shipmentInfo.getRemitDate());
            // The value is formatted to two decimals after the currency text, so 90.5 shows as
            // 90.50. String.format uses the default locale, so the separator can be a comma.
            holder.valueLabel.setText(shipmentInfo.getCurrency() + String.format("%.2f",shipmentInfo.getValue()));

            return convertView;
        }
    }

    /**
     * Static so it holds no reference to the fragment. It only caches the text views of one row.
     */
    private static class ViewHolder {

        TextView titleLabel;
        TextView subtitleLabel;
        TextView valueLabel;
        TextView logoLabel;
    }

    //*******************************************************************************
    //
    // Action Sheet
    //
    //*******************************************************************************

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Indices 0, 1 and 2 pick the sort key. Any other index keeps the current sortBy, but the list
     * is still reloaded.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            sortBy = "shipmentNumber";
        } else if (index == 1) {
            sortBy = "pickupStartDt";
        } else if (index == 2) {
            sortBy = "deliveryStartDt";
        }

        loadShipments();
    }

    //*******************************************************************************
    //
    // Utility
    //
    //*******************************************************************************

    private void hideKeyboard() {
        // The keyboard is closed through the window token of the focused view. With nothing
        // focused, the method does nothing.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state, so this shows it when hidden and hides it when
     * shown, and only while some view has focus.
     */
    private void showKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    //*******************************************************************************
    //
    // On Click
    //
    //*******************************************************************************

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two toggle buttons swap selected and normal backgrounds so that exactly one
            // looks selected, and each records its choice in status.
            case R.id.origin_button:
                originButton.setBackgroundResource(R.drawable.far_left_toggle_selected_bg);
                destinationButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
                status = "";
                break;
            case R.id.destination_button:
                originButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
                destinationButton.setBackgroundResource(R.drawable.far_right_toggle_selected_bg);
                status = "DESTINATION";
                break;
            case R.id.date_button:
                hideKeyboard();
                // Set before the dialog opens so the setText in onDateSet does not start a search.
                dateViewMode = true;

                // The picker opens on the current year, month and day.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int dateYear, int dateMonth, int dateDay) {

                        // Pads single digits, so day 5 becomes "05".
                        String dayString = String.valueOf(dateDay);
                        if (dayString.length() == 1) {
                            dayString = "0" + dayString;
                        }

                        // DatePicker months are zero-based, so index 2 becomes "03" after adding
                        // one and padding.
                        String monthString = String.valueOf(dateMonth + 1);
                        if (monthString.length() == 1) {
                            monthString = "0" + monthString;
                        }

                        String yearString = String.valueOf(dateYear);
                        viewDate = yearString + "-" + monthString + "-" + dayString;
                        searchField.setText(viewDate);
                        // A picked date replaces any text search and resets status before the
                        // reload.
                        viewBy = "";
                        status = "";
                        hideKeyboard();
                        loadShipments();
                        // Cleared only after the reload, because the earlier setText must still be
                        // ignored by the watcher.
                        dateViewMode = false;
                    }
                }, year, month, day);
                dateDialog.show();

                // The negative button is replaced after show() to take the localized label; its
                // listener clears dateViewMode so that later typing searches again.
                dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dateViewMode = false;
                    }
                });
                break;
            // The filters are cleared before setText(""), so the watcher sees empty values
            // whichever way dateViewMode is set. The explicit reload follows once the flag is
            // reset.
            case R.id.cancel_button:
                hideKeyboard();

                viewBy = "";
                viewDate = "";
                searchField.setText("");
                dateViewMode = false;
                loadShipments();

                // The toolbar is made visible and slid down from the top. The search bar is hidden
                // only when the animation ends, so it stays on screen during the slide.
                tollBarLayout.setVisibility(View.VISIBLE);
                Animation animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.down_from_top);
                animationDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tollBarLayout.startAnimation(animationDown);
                break;
        }
    }
}

/*
 * Shows a list of shipments. STNetworkHandler fetches them from the server and the code writes
 * them into the local shipment table. loadShipments then reads them back through the current page,
 * search, date, sort and status filters into one list that ShipmentListAdapter shares. The adapter
 * picks a row layout from each shipment's status, company config and stops. Its slide buttons lead
 * to STShipmentOperationActivity, first through an off-duty dialog and, for rows outside the
 * geofence, a confirmation dialog. Location updates repaint the rows because slider colours depend
 * on currentLocation. Broadcasts, pull-to-refresh and the refresh button start a new fetch.
 */
package com.fenvitix.sensor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.gson.JsonSyntaxException;
import com.ncorti.slidetoact.SlideToActView;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STMainBottomNavActivity;
import com.fenvitix.sensor.STSelfAssignActivity;
import com.fenvitix.sensor.STShipmentDetailActivity;
import com.fenvitix.sensor.STShipmentOperationActivity;
import com.fenvitix.sensor.listener.STMainShipmentFragmentListener;
import com.fenvitix.sensor.model.STLoadAssignResponse;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.model.shipment.STShipmentCompanyConfig;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentStop;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STOnOffDutyHandler;
import com.fenvitix.sensor.utils.STShipmentTenderTimer;
import com.fenvitix.sensor.utils.STUtils;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every toolbar and toggle button, and its own
 * ActionSheet listener for the sort menu. It also receives timer callbacks from
 * STMainBottomNavActivity and location updates from STSensorService.
 */
public class STShipmentFragment extends Fragment implements View.OnClickListener,
        ActionSheet.ActionSheetListener, STMainShipmentFragmentListener,
        STSensorService.STLocationListener {
    /**
     * startTimer passes this value to CountDownTimer as milliseconds, so 300000 gives a countdown
     * of five minutes before onFinish refetches.
     */
    public static final long REFRESH_SECONDS = 300000;
    private static final String TAG = "STShipmentFragment";

    private View view;
    private TextView titleLabel;
    private ListView listView;
    /**
     * The same receiver instance is registered in onCreateView and unregistered in onDestroy. Any
     * of its actions triggers a silent refetch.
     */
    private STShipmentFragmentReceiver receiver;
    /**
     * onCreateView adds two actions to this filter: the FMS action and the self-assign success
     * action.
     */
    private IntentFilter podUploadIntentFilter = new IntentFilter();
    /**
     * The adapter is built over the shipmentInfoList field itself, so it always sees what
     * loadShipments puts there.
     */
    private ShipmentListAdapter adapter;
    private Button originButton;
    private Button destinationButton;
    private Button tenderButton;
    private SwipeRefreshLayout swipeContainer;
    private Button refreshButton;
    /**
     * The one list behind the ListView. loadShipments clears and refills it in place and never
     * reassigns it, because the adapter and the item click handler both hold this exact instance.
     */
    private List<STShipmentInfo> shipmentInfoList = new ArrayList<>();
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private ProgressBar timerProgressBar;
    private CountDownTimer countDownTimer;
    /**
     * Percent of the refresh countdown still remaining, from 100 (just started or stopped) down
     * toward 0. It is cast to int before it reaches the progress bar.
     */
    private float timerProgress = 100;
    private EditText searchField;
    private RelativeLayout tollBarLayout;
    private RelativeLayout searchLayout;
    private Button cancelSearchButton;
    /**
     * A single reward object is created with the view. Before each operation launch,
     * startShipmentOperationActivity overwrites its type, ids, date, on-time flag and points, and
     * the slide handlers set its geofence flag.
     */
    private STRewardInfo rewardInfo;
    private TextView statusLabel;
    private RelativeLayout noShipmentLayout;
    private TextView noShipmentLabel;
    /**
     * The last non-null location from STSensorService. While it is null, both geofence checks
     * return false, so geofenced rows show the gray sliders.
     */
    private Location currentLocation;

    /**
     * The listener is told onTimerStopped when a non-initial fetch begins and onTimerStarted when
     * that fetch ends in any way.
     */
    public void setShipmentFragmentListener(STShipmentFragmentListener shipmentFragmentListener) {
        this.shipmentFragmentListener = shipmentFragmentListener;
    }

    private STShipmentFragmentListener shipmentFragmentListener;

    /**
     * startTimer sets this to true and stopTimer sets it back to false.
     */
    private boolean timerRunning = false;
    /**
     * The values from here to status are passed to the database query as strings. page and
     * pageSize become "1" and "99".
     */
    private int page = 1;
    private int pageSize = 99;
    /**
     * Empty for no search. While text is typed it holds "search!" followed by the text, so typing
     * 12 gives "search!12".
     */
    private String viewBy = "";
    /**
     * Always one of the three sort keys offered by the filter action sheet. The default matches
     * the first menu entry.
     */
    private String sortBy = "shipmentNumber";
    /**
     * Empty, or a yyyy-MM-dd value built in onDateSet. The text watcher clears it when the search
     * field is emptied.
     */
    private String viewDate = "";
    /**
     * Empty for the active tab, "Delivered" for the complete tab, or "TENDER" for the tender tab.
     */
    private String status = "";

    /**
     * True while the date picker is in use. The text watcher ignores changes during this time, so
     * writing the chosen date into the search field does not turn it into a "search!" query.
     */
    private boolean dateViewMode = false;
    /**
     * Used only to stamp the reward date when an operation is launched, in yyyy-MM-dd HH:mm:ss
     * form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * This field and the next two hold the slide that is waiting for the off-duty dialog.
     * updateOnDuty's success callback reads them instead of its own parameters.
     */
    private STShipmentInfo selectedShipmentInfo;
    private SlideToActView selectedSlidingButton;
    /**
     * True when the pending slide came from a gray, outside-geofence slider. After going on duty
     * the flow then shows the geofence confirmation dialog instead of opening the operation screen
     * directly.
     */
    private boolean slideNeedConfirmation = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_shipment, container,false);

        rewardInfo = new STRewardInfo();
        receiver = new STShipmentFragmentReceiver();
        // Both actions go into one filter, so a single registration covers both broadcasts. The
        // receiver is unregistered only in onDestroy, not in onDestroyView.
        podUploadIntentFilter.addAction("com.fenvitix.sensor.fmsIntentFilter");
        podUploadIntentFilter.addAction("com.fenvitix.sensor.SELF_ASSIGNED_SUCCESS_INTENT_FILTER");
        getContext().registerReceiver(receiver, podUploadIntentFilter);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // A swipe refreshes without the progress overlay, because the swipe spinner already shows
        // activity. It passes isInitial false, so the listener's timer is stopped and restarted
        // around the fetch.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getShipments(false, false);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        titleLabel = (TextView) view.findViewById(R.id.shipment_title);
        listView = (ListView) view.findViewById(R.id.shipment_listview);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        statusLabel = (TextView) view.findViewById(R.id.status_label);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        timerProgressBar = (ProgressBar) view.findViewById(R.id.timer_progress_bar);
        // The countdown bar starts full, at 100, before any timer runs.
        timerProgressBar.setProgress((int) timerProgress);

        searchField = (EditText) view.findViewById(R.id.search_field);
        tollBarLayout = (RelativeLayout) view.findViewById(R.id.toolbar_layout);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        cancelSearchButton = (Button) view.findViewById(R.id.cancel_button);
        // The search bar starts hidden behind the toolbar. The search and cancel animations later
        // swap the two.
        searchLayout.setVisibility(View.GONE);
        tollBarLayout.setVisibility(View.VISIBLE);
        cancelSearchButton.setOnClickListener(this);

        adapter = new ShipmentListAdapter(getContext(), shipmentInfoList);
        listView.setAdapter(adapter);

        refreshButton = (Button) view.findViewById(R.id.refresh_button);
        noShipmentLayout = (RelativeLayout) view.findViewById(R.id.no_shipment_layout);
        noShipmentLabel = (TextView) view.findViewById(R.id.no_shipment_label);
        noShipmentLayout.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);

        // The overlay and the list both start hidden. getShipments and loadShipments decide which
        // of the list, overlay or empty layout to show.
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // The clicked position indexes the shared shipmentInfoList, which holds exactly the rows
        // the adapter shows, so the detail screen gets the tapped shipment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), STShipmentDetailActivity.class);
                intent.putExtra("extra_shipment_info", shipmentInfoList.get(i));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        originButton = (Button) view.findViewById(R.id.origin_button);
        destinationButton = (Button) view.findViewById(R.id.destination_button);
        tenderButton = (Button) view.findViewById(R.id.tender_button);

        TextView dateButton = (TextView) view.findViewById(R.id.date_button);
        Button searchButton = (Button) view.findViewById(R.id.search_button);
        Button filterButton = (Button) view.findViewById(R.id.filter_button);
        Button addButton = (Button) view.findViewById(R.id.add_button);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        originButton.setOnClickListener(this);
        destinationButton.setOnClickListener(this);
        tenderButton.setOnClickListener(this);

        // Each keystroke runs a new local database query. The network is not used here.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher skips its work while the date picker writes its value into the
                // field.
                if (!dateViewMode) {
                    // A non-empty text becomes a "search!" query. Clearing the field also drops
                    // any date filter, so the list goes back to the unfiltered view.
                    if (charSequence.length() > 0) {
                        viewBy = "search!";
                        viewBy += charSequence;
                    } else {
                        viewDate = "";
                        viewBy = "";
                    }
                    loadShipments();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The keyboard's Done action only hides the keyboard. Returning true consumes the action
        // so it goes no further.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // With cached shipments, the cache is shown at once and the fetch runs silently in the
        // background. Without a cache, the progress overlay covers the empty list until the fetch
        // answers. Both calls pass isInitial true, so the timer listener is not told on first
        // load.
        if (STDatabaseHandler.getInstance(getContext()).isLocalShipmentAvailable()) {
            getShipments( false, true);
            loadShipments();
        } else {
            getShipments( true, true);
        }

        // Labels are set only after every view above is bound, because setupUiText writes to those
        // fields.
        setupUiText();

        ((STMainBottomNavActivity) getActivity()).setMainListener(this);

        return view;
    }

    /**
     * The location listener is attached on each resume. When the service is not running, no
     * updates arrive and currentLocation stays as it was.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setLocationListener(this);
        }
    }

    /**
     * Teardown mirrors onCreateView and onResume: the receiver is unregistered and the service
     * listener is cleared, so the service holds no reference to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null && getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }

        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().setLocationListener(null);
        }
    }

    /**
     * All visible labels come from STLanguageHandler by key. Cancel and the empty-list label are
     * shown uppercased.
     */
    private void setupUiText() {
        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("shipment"));
        originButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("active"));
        destinationButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("complete"));
        cancelSearchButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text").toUpperCase());
        searchField.setHint(STLanguageHandler.getInstance(getContext()).getStringValue("start_typing_to_search"));
        statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("loading_text"));
        refreshButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("refresh"));
    }

    /**
     * Counts down from REFRESH_SECONDS with one tick per second. Each tick sets the bar to the
     * remaining share: with 150000 ms left, 150000 / 300000 * 100 gives 50.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(REFRESH_SECONDS, 1000) {
            public void onTick(long millisUntilFinished) {
                timerProgress = (float) (millisUntilFinished)/ (float) REFRESH_SECONDS * 100f;
                // On API 24 and later the bar animates to the new value. Earlier versions jump to
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timerProgressBar.setProgress((int) timerProgress, true);
                } else {
                    timerProgressBar.setProgress((int) timerProgress);
                }
                Log.d(TAG, "onTick: m-seconds remaining, timerProgress: "
                        + millisUntilFinished
                        + ", " + timerProgress);
            }

            // When the countdown ends, shipments are fetched silently, but only while the fragment
            // is still attached.
            public void onFinish() {
                if (getContext() != null) {
                    getShipments(false, false);
                }
            }
        }.start();
        timerRunning = true;
    }

    /**
     * Resets the flag and refills the bar to 100 even when no timer exists. Cancel is called only
     * on a live timer, and the field is nulled so a later stop does nothing twice.
     */
    private void stopTimer() {
        timerRunning = false;

        timerProgress = 100;
        timerProgressBar.setProgress((int) timerProgress);

        if (countDownTimer != null) {
            Log.d(TAG, "stopTimer: Cancelling timer...");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Listens for the two actions added in onCreateView. Both start the same silent, non-initial
     * refetch.
     */
    private class STShipmentFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the fragment has detached, so the code returns early
            // instead of using a null context.
            if (getContext() == null || intent == null) {
                return;
            }
            if (intent.getAction() != null && intent.getAction().equals("com.fenvitix.sensor.fmsIntentFilter")) {
                getShipments(false, false);
            } else if (intent.getAction() != null && intent.getAction().equals("com.fenvitix.sensor.SELF_ASSIGNED_SUCCESS_INTENT_FILTER")) {
                getShipments(false, false);
            }
        }
    }

    /**
     * Fetches the full shipment list from the server and replaces the local table with it, then
     * refreshes the shown list from that table. needProgress shows the overlay. isInitial
     * suppresses the timer-listener calls on the first load.
     */
    private void getShipments(boolean needProgress, final boolean isInitial) {
        // The timer is stopped before the request goes out, so the countdown does not run out
        // during the fetch. Every response path below restarts it.
        if (shipmentFragmentListener != null && !isInitial) {
            shipmentFragmentListener.onTimerStopped();
        }
        // With needProgress, the empty-state layout is hidden so the overlay is not drawn on top
        // of it.
        if (needProgress) {
            noShipmentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Each fetch uses its own handler with its own listener, so overlapping fetches do not
        // share callbacks.
        STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                // The answer may come after the fragment has detached. Without a context the
                // database and views cannot be used, so the response is dropped.
                if (getContext() == null) {
                    return;
                }
                if (response != null) {
                    try {
                        // The response must be a JSON array. If it is not, this constructor throws
                        // before the table reset, so the cached shipments survive.
                        JSONArray jsonArray = new JSONArray(response);
                        // Reset shipment table and put the newer one
                        STDatabaseHandler.getInstance(getContext()).resetShipmentTable();
                        // Each array element is turned into an STShipmentInfo by Gson and stored
                        // through its own store method. The element order is the insertion order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            STShipmentInfo shipmentInfo = gson.fromJson(object.toString(), STShipmentInfo.class);
                            shipmentInfo.store(getContext());
                        }
                        // The list is re-read from the table so the current filters and sort apply
                        // to the fresh data. This also hides the progress overlay.
                        loadShipments();
                        if (shipmentFragmentListener != null && !isInitial) {
                            shipmentFragmentListener.onTimerStarted();
                        }

                        // Ends the pull-to-refresh spinner on success. The failure paths below do
                        // the same.
                        swipeContainer.setRefreshing(false);
                    } catch (JSONException e) {
                        progressLayout.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                        if (shipmentFragmentListener != null && !isInitial) {
                            shipmentFragmentListener.onTimerStarted();
                        }
                        if (shipmentInfoList.size() == 0) {
                            listView.setVisibility(View.GONE);
                            noShipmentLayout.setVisibility(View.VISIBLE);
                        }
                        e.printStackTrace();
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    if (shipmentFragmentListener != null && !isInitial) {
                        shipmentFragmentListener.onTimerStarted();
                    }
                    if (shipmentInfoList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        noShipmentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                if (getContext() == null) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (shipmentFragmentListener != null && !isInitial) {
                    shipmentFragmentListener.onTimerStarted();
                }
                if (shipmentInfoList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noShipmentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is set before this call, so a result of any kind reaches the callbacks
        // above.
        networkHandler.getShipments();
    }

    /**
     * Reads the filtered, sorted page from the local table into the shared list and picks the list
     * or the empty state. The local variable has the same name as the field. this.shipmentInfoList
     * is the shared list and the bare name is the query result.
     */
    private void loadShipments() {
        shipmentInfoList.clear();
        List<STShipmentInfo> shipmentInfoList = null;
        // For the tender tab every returned row is stamped "TENDER". getView picks the tender
        // layout only from the item's status, so without this stamp these rows would draw as
        // normal shipments.
        if (status.equals("TENDER")) {
            shipmentInfoList = STDatabaseHandler.getInstance(getContext()).getShipmentList(String.valueOf(page), String.valueOf(pageSize),
                    viewBy, sortBy, viewDate, status);

            Log.d(TAG, "loadShipments: IKT-list.size: " + shipmentInfoList.size());
            // Mark every listed shipment as TENDER
            for (int i = 0; i < shipmentInfoList.size(); i++) {
                shipmentInfoList.get(i).setStatus("TENDER");
            }
        } else {
            shipmentInfoList = STDatabaseHandler.getInstance(getContext()).getShipmentList(String.valueOf(page), String.valueOf(pageSize),
                    viewBy, sortBy, viewDate, status);

            Log.d(TAG, "loadShipments: IKT-list.size: " + shipmentInfoList.size());
        }
        // The query result is copied into the shared list instead of replacing it, so the adapter
        // keeps the same list reference.
        this.shipmentInfoList.addAll(shipmentInfoList);
        if (this.shipmentInfoList.size() > 0) {
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noShipmentLayout.setVisibility(View.GONE);
        } else {
            // Both the spinner and the overlay are hidden. If the spinner stayed visible, a later
            // overlay such as the on-duty one would reappear with it.
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.VISIBLE);

            // While a search is active, the empty message ends with the typed text. With no
            // search, which includes date mode because onDateSet clears viewBy, the generic
            // message is shown uppercased.
            if (!viewBy.equalsIgnoreCase("")) {
                noShipmentLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_shipment_found") + " " +
                        searchField.getText().toString());
            } else {
                noShipmentLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_shipment").toUpperCase());
            }
        }

        // Redraws every row. This also rebinds the slide listeners, since getView sets them again
        // each time.
        adapter.notifyDataSetChanged();
    }

    /**
     * The keyboard is hidden through the window token of whatever view has focus. With nothing
     * focused the method does nothing.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(manager != null)
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs only when a view has focus, which the search button makes sure of by calling
     * requestFocus first. SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    private void showKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager manager
                    = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (manager != null)
                manager
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * One dispatcher for every clickable view, keyed by resource id. The view parameter hides the
     * fragment's view field inside this method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_button:
                // The refresh button fetches with the overlay shown, as a non-initial fetch, so
                // the timer listener is stopped and restarted.
                getShipments(true, false);
                break;
            case R.id.add_button:
                // Self assigned loads
                Intent intent = new Intent(getActivity(), STSelfAssignActivity.class);
                intent.putExtra("extra_open_camera", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.search_button:
                // The search bar is made visible and focused before it animates down. The toolbar
                // is hidden only when the animation ends, so the bar slides over it instead of
                // leaving a gap.
                searchLayout.setVisibility(View.VISIBLE);
                searchField.requestFocus();
                showKeyboard();

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.down_from_top);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tollBarLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                searchLayout.startAnimation(animation);
                break;
            case R.id.date_button:
                // Entering date mode first makes the text watcher ignore the date that onDateSet
                // writes into the search field.
                hideKeyboard();
                dateViewMode = true;
                // The picker opens on today's date. Calendar months count from zero, and the
                // picker uses the same convention.
                Calendar calendar = Calendar.getInstance();
                int year, month, day;
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Day and month are zero-padded to two digits, and the zero-based
                                // month gets 1 added. monthOfYear 2 and dayOfMonth 5 become "03"
                                // and "05", giving yyyy-03-05.
                                String day = String.valueOf(dayOfMonth);
                                if (day.length() == 1) {
                                    day = "0" + day;
                                }
                                String month = String.valueOf(monthOfYear + 1);
                                if (month.length() == 1) {
                                    month = "0" + month;
                                }
                                String year2 = String.valueOf(year);

                                viewDate = year2 + "-" + month + "-" + day;
                                // The date is written into the search field so the user can see
                                // it. dateViewMode is still true here, so the watcher does not
                                // react to this change.
                                searchField.setText(viewDate);
                                // Search text and status are both cleared, so the date query
                                // covers every status. The tab highlight is not changed.
                                viewBy = "";
                                status = "";
                                hideKeyboard();
                                loadShipments();

                                // Leaves date mode only after the query has run, so later typing
                                // is treated as a search again.
                                dateViewMode = false;
                            }
                        }, year, month, day);
                datePickerDialog.show();
                // After show, the negative button gets a localized label and a listener that does
                // nothing more.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                break;
            case R.id.cancel_button:
                // Every filter except status and sort is cleared. dateViewMode is still set when
                // the field is emptied, so the watcher may skip that change. The explicit
                // loadShipments below covers that case.
                hideKeyboard();
                viewBy = "";
                viewDate = "";
                searchField.setText("");
                dateViewMode = false;

                loadShipments();

                // The toolbar is shown first and then animated in. The search bar is removed only
                // when the animation ends, so the two do not flash.
                tollBarLayout.setVisibility(View.VISIBLE);
                Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.down_from_top);
                animation2.setAnimationListener(new Animation.AnimationListener() {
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
                tollBarLayout.startAnimation(animation2);
                break;
            case R.id.filter_button:
                // The sort menu marks the current sort with a check prefix. If sortBy is
                // "pickupStartDt", only the pickup entry gets the mark.
                String shipmentNum = STLanguageHandler.getInstance(getContext()).getStringValue("shipment_number");
                String pickupDate = STLanguageHandler.getInstance(getContext()).getStringValue("pickup_date");
                String deliveryDate = STLanguageHandler.getInstance(getContext()).getStringValue("delivery_date");

                if (sortBy.equals("shipmentNumber")) {
                    shipmentNum = "☑ " + shipmentNum;
                } else if (sortBy.equals("pickupStartDt")) {
                    pickupDate = "☑ " + pickupDate;
                } else if (sortBy.equals("deliveryStartDt")) {
                    deliveryDate = "☑ " + deliveryDate;
                }
                // Titles are passed in the order shipment number, pickup date, delivery date.
                // onOtherButtonClick maps indexes 0, 1 and 2 back to sort keys in this same order.
                ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text").toUpperCase())
                        .setOtherButtonTitles(shipmentNum,
                                pickupDate,
                                deliveryDate)
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                break;
            case R.id.origin_button:
                // The three toggles are a segmented control. Each case sets one selected
                // background, resets the other two, and then reloads with the new status filter.
                originButton.setBackgroundResource(R.drawable.far_left_toggle_selected_bg);
                destinationButton.setBackgroundResource(R.drawable.middle_toggle_normal_bg);
                tenderButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);

                status = "";
                loadShipments();
                break;
            case R.id.destination_button:
                originButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
                destinationButton.setBackgroundResource(R.drawable.middle_toggle_selected_bg);
                tenderButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);

                // The status filter is passed to the database query as is. Only "TENDER" gets
                // extra handling in loadShipments.
                status = "Delivered";
                loadShipments();
                break;
            case R.id.tender_button:
                originButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
                destinationButton.setBackgroundResource(R.drawable.middle_toggle_normal_bg);
                tenderButton.setBackgroundResource(R.drawable.far_right_toggle_selected_bg);

                status = "TENDER";
                loadShipments();
                break;

        }
    }

    /**
     * Dismissing the sheet, whether by cancel or an outside touch, leaves the sort unchanged.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {

    }

    /**
     * Maps the tapped entry back to a sort key in the order the titles were given. Any other index
     * keeps sortBy but still reloads.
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

    // STMainShipmentFragmentListener override
    @Override
    public void onTimerUpdated(float progress) {
        // The main activity drives the progress bar here. A float progress is cut to an int, so
        // 49.9 shows as 49.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            timerProgressBar.setProgress((int) progress, true);
        } else {
            timerProgressBar.setProgress((int) progress);
        }
    }

    /**
     * Nothing reloads here. The list refreshes when onShipmentReloaded arrives.
     */
    @Override
    public void onTimerFinished() {
        Log.d(TAG, "onTimerFinished: IKT-timer finished, waiting for get shipment reloaded...");
    }

    @Override
    public void onShipmentReloaded() {
        Log.d(TAG, "onShipmentReloaded: IKT-shipment reloaded...");
        if (getContext() != null) {
            loadShipments();
        }
    }

    /**
     * The parent implements this to pause its refresh countdown during a fetch and restart it
     * afterwards.
     */
    public interface STShipmentFragmentListener {
        void onTimerStarted();

        void onTimerStopped();
    }

    // ==================== ShipmentListAdapter ============================

    private class ShipmentListAdapter extends BaseAdapter {
        /**
         * This is the fragment's shipmentInfoList, the same instance, so changes made there show
         * after notifyDataSetChanged.
         */
        private List<STShipmentInfo> mObjectList;
        private Context mContext;

        ShipmentListAdapter(Context context, List<STShipmentInfo> objectList) {
            this.mContext = context;
            this.mObjectList = objectList;
        }

        @Override
        public int getCount() {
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View mNewView = view;
            ShipmentTenderItemHolder tenderItemHolder;
            final STShipmentInfo dItem = mObjectList.get(i);

            if (dItem.getStatus() != null && dItem.getStatus().equals("TENDER")) {
                // A recycled view is reused only when its tag is a tender holder. The ListView can
                // hand back a row inflated for one of the other layouts, and that row lacks the
                // tender views.
                if (view == null) {
                    mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_tender, viewGroup, false);
                    tenderItemHolder = new ShipmentTenderItemHolder();
                    tenderItemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                    tenderItemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                    tenderItemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                    tenderItemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                    tenderItemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                    tenderItemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                    tenderItemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                    tenderItemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                    tenderItemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                    tenderItemHolder.acceptButton = (SlideToActView) mNewView.findViewById(R.id.accept_button);
                    tenderItemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                    tenderItemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                    mNewView.setTag(tenderItemHolder);
                } else {
                    if (view.getTag() instanceof ShipmentTenderItemHolder) {
                        tenderItemHolder = (ShipmentTenderItemHolder) view.getTag();
                    } else {
                        mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_tender, viewGroup, false);
                        tenderItemHolder = new ShipmentTenderItemHolder();
                        tenderItemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                        tenderItemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                        tenderItemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                        tenderItemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                        tenderItemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                        tenderItemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                        tenderItemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                        tenderItemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                        tenderItemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                        tenderItemHolder.acceptButton = (SlideToActView) mNewView.findViewById(R.id.accept_button);
                        tenderItemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                        tenderItemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                        mNewView.setTag(tenderItemHolder);
                    }
                }

                // Stop rows are rebuilt from scratch. A recycled row still holds the previous
                // shipment's stop children, so they are removed first.
                if (dItem.getStops() != null && dItem.getStops().length > 0) {
                    tenderItemHolder.childLayout.removeAllViews();
                    for (STShipmentStop shipmentStop : dItem.getStops()) {
                        View sView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_list_item_milkrun_child, null);
                        TextView sequenceLabel = sView.findViewById(R.id.sequence_label);
                        TextView stopTitleLabel = sView.findViewById(R.id.title_label);
                        TextView stopSubtitleLabel = sView.findViewById(R.id.subtitle_label);
                        TextView accessoryLabel = sView.findViewById(R.id.accessory_label);

                        String stopName = shipmentStop.getName();
                        String stopCity = shipmentStop.getCity();
                        String stopAddress = shipmentStop.getAddress();
                        sequenceLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                        // Title fallback goes name, then city, then "N/A". An empty name with city
                        // X shows X.
                        if (stopName == null || stopName.equals("")) {
                            if (stopCity ==  null || stopCity.equals("")) {
                                stopName = "N/A";
                            } else {
                                stopName = stopCity;
                            }
                        }
                        stopTitleLabel.setText(stopName);

                        // Subtitle fallback goes address, then city, then "N/A". An empty address
                        // and empty city show "N/A".
                        if (stopAddress == null || stopAddress.equals("")) {
                            if (stopCity == null || stopCity.equals("")) {
                                stopCity = "N/A";
                            }
                            stopAddress = stopCity;
                        }
                        stopSubtitleLabel.setText(stopAddress);

                        accessoryLabel.setVisibility(View.GONE);
                        tenderItemHolder.childLayout.addView(sView);
                    }
                    tenderItemHolder.childLayout.setVisibility(View.VISIBLE);
                } else {
                    tenderItemHolder.childLayout.setVisibility(View.GONE);
                }

                // Shipment dates are parsed from this pattern after being converted to the device
                // time zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                if (tenderItemHolder.tenderTimer != null) {
                    // TODO: Change with the correct pickup date
                    tenderItemHolder.tenderTimer = new STShipmentTenderTimer(getContext(), "2018-03-20 20:30:00", tenderItemHolder.acceptButton);
                    tenderItemHolder.tenderTimer.startTimer();
                }

                // Changing icon color
                tenderItemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_tender,
                        R.color.colorAccent));

                // A missing, empty or literal "null" quantity shows as "0". A quantity 3 with load
                // type x shows as "3 X".
                String qty = "";
                if (dItem.getQty() == null || dItem.getQty().equals("") || dItem.getQty().equalsIgnoreCase("null")) {
                    qty = "0";
                } else {
                    qty = dItem.getQty();
                }

                tenderItemHolder.shipmentNumLabel.setText(dItem.getShipmentNbr());
                tenderItemHolder.originLabel.setText(dItem.getPickup().getCity() + ", " + dItem.getPickup().getState());
                tenderItemHolder.destinationLabel.setText(dItem.getDelivery().getCity() + ", " + dItem.getDelivery().getState());

                tenderItemHolder.quantityValLabel.setText(qty + " " + dItem.getLoadType().toUpperCase());
                tenderItemHolder.weightValLabel.setText(dItem.getWt());
                tenderItemHolder.volumeValLabel.setText(dItem.getVol());

                // Tender rows always show the pickup start date. A missing, empty or "null" value
                // shows the placeholders "DATE" and "N/A".
                if(dItem.getPickupStartDt() != null
                        && !dItem.getPickupStartDt().equalsIgnoreCase("null")
                        && !dItem.getPickupStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getPickupStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        // The date is shown as MM/dd/yy and the time as hh:mm a. Some locales
                        // print the marker as a.m. or p.m., so those are rewritten, and 14:05
                        // shows as 02:05 PM.
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        tenderItemHolder.dateLabel.setText(currentDate);
                        tenderItemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    tenderItemHolder.dateLabel.setText("DATE");
                    tenderItemHolder.timeLabel.setText("N/A");
                }

                // The listener is replaced on every bind, so a recycled slider always assigns the
                // shipment this row shows now.
                tenderItemHolder.acceptButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                    @Override
                    public void onSlideComplete(SlideToActView slideToActView) {
                        Log.d(TAG, "onClick: IKT-clicking on accept button shipment ID: " + dItem.getId());

                        // Assign load
                        assignLoad(dItem);
                    }
                });
                // The row is returned through the view variable, so the tender branch and the
                // other branches share the single return below.
                view = mNewView;
            } else {
                // Delivered rows never get sliders. With stops they use the V2 layout, whose stop
                // sliders depend on each stop's action.
                if (dItem.getStatus().equals("Delivered")) {
                    if (dItem.getStops() != null && dItem.getStops().length > 0) {
                        view = getWithTouchListViewItemV2(mNewView, viewGroup, dItem);
                    } else {
                        view = getNoTouchListViewItem(mNewView, viewGroup, dItem);
                    }
                } else if (dItem.getStatus().equals("Created")) {
                    // A company config that opts out of touch at pickup makes a Created shipment
                    // read-only. Only the exact value "Y" counts.
                    if (dItem.getCompanyConfig() != null
                            && dItem.getCompanyConfig().getPickupNoTouch() != null
                            && dItem.getCompanyConfig().getPickupNoTouch().equals("Y")) {
                        view = getNoTouchListViewItem(mNewView, viewGroup, dItem);
                    } else {
                        if (dItem.getStops() != null && dItem.getStops().length > 0) {
                            view = getWithTouchListViewItemV2(mNewView, viewGroup, dItem);
                        } else {
                            view = getWithTouchListViewItem(mNewView, viewGroup, dItem);
                        }
                    }
                } else {
                    // Any other status, such as Picked Up, is checked against the delivery opt-out
                    // instead of the pickup one.
                    if (dItem.getCompanyConfig() != null
                            && dItem.getCompanyConfig().getDeliveryNoTouch() != null
                            && dItem.getCompanyConfig().getDeliveryNoTouch().equals("Y")) {
                        view = getNoTouchListViewItem(mNewView, viewGroup, dItem);
                    } else {
                        if (dItem.getStops() != null && dItem.getStops().length > 0) {
                            view = getWithTouchListViewItemV2(mNewView, viewGroup, dItem);
                        } else {
                            view = getWithTouchListViewItem(mNewView, viewGroup, dItem);
                        }
                    }
                }
            }
            return view;
        }

        @NonNull
        private View getWithTouchListViewItem(View view, ViewGroup viewGroup, final STShipmentInfo dItem) {
            View mNewView;
            ShipmentItemHolder itemHolder;
            if (view == null) {
                mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_normal, viewGroup, false);
                itemHolder = new ShipmentItemHolder();
                itemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                itemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                itemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                itemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                itemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                itemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                itemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                itemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                itemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                itemHolder.pickupButton = (SlideToActView) mNewView.findViewById(R.id.pickup_button);
                itemHolder.deliveryButton = (SlideToActView) mNewView.findViewById(R.id.delivery_button);
                itemHolder.pickupGrayButton = (SlideToActView) mNewView.findViewById(R.id.pickup_gray_button);
                itemHolder.deliveryGrayButton = (SlideToActView) mNewView.findViewById(R.id.delivery_gray_button);
                itemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                itemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                mNewView.setTag(itemHolder);
            } else {
                // A recycled row is reused only if its tag is this layout's holder. Otherwise a
                // fresh row is inflated so the holder's fields are never missing.
                if (view.getTag() instanceof ShipmentItemHolder) {
                    itemHolder = (ShipmentItemHolder) view.getTag();
                    mNewView = view;
                } else  {
                    mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_normal, viewGroup, false);
                    itemHolder = new ShipmentItemHolder();
                    itemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                    itemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                    itemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                    itemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                    itemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                    itemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                    itemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                    itemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                    itemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                    itemHolder.pickupButton = (SlideToActView) mNewView.findViewById(R.id.pickup_button);
                    itemHolder.deliveryButton = (SlideToActView) mNewView.findViewById(R.id.delivery_button);
                    itemHolder.pickupGrayButton = (SlideToActView) mNewView.findViewById(R.id.pickup_gray_button);
                    itemHolder.deliveryGrayButton = (SlideToActView) mNewView.findViewById(R.id.delivery_gray_button);
                    itemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                    itemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                    mNewView.setTag(itemHolder);
                }
            }

            if (dItem.getStops() != null && dItem.getStops().length > 0) {
                itemHolder.childLayout.removeAllViews();
                for (STShipmentStop shipmentStop : dItem.getStops()) {
                    View sView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_list_item_milkrun_child, null);
                    TextView sequenceLabel = sView.findViewById(R.id.sequence_label);
                    TextView stopTitleLabel = sView.findViewById(R.id.title_label);
                    TextView stopSubtitleLabel = sView.findViewById(R.id.subtitle_label);
                    TextView accessoryLabel = sView.findViewById(R.id.accessory_label);

                    String stopName = shipmentStop.getName();
                    String stopCity = shipmentStop.getCity();
                    String stopAddress = shipmentStop.getAddress();
                    sequenceLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                    if (stopName == null || stopName.equals("")) {
                        if (stopCity ==  null || stopCity.equals("")) {
                            stopName = "N/A";
                        } else {
                            stopName = stopCity;
                        }
                    }
                    stopTitleLabel.setText(stopName);

                    if (stopAddress == null || stopAddress.equals("")) {
                        if (stopCity == null || stopCity.equals("")) {
                            stopCity = "N/A";
                        }
                        stopAddress = stopCity;
                    }
                    stopSubtitleLabel.setText(stopAddress);

                    accessoryLabel.setVisibility(View.GONE);
                    itemHolder.childLayout.addView(sView);
                }
                itemHolder.childLayout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.childLayout.setVisibility(View.GONE);
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // Blue and gray sliders share the same localized text. Only their look and slide
            // handling differ.
            itemHolder.pickupButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_pickup"));
            itemHolder.pickupGrayButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_pickup"));
            itemHolder.deliveryButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_deliver"));
            itemHolder.deliveryGrayButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_deliver"));

            String qty = "";
            if (dItem.getQty() == null || dItem.getQty().equals("") || dItem.getQty().equalsIgnoreCase("null")) {
                qty = "0";
            } else {
                qty = dItem.getQty();
            }

            itemHolder.shipmentNumLabel.setText(dItem.getShipmentNbr());
            itemHolder.originLabel.setText(dItem.getPickup().getCity() + ", " + dItem.getPickup().getState());
            itemHolder.destinationLabel.setText(dItem.getDelivery().getCity() + ", " + dItem.getDelivery().getState());

            itemHolder.quantityValLabel.setText(qty + " " + dItem.getLoadType().toUpperCase());
            itemHolder.weightValLabel.setText(dItem.getWt());
            itemHolder.volumeValLabel.setText(dItem.getVol());

            // Created shows a pickup slider. With geofencing on, it is blue within range of the
            // pickup point and gray elsewhere. With geofencing off, the blue slider always shows.
            if (dItem.getStatus() != null && dItem.getStatus().equals("Created")) {
                // Check geofence configuration
                if (isGeoFenceEnabled(dItem)) {
                    // Check if inside geofence, show blue or gray slider
                    if (isInsideGeoFenceRadius(dItem)) {
                        itemHolder.pickupButton.setVisibility(View.VISIBLE);
                        itemHolder.deliveryButton.setVisibility(View.GONE);
                        itemHolder.pickupGrayButton.setVisibility(View.GONE);
                        itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                    } else {
                        itemHolder.pickupButton.setVisibility(View.GONE);
                        itemHolder.deliveryButton.setVisibility(View.GONE);
                        itemHolder.pickupGrayButton.setVisibility(View.VISIBLE);
                        itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.pickupButton.setVisibility(View.VISIBLE);
                    itemHolder.deliveryButton.setVisibility(View.GONE);
                    itemHolder.pickupGrayButton.setVisibility(View.GONE);
                    itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                }

                // Changing icon color
                itemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_pickup,
                        R.color.colorAccent));
            } else if (dItem.getStatus() != null && dItem.getStatus().equals("Picked Up")) {
                // Picked Up moves the row to the delivery slider, checked against the delivery
                // point, and the in-transit icon.
                if (isGeoFenceEnabled(dItem)) {
                    // Check if inside geofence, show blue or gray slider
                    if (isInsideGeoFenceRadius(dItem)) {
                        itemHolder.pickupButton.setVisibility(View.GONE);
                        itemHolder.deliveryButton.setVisibility(View.VISIBLE);
                        itemHolder.pickupGrayButton.setVisibility(View.GONE);
                        itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                    } else {
                        itemHolder.pickupButton.setVisibility(View.GONE);
                        itemHolder.deliveryButton.setVisibility(View.GONE);
                        itemHolder.pickupGrayButton.setVisibility(View.GONE);
                        itemHolder.deliveryGrayButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.pickupButton.setVisibility(View.GONE);
                    itemHolder.deliveryButton.setVisibility(View.VISIBLE);
                    itemHolder.pickupGrayButton.setVisibility(View.GONE);
                    itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                }

                // Changing icon color
                itemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_intransit,
                        R.color.colorAccent));
            } else {
                // Included case when shipment status NULL
                if (isGeoFenceEnabled(dItem)) {
                    // Check if inside geofence, show blue or gray slider
                    if (isInsideGeoFenceRadius(dItem)) {
                        itemHolder.pickupButton.setVisibility(View.VISIBLE);
                        itemHolder.deliveryButton.setVisibility(View.GONE);
                        itemHolder.pickupGrayButton.setVisibility(View.GONE);
                        itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                    } else {
                        itemHolder.pickupButton.setVisibility(View.GONE);
                        itemHolder.deliveryButton.setVisibility(View.GONE);
                        itemHolder.pickupGrayButton.setVisibility(View.VISIBLE);
                        itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.pickupButton.setVisibility(View.VISIBLE);
                    itemHolder.deliveryButton.setVisibility(View.GONE);
                    itemHolder.pickupGrayButton.setVisibility(View.GONE);
                    itemHolder.deliveryGrayButton.setVisibility(View.GONE);
                }
                // Changing icon color
                itemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_pickup,
                        R.color.colorAccent));
            }

            // The slide listeners below reset the sliders of this holder, meaning the row being
            // bound now.
            final ShipmentItemHolder holder = itemHolder;

            // A blue slide while off duty stores the shipment and slider and asks the user to go
            // on duty first. On duty, the reward is marked inside the geofence and the operation
            // opens at once. The slider is reset so the row can be used again.
            itemHolder.pickupButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView slideToActView) {
                    if (STSettingInfo.isOffDutyEnabled(getContext())) {
                        selectedShipmentInfo = dItem;
                        selectedSlidingButton = holder.pickupButton;
                        slideNeedConfirmation = false;
                        offDutySlideAction(null, holder.pickupButton);
                    } else {
                        if (rewardInfo != null) {
                            rewardInfo.setInsideGeofence(true);
                        }
                        startShipmentOperationActivity(dItem, null);
                        holder.pickupButton.resetSlider();
                    }
                }
            });
            itemHolder.deliveryButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView slideToActView) {
                    if (STSettingInfo.isOffDutyEnabled(getContext())) {
                        selectedShipmentInfo = dItem;
                        selectedSlidingButton = holder.deliveryButton;
                        slideNeedConfirmation = false;
                        offDutySlideAction(null, holder.deliveryButton);
                    } else {
                        if (rewardInfo != null) {
                            rewardInfo.setInsideGeofence(true);
                        }
                        startShipmentOperationActivity(dItem, null);
                        holder.deliveryButton.resetSlider();
                    }
                }
            });

            // A gray slide marks the reward as outside the geofence and asks for confirmation
            // before opening the operation. The off-duty path sets slideNeedConfirmation so that
            // confirmation still happens after going on duty.
            itemHolder.pickupGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView slideToActView) {
                    if (STSettingInfo.isOffDutyEnabled(getContext())) {
                        selectedShipmentInfo = dItem;
                        selectedSlidingButton = holder.pickupGrayButton;
                        slideNeedConfirmation = true;
                        offDutySlideAction(null, holder.pickupGrayButton);
                    } else {
                        if (rewardInfo != null) {
                            rewardInfo.setInsideGeofence(false);
                        }
                        confirmSlideAction(dItem, null, holder.pickupGrayButton);
                    }
                }
            });
            itemHolder.deliveryGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView slideToActView) {
                    if (STSettingInfo.isOffDutyEnabled(getContext())) {
                        selectedShipmentInfo = dItem;
                        selectedSlidingButton = holder.deliveryGrayButton;
                        slideNeedConfirmation = true;
                        offDutySlideAction(null, holder.deliveryGrayButton);
                    } else {
                        if (rewardInfo != null) {
                            rewardInfo.setInsideGeofence(false);
                        }
                        confirmSlideAction(dItem, null, holder.deliveryGrayButton);
                    }
                }
            });

            // The header shows the pickup start for Created and the delivery start for every other
            // status, with the same placeholders when the value is missing.
            if (dItem.getStatus().equals("Created")) {
                if(dItem.getPickupStartDt() != null
                        && !dItem.getPickupStartDt().equalsIgnoreCase("null")
                        && !dItem.getPickupStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getPickupStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        itemHolder.dateLabel.setText(currentDate);
                        itemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    itemHolder.dateLabel.setText("DATE");
                    itemHolder.timeLabel.setText("N/A");
                }
            } else {
                if(dItem.getDeliveryStartDt() != null
                        && !dItem.getDeliveryStartDt().equalsIgnoreCase("null")
                        && !dItem.getDeliveryStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getDeliveryStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        itemHolder.dateLabel.setText(currentDate);
                        itemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    itemHolder.dateLabel.setText("DATE");
                    itemHolder.timeLabel.setText("N/A");
                }
            }

            return mNewView;
        }

        /**
         * Builds a per-stop row. Instead of one origin and destination, each stop gets its own
         * child row with its date, marker and a slider chosen by that stop's action and geofence.
         * The header keeps only the number, quantity, weight, volume and date.
         */
        private View getWithTouchListViewItemV2(View view, ViewGroup viewGroup, final STShipmentInfo dItem) {
            View mNewView;
            ShipmentItemHolderV2 itemHolder;
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (view == null) {
                mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_normal_v2, viewGroup, false);
                itemHolder = new ShipmentItemHolderV2();
                itemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                itemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                itemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                itemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                itemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                itemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                itemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                itemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                itemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                mNewView.setTag(itemHolder);
            } else {
                if (view.getTag() instanceof ShipmentItemHolderV2) {
                    itemHolder = (ShipmentItemHolderV2) view.getTag();
                    mNewView = view;
                } else  {
                    mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_normal_v2, viewGroup, false);
                    itemHolder = new ShipmentItemHolderV2();
                    itemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                    itemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                    itemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                    itemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                    itemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                    itemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                    itemHolder.valueLabel = (TextView) mNewView.findViewById(R.id.value_label);
                    itemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                    itemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                    mNewView.setTag(itemHolder);
                }
            }

            // Child rows are cleared first because a recycled V2 row still carries the last
            // shipment's stops and their listeners.
            if (dItem.getStops() != null && dItem.getStops().length > 0) {
                itemHolder.childLayout.removeAllViews();
                for (STShipmentStop shipmentStop : dItem.getStops()) {
                    View sView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_list_item_milkrun_child, null);
                    TextView sequenceLabel = sView.findViewById(R.id.sequence_label);
                    TextView stopTitleLabel = sView.findViewById(R.id.title_label);
                    TextView stopSubtitleLabel = sView.findViewById(R.id.subtitle_label);
                    TextView accessoryLabel = sView.findViewById(R.id.accessory_label);
                    TextView stopDateLabel = sView.findViewById(R.id.date_label);
                    TextView stopTimeLabel = sView.findViewById(R.id.time_label);
                    View topVerticalLine = sView.findViewById(R.id.vertical_line_top_view);
                    View bottomVerticalLine = sView.findViewById(R.id.vertical_line_bottom_view);
                    SlideToActView sPickupButton = sView.findViewById(R.id.pickup_button);
                    SlideToActView sPickupGrayButton = sView.findViewById(R.id.pickup_gray_button);
                    SlideToActView sDeliveryButton = sView.findViewById(R.id.delivery_button);
                    SlideToActView sDeliveryGrayButton = sView.findViewById(R.id.delivery_gray_button);
                    RelativeLayout sLayout = sView.findViewById(R.id.slider_button_layout);

                    // Each stop shows its own start date in the same MM/dd/yy and hh:mm a form.
                    // Here a parse failure also falls back to "DATE" and "N/A".
                    if (shipmentStop.getStartDt() != null
                            && !shipmentStop.getStartDt().equalsIgnoreCase("null")
                            && !shipmentStop.getStartDt().equals("")) {
                        String myDate = STUtils.convertToCurrentTimeZone(shipmentStop.getStartDt());

                        SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                        SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        try {
                            String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                            String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                            currentTime = currentTime.replace("p.m.", "PM");
                            stopDateLabel.setText(currentDate);
                            stopTimeLabel.setText(currentTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            stopDateLabel.setText("DATE");
                            stopTimeLabel.setText("N/A");
                        }
                    } else {
                        stopDateLabel.setText("DATE");
                        stopTimeLabel.setText("N/A");
                    }

                    String stopName = shipmentStop.getName();
                    String stopCity = shipmentStop.getCity();
                    String stopAddress = shipmentStop.getAddress();
                    sPickupButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_pickup").toUpperCase());
                    sPickupGrayButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_pickup").toUpperCase());
                    sDeliveryButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_deliver").toUpperCase());
                    sDeliveryGrayButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("slide_to_deliver").toUpperCase());

                    // Only "Pickup" and "Delivery" actions get a slider. Each is blue or gray by
                    // that stop's own geofence config and coordinates. Any other action, or none,
                    // hides the whole slider area.
                    if (shipmentStop.getAction() != null && !shipmentStop.getAction().equals("")) {
                        switch (shipmentStop.getAction()) {
                            case "Pickup":
                                if (isGeoFenceEnabledForStop(shipmentStop)) {
                                    if (isInsideGeoFenceRadiusForStop(shipmentStop)) {
                                        sPickupButton.setVisibility(View.VISIBLE);
                                        sPickupGrayButton.setVisibility(View.GONE);
                                        sDeliveryButton.setVisibility(View.GONE);
                                        sDeliveryGrayButton.setVisibility(View.GONE);
                                        sLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        sPickupButton.setVisibility(View.GONE);
                                        sPickupGrayButton.setVisibility(View.VISIBLE);
                                        sDeliveryButton.setVisibility(View.GONE);
                                        sDeliveryGrayButton.setVisibility(View.GONE);
                                        sLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    sPickupButton.setVisibility(View.VISIBLE);
                                    sPickupGrayButton.setVisibility(View.GONE);
                                    sDeliveryButton.setVisibility(View.GONE);
                                    sDeliveryGrayButton.setVisibility(View.GONE);
                                    sLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            case "Delivery":
                                if (isGeoFenceEnabledForStop(shipmentStop)) {
                                    if (isInsideGeoFenceRadiusForStop(shipmentStop)) {
                                        sPickupButton.setVisibility(View.GONE);
                                        sPickupGrayButton.setVisibility(View.GONE);
                                        sDeliveryButton.setVisibility(View.VISIBLE);
                                        sDeliveryGrayButton.setVisibility(View.GONE);
                                        sLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        sPickupButton.setVisibility(View.GONE);
                                        sPickupGrayButton.setVisibility(View.GONE);
                                        sDeliveryButton.setVisibility(View.GONE);
                                        sDeliveryGrayButton.setVisibility(View.VISIBLE);
                                        sLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    sPickupButton.setVisibility(View.GONE);
                                    sPickupGrayButton.setVisibility(View.GONE);
                                    sDeliveryButton.setVisibility(View.VISIBLE);
                                    sDeliveryGrayButton.setVisibility(View.GONE);
                                    sLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                sPickupButton.setVisibility(View.GONE);
                                sPickupGrayButton.setVisibility(View.GONE);
                                sDeliveryButton.setVisibility(View.GONE);
                                sDeliveryGrayButton.setVisibility(View.GONE);
                                sLayout.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        sPickupButton.setVisibility(View.GONE);
                        sPickupGrayButton.setVisibility(View.GONE);
                        sDeliveryButton.setVisibility(View.GONE);
                        sDeliveryGrayButton.setVisibility(View.GONE);
                        sLayout.setVisibility(View.GONE);
                    }

                    // Stop number 0 draws the pickup marker with no line above. Stop number 1000
                    // draws the delivery marker, with a line below only when it still has an
                    // action. Other numbers show their digits between two lines. Numbers 0, 1, 2,
                    // 1000 draw as pickup, "1", "2", delivery.
                    if (shipmentStop.getStopNbr() == 0) {
                        sequenceLabel.setText("");
                        sequenceLabel.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.pickup, R.color.white));
                        topVerticalLine.setVisibility(View.GONE);
                        bottomVerticalLine.setVisibility(View.VISIBLE);
                    } else if (shipmentStop.getStopNbr() == 1000) {
                        sequenceLabel.setText("");
                        sequenceLabel.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.delivery, R.color.white));
                        topVerticalLine.setVisibility(View.VISIBLE);

                        if (shipmentStop.getAction() != null && !shipmentStop.getAction().equals("")) {
                            bottomVerticalLine.setVisibility(View.VISIBLE);
                        } else {
                            bottomVerticalLine.setVisibility(View.GONE);
                        }

                    } else {
                        sequenceLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                        sequenceLabel.setBackgroundResource(R.drawable.milkrun_item_seq_bg);
                        topVerticalLine.setVisibility(View.VISIBLE);
                        bottomVerticalLine.setVisibility(View.VISIBLE);
                    }

                    if (stopName == null || stopName.equals("")) {
                        if (stopCity == null || stopCity.equals("")) {
                            stopName = "N/A";
                        } else {
                            stopName = stopCity;
                        }
                    }
                    stopTitleLabel.setText(stopName);

                    if (stopAddress == null || stopAddress.equals("")) {
                        if (stopCity == null || stopCity.equals("")) {
                            stopCity = "N/A";
                        }
                        stopAddress = stopCity;
                    }
                    stopSubtitleLabel.setText(stopAddress);

                    accessoryLabel.setVisibility(View.GONE);

                    // The stop sliders behave like the single-leg ones, but they pass this stop to
                    // the operation screen so it knows which stop is being acted on.
                    sPickupButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                        @Override
                        public void onSlideComplete(SlideToActView slideToActView) {
                            if (STSettingInfo.isOffDutyEnabled(getContext())) {
                                selectedShipmentInfo = dItem;
                                selectedSlidingButton = sPickupButton;
                                slideNeedConfirmation = false;
                                offDutySlideAction(shipmentStop, sPickupButton);
                            } else {
                                if (rewardInfo != null) {
                                    rewardInfo.setInsideGeofence(true);
                                }
                                startShipmentOperationActivity(dItem, shipmentStop);
                                sPickupButton.resetSlider();
                            }
                        }
                    });
                    sDeliveryButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                        @Override
                        public void onSlideComplete(SlideToActView slideToActView) {
                            if (STSettingInfo.isOffDutyEnabled(getContext())) {
                                selectedShipmentInfo = dItem;
                                selectedSlidingButton = sDeliveryButton;
                                slideNeedConfirmation = false;
                                offDutySlideAction(shipmentStop, sDeliveryButton);
                            } else {
                                if (rewardInfo != null) {
                                    rewardInfo.setInsideGeofence(true);
                                }
                                startShipmentOperationActivity(dItem, shipmentStop);
                                sDeliveryButton.resetSlider();
                            }
                        }
                    });
                    sPickupGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                        @Override
                        public void onSlideComplete(SlideToActView slideToActView) {
                            if (STSettingInfo.isOffDutyEnabled(getContext())) {
                                selectedShipmentInfo = dItem;
                                selectedSlidingButton = sPickupGrayButton;
                                slideNeedConfirmation = true;
                                offDutySlideAction(shipmentStop, sPickupGrayButton);
                            } else {
                                if (rewardInfo != null) {
                                    rewardInfo.setInsideGeofence(false);
                                }
                                confirmSlideAction(dItem, shipmentStop, sPickupGrayButton);
                            }
                        }
                    });
                    sDeliveryGrayButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                        @Override
                        public void onSlideComplete(SlideToActView slideToActView) {
                            if (STSettingInfo.isOffDutyEnabled(getContext())) {
                                selectedShipmentInfo = dItem;
                                selectedSlidingButton = sDeliveryGrayButton;
                                slideNeedConfirmation = true;
                                offDutySlideAction(shipmentStop, sDeliveryGrayButton);
                            } else {
                                if (rewardInfo != null) {
                                    rewardInfo.setInsideGeofence(false);
                                }
                                confirmSlideAction(dItem, shipmentStop, sDeliveryGrayButton);
                            }
                        }
                    });

                    itemHolder.childLayout.addView(sView);
                }
                itemHolder.childLayout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.childLayout.setVisibility(View.GONE);
            }

            String qty = "";
            if (dItem.getQty() == null || dItem.getQty().equals("") || dItem.getQty().equalsIgnoreCase("null")) {
                qty = "0";
            } else {
                qty = dItem.getQty();
            }

            itemHolder.shipmentNumLabel.setText(dItem.getShipmentNbr());
            itemHolder.quantityValLabel.setText(qty + " " + dItem.getLoadType().toUpperCase());
            itemHolder.weightValLabel.setText(dItem.getWt());
            itemHolder.volumeValLabel.setText(dItem.getVol());

            // As in the single-leg row, Created shows the pickup start and every other status
            // shows the delivery start.
            if (dItem.getStatus().equals("Created")) {
                if(dItem.getPickupStartDt() != null
                        && !dItem.getPickupStartDt().equalsIgnoreCase("null")
                        && !dItem.getPickupStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getPickupStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        itemHolder.dateLabel.setText(currentDate);
                        itemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    itemHolder.dateLabel.setText("DATE");
                    itemHolder.timeLabel.setText("N/A");
                }
            } else {
                if(dItem.getDeliveryStartDt() != null
                        && !dItem.getDeliveryStartDt().equalsIgnoreCase("null")
                        && !dItem.getDeliveryStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getDeliveryStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        itemHolder.dateLabel.setText(currentDate);
                        itemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    itemHolder.dateLabel.setText("DATE");
                    itemHolder.timeLabel.setText("N/A");
                }
            }
            return mNewView;
        }

        @NonNull
        private View getNoTouchListViewItem(View view, ViewGroup viewGroup, STShipmentInfo dItem) {
            View mNewView;
            ShipmentDeliveredItemHolder deliveredItemHolder;
            if (view == null) {
                mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_new, viewGroup, false);
                deliveredItemHolder = new ShipmentDeliveredItemHolder();
                deliveredItemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                deliveredItemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                deliveredItemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                deliveredItemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                deliveredItemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                deliveredItemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                deliveredItemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                deliveredItemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                deliveredItemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                deliveredItemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                mNewView.setTag(deliveredItemHolder);
            } else {
                if (view.getTag() instanceof ShipmentDeliveredItemHolder) {
                    deliveredItemHolder = (ShipmentDeliveredItemHolder) view.getTag();
                    mNewView = view;
                } else  {
                    mNewView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shipment_list_item_new, viewGroup, false);
                    deliveredItemHolder = new ShipmentDeliveredItemHolder();
                    deliveredItemHolder.destinationLabel = (TextView) mNewView.findViewById(R.id.destination_label);
                    deliveredItemHolder.originLabel = (TextView) mNewView.findViewById(R.id.origin_label);
                    deliveredItemHolder.quantityValLabel = (TextView) mNewView.findViewById(R.id.quantity_val_abel);
                    deliveredItemHolder.weightValLabel = (TextView) mNewView.findViewById(R.id.weight_val_label);
                    deliveredItemHolder.volumeValLabel = (TextView) mNewView.findViewById(R.id.volume_val_label);
                    deliveredItemHolder.dateLabel = (TextView) mNewView.findViewById(R.id.date_label);
                    deliveredItemHolder.timeLabel = (TextView) mNewView.findViewById(R.id.time_label);
                    deliveredItemHolder.shipmentNumLabel = (TextView) mNewView.findViewById(R.id.shipment_num_label);
                    deliveredItemHolder.statusIcon = (ImageView) mNewView.findViewById(R.id.status_label);
                    deliveredItemHolder.childLayout = (LinearLayout) mNewView.findViewById(R.id.child_layout);
                    mNewView.setTag(deliveredItemHolder);
                }
            }

            // Stop children are listed only by number, name and address. Unlike the V2 row, they
            // get no dates or sliders.
            if (dItem.getStops() != null && dItem.getStops().length > 0) {
                deliveredItemHolder.childLayout.removeAllViews();
                for (STShipmentStop shipmentStop : dItem.getStops()) {
                    View sView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_list_item_milkrun_child, null);
                    TextView sequenceLabel = sView.findViewById(R.id.sequence_label);
                    TextView stopTitleLabel = sView.findViewById(R.id.title_label);
                    TextView stopSubtitleLabel = sView.findViewById(R.id.subtitle_label);
                    TextView accessoryLabel = sView.findViewById(R.id.accessory_label);

                    String stopName = shipmentStop.getName();
                    String stopCity = shipmentStop.getCity();
                    String stopAddress = shipmentStop.getAddress();
                    sequenceLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                    if (stopName == null || stopName.equals("")) {
                        if (stopCity ==  null || stopCity.equals("")) {
                            stopName = "N/A";
                        } else {
                            stopName = stopCity;
                        }
                    }
                    stopTitleLabel.setText(stopName);

                    if (stopAddress == null || stopAddress.equals("")) {
                        if (stopCity == null || stopCity.equals("")) {
                            stopCity = "N/A";
                        }
                        stopAddress = stopCity;
                    }
                    stopSubtitleLabel.setText(stopAddress);

                    accessoryLabel.setVisibility(View.GONE);
                    deliveredItemHolder.childLayout.addView(sView);
                }
                deliveredItemHolder.childLayout.setVisibility(View.VISIBLE);
            } else {
                deliveredItemHolder.childLayout.setVisibility(View.GONE);
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            if (dItem.getStatus() != null && dItem.getStatus().equals("Created")) {
                // Changing icon color
                deliveredItemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_pickup,
                        R.color.colorAccent));

                if(dItem.getPickupStartDt() != null
                        && !dItem.getPickupStartDt().equalsIgnoreCase("null")
                        && !dItem.getPickupStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getPickupStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        deliveredItemHolder.dateLabel.setText(currentDate);
                        deliveredItemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    deliveredItemHolder.dateLabel.setText("DATE");
                    deliveredItemHolder.timeLabel.setText("N/A");
                }

            } else if (dItem.getStatus() != null && dItem.getStatus().equals("Picked Up")) {
                // Changing icon color
                deliveredItemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_intransit,
                        R.color.colorAccent));

                if(dItem.getDeliveryStartDt() != null
                        && !dItem.getDeliveryStartDt().equalsIgnoreCase("null")
                        && !dItem.getDeliveryStartDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getDeliveryStartDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        deliveredItemHolder.dateLabel.setText(currentDate);
                        deliveredItemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    deliveredItemHolder.dateLabel.setText("DATE");
                    deliveredItemHolder.timeLabel.setText("N/A");
                }
            } else {
                // Changing icon color
                deliveredItemHolder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(),
                        R.drawable.ic_delivered,
                        R.color.colorAccent));

                // Rows in the final branch, including Delivered, show when delivery actually
                // happened instead of when it was planned.
                if(dItem.getDelivery().getActualDeliveryDt() != null
                        && !dItem.getDelivery().getActualDeliveryDt().equalsIgnoreCase("null")
                        && !dItem.getDelivery().getActualDeliveryDt().equals("")) {
                    String myDate = STUtils.convertToCurrentTimeZone(dItem.getDelivery().getActualDeliveryDt());

                    SimpleDateFormat  dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                    SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    try {
                        String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                        String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                        currentTime = currentTime.replace("p.m.", "PM");
                        deliveredItemHolder.dateLabel.setText(currentDate);
                        deliveredItemHolder.timeLabel.setText(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    deliveredItemHolder.dateLabel.setText("DATE");
                    deliveredItemHolder.timeLabel.setText("N/A");
                }
            }

            String qty = "";
            if (dItem.getQty() == null || dItem.getQty().equals("") || dItem.getQty().equalsIgnoreCase("null")) {
                qty = "0";
            } else {
                qty = dItem.getQty();
            }

            deliveredItemHolder.shipmentNumLabel.setText(dItem.getShipmentNbr());
            deliveredItemHolder.originLabel.setText(dItem.getPickup().getCity() + ", " + dItem.getPickup().getState());
            deliveredItemHolder.destinationLabel.setText(dItem.getDelivery().getCity() + ", " + dItem.getDelivery().getState());
            deliveredItemHolder.quantityValLabel.setText(qty + " " + dItem.getLoadType().toUpperCase());
            deliveredItemHolder.weightValLabel.setText(dItem.getWt());
            deliveredItemHolder.volumeValLabel.setText(dItem.getVol());
            return mNewView;
        }
    }

    // ========== ShipmentItem static class holder ====================

    private static class ShipmentTenderItemHolder {
        /**
         * This field and the rest of the holder cache the tender row's child views in its tag, so
         * rebinding a recycled row needs no findViewById calls.
         */
        TextView destinationLabel;
        TextView originLabel;
        TextView quantityValLabel;
        TextView weightValLabel;
        TextView volumeValLabel;
        TextView dateLabel;
        TextView timeLabel;
        TextView shipmentNumLabel;
        TextView valueLabel;
        SlideToActView acceptButton;
        ImageView statusIcon;
        /**
         * A countdown helper tied to the accept slider. It is kept in the holder so it stays with
         * the row view that shows it.
         */
        STShipmentTenderTimer tenderTimer;
        LinearLayout childLayout;
    }

    /**
     * Child views of the single-leg row, stored as the row's tag. Its four sliders share one slot,
     * and getWithTouchListViewItem sets their visibility.
     */
    private static class ShipmentItemHolder {
        TextView destinationLabel;
        TextView originLabel;
        TextView quantityValLabel;
        TextView weightValLabel;
        TextView volumeValLabel;
        TextView dateLabel;
        TextView timeLabel;
        TextView shipmentNumLabel;
        TextView valueLabel;
        SlideToActView pickupButton;
        SlideToActView deliveryButton;
        SlideToActView pickupGrayButton;
        SlideToActView deliveryGrayButton;
        ImageView statusIcon;
        LinearLayout childLayout;
    }

    /**
     * Child views of the per-stop row. It has no origin, destination or sliders, because each stop
     * child carries its own.
     */
    private static class ShipmentItemHolderV2 {
        TextView quantityValLabel;
        TextView weightValLabel;
        TextView volumeValLabel;
        TextView dateLabel;
        TextView timeLabel;
        TextView shipmentNumLabel;
        TextView valueLabel;
        ImageView statusIcon;
        LinearLayout childLayout;
    }

    /**
     * Child views of the read-only row used for delivered and no-touch shipments.
     */
    private static class ShipmentDeliveredItemHolder {
        TextView destinationLabel;
        TextView originLabel;
        TextView quantityValLabel;
        TextView weightValLabel;
        TextView volumeValLabel;
        TextView dateLabel;
        TextView timeLabel;
        TextView shipmentNumLabel;
        ImageView statusIcon;
        LinearLayout childLayout;
    }

    // ===================== LOCATION UTILS =================================
    private boolean isInsideGeoFenceRadius(STShipmentInfo shipmentInfo) {
        // Without a location fix the answer is false, so geofenced rows show gray. Created
        // shipments are measured to the pickup point and all others to the delivery point.
        if (currentLocation != null) {

            double itemLatitude = 0;
            double itemLongitude = 0;
            if (shipmentInfo.getStatus().equals("Created")) {
                // Pickup radius calculation
                String latStr = shipmentInfo.getPickup().getLat();
                String longStr = shipmentInfo.getPickup().getLng();

                // Coordinates that are missing, empty or the literal "null" count as outside. Any
                // other non-numeric text makes parseDouble throw.
                if (latStr == null || latStr.equals("") || latStr.equalsIgnoreCase("null")
                        || longStr == null || longStr.equals("") || longStr.equalsIgnoreCase("null")) {
                    return false;
                }

                itemLatitude = Double.parseDouble(latStr);
                itemLongitude = Double.parseDouble(longStr);

                // STUtils.distance gets unit flag 'K'. The shipment counts as inside when the
                // result is at most 0.25 in that unit, boundary included.
                double distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        itemLatitude, itemLongitude, 'K');

                Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + shipmentInfo.getShipmentNbr());

                if (distance <= 0.25) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Delivery radius calculation
                String latStr = shipmentInfo.getDelivery().getLat();
                String longStr = shipmentInfo.getDelivery().getLng();

                if (latStr == null || latStr.equals("") || latStr.equalsIgnoreCase("null")
                        || longStr == null || longStr.equals("") || longStr.equalsIgnoreCase("null")) {
                    return false;
                }

                itemLatitude = Double.parseDouble(latStr);
                itemLongitude = Double.parseDouble(longStr);

                double distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        itemLatitude, itemLongitude, 'K');

                Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + shipmentInfo.getShipmentNbr());

                if (distance <= 0.25) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // If we cannot verify via current location, reject by assuming user is not inside the geofence
        return false;
    }

    private boolean isInsideGeoFenceRadiusForStop(STShipmentStop shipmentStop) {
        // The same rule as the shipment check, measured to the stop's own coordinates. No location
        // fix, or missing coordinates, counts as outside.
        if (currentLocation != null) {
            double itemLatitude = 0;
            double itemLongitude = 0;

            // Stop radius calculation
            String latStr = shipmentStop.getLat();
            String longStr = shipmentStop.getLng();

            if (latStr == null || latStr.equals("") || latStr.equalsIgnoreCase("null")
                    || longStr == null || longStr.equals("") || longStr.equalsIgnoreCase("null")) {
                return false;
            }

            itemLatitude = Double.parseDouble(latStr);
            itemLongitude = Double.parseDouble(longStr);

            double distance = STUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    itemLatitude, itemLongitude, 'K');

            Log.d(TAG, "isInsideGeoFenceRadius: IKT-distance: " + distance + " for shipment #: " + shipmentStop.getName());

            // At most 0.25 counts as inside, so a distance of exactly 0.25 shows the blue slider.
            if (distance <= 0.25) {
                return true;
            } else {
                return false;
            }
        }

        // If we cannot verify via current location, reject by assuming user is not inside the geofence
        return false;
    }

    /**
     * Geofencing applies only when the company config exists and its flag is exactly "Y".
     * Lowercase or any other value turns it off.
     */
    private boolean isGeoFenceEnabled(STShipmentInfo shipmentInfo) {
        STShipmentCompanyConfig companyConfig = shipmentInfo.getCompanyConfig();

        return (companyConfig != null && companyConfig.getGeofence() != null && companyConfig.getGeofence().equals("Y"));
    }

    /**
     * Stops carry their own company config, so one shipment's stops can differ in whether
     * geofencing applies.
     */
    private boolean isGeoFenceEnabledForStop(STShipmentStop shipmentStop) {
        STShipmentCompanyConfig companyConfig = shipmentStop.getCompanyConfig();

        return (companyConfig != null && companyConfig.getGeofence() != null && companyConfig.getGeofence().equals("Y"));
    }

    /**
     * Fills the shared reward and opens the operation screen for the next step. The default is a
     * pickup worth 25 points. A shipment already Picked Up becomes a delivery worth 35.
     * selectedStop is null for single-leg rows, and the location extra may be null before the
     * first fix.
     */
    private void startShipmentOperationActivity(STShipmentInfo shipmentInfo, STShipmentStop selectedStop) {
        String status = "Picked Up";
        int point = 25;

        if (shipmentInfo.getStatus().equals("Picked Up")) {
            status = "Delivered";
            point = 35;
        }

        if (rewardInfo != null) {
            rewardInfo.setType(status);
            rewardInfo.setShipmentId(shipmentInfo.getId());
            rewardInfo.setShipmentNumber(shipmentInfo.getShipmentNbr());
            // The stamp uses the device's current time in the fragment's yyyy-MM-dd HH:mm:ss
            // format.
            rewardInfo.setDate(simpleDateFormat.format(new Date()));
            rewardInfo.setOnTime(STUtils.isOperationOnTime(shipmentInfo));
            rewardInfo.setPoint(point);
        }

        Intent intent = new Intent(getActivity(), STShipmentOperationActivity.class);
        intent.putExtra("extra_shipment_info", shipmentInfo);
        intent.putExtra("extra_shipment_stop", selectedStop);
        intent.putExtra("extra_last_location", currentLocation);
        intent.putExtra("extra_reward_info", rewardInfo);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    private void assignLoad(final STShipmentInfo shipmentInfo) {
        // The overlay shows while the assignment request runs. Both callbacks hide it again.
        progressLayout.setVisibility(View.VISIBLE);
        STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) {
                    return;
                }
                // A body that Gson cannot parse leaves the response null. It then shows the same
                // error dialog as a non-200 status.
                Gson gson = new Gson();
                STLoadAssignResponse loadAssignResponse = null;
                try {
                    loadAssignResponse = gson.fromJson(response, STLoadAssignResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                progressLayout.setVisibility(View.GONE);
                if (loadAssignResponse != null && loadAssignResponse.getStatus() == 200) {
                    new LovelyStandardDialog(getContext())
                            .setTopColorRes(R.color.success)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_info)
                            .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("successfully_assigned"))
                            .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only after OK is tapped is the in-memory copy relabelled and
                                    // put back in the list. The local table is not changed here,
                                    // so the next loadShipments shows the stored status again.
                                    shipmentInfo.setStatus("Assigned Driver");
                                    updateShipmentList(shipmentInfo);
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .show();
                } else {
                    new LovelyStandardDialog(getContext())
                            .setTopColorRes(R.color.danger)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_danger)
                            .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"))
                            .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Do nothing
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(String reason) {
                if (getContext() == null) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                new LovelyStandardDialog(getContext())
                        .setTopColorRes(R.color.danger)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("shipment_assigned"))
                        .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"))
                        .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Do nothing
                            }
                        })
                        .show();
            }
        });
        networkHandler.assignLoad(shipmentInfo.getId());
    }

    /**
     * Finds the first row with the same id and swaps in the given object. With no match the list
     * stays as it is. A null id in the list would throw here.
     */
    private void updateShipmentList(STShipmentInfo shipmentInfo) {
        for (int j = 0; j < shipmentInfoList.size(); j++) {
            if (shipmentInfoList.get(j).getId().equals(shipmentInfo.getId())) {
                shipmentInfoList.set(j, shipmentInfo);
                break;
            }
        }
    }

    // ================================ CONFIRM SLIDE ACTION =========================
    private void confirmSlideAction(final STShipmentInfo shipmentInfo,
                                    final STShipmentStop shipmentStop,
                                    final SlideToActView clickedButton) {

        // The title defaults to pickup. With a stop it becomes delivery when the stop's action is
        // "Delivery". Without a stop it becomes delivery when the shipment is already Picked Up.
        // The same title also fills the message's format argument.
        String title = STLanguageHandler.getInstance(getContext()).getStringValue("pickup").toUpperCase();
        if (shipmentStop != null) {
            if (shipmentStop.getAction().equals("Delivery")) {
                title = STLanguageHandler.getInstance(getContext()).getStringValue("delivery").toUpperCase();
            }
        } else {
            if (shipmentInfo.getStatus().equals("Picked Up")) {
                title = STLanguageHandler.getInstance(getContext()).getStringValue("delivery").toUpperCase();
            }
        }

        String message = STLanguageHandler.getInstance(getContext()).getStringValue("submit_outside_geofence_msg");
        new LovelyStandardDialog(getContext())
                .setTopColorRes(R.color.warning)
                .setButtonsColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_danger)
                .setTitle(title)
                .setMessage(String.format(message, title))
                .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("proceed_text").toUpperCase(), new View.OnClickListener() {
                    // Proceeding opens the operation screen even though the device is outside the
                    // geofence. Both buttons reset the slider so the row does not stay in its slid
                    // state.
                    @Override
                    public void onClick(View v) {
                        startShipmentOperationActivity(shipmentInfo, shipmentStop);
                        clickedButton.resetSlider();
                    }
                })
                .setNegativeButton(STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedButton.resetSlider();
                    }
                })
                .show();
    }

    // ================================ OFF DUTY ONLY =======================
    private void offDutySlideAction(final STShipmentStop stShipmentStop, final SlideToActView selectedSlider) {
        // Show on duty first and continue load operation
        // Show message dialog
        String title = STLanguageHandler.getInstance(getContext()).getStringValue("off_duty_text").toUpperCase();
        // Asks the user to go on duty first. Going on duty runs the duty update and then continues
        // the stored slide. The other button just resets the slider, so nothing further happens.
        String message = STLanguageHandler.getInstance(getContext()).getStringValue("be_on_duty");
        new LovelyStandardDialog(getContext())
                .setTopColorRes(R.color.warning)
                .setButtonsColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_danger)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("go_on_duty").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateOnDuty(stShipmentStop, selectedSlider);
                    }
                })
                .setNegativeButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedSlider.resetSlider();
                    }
                })
                .show();
    }

    /**
     * Sends an on-duty status through STOnOffDutyHandler. On success it resumes the slide stored
     * in selectedShipmentInfo, selectedSlidingButton and slideNeedConfirmation. The stop passed in
     * is carried through so per-stop slides still reach the right stop.
     */
    private void updateOnDuty(final STShipmentStop stShipmentStop, final SlideToActView selectedSlider) {
        STOnOffDutyHandler handler = new STOnOffDutyHandler(getContext());
        handler.setListener(new STOnOffDutyHandler.STOnOffDutyHandlerListener() {
            @Override
            public void onOffDutySent(String response) {
                // While the request runs, the shared overlay is reused with a turning-on-duty
                // message. Both outcomes restore the default loading text.
                progressLayout.setVisibility(View.VISIBLE);
                statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("turning_on_duty"));
            }

            @Override
            public void onOffDutySuccess(String response) {
                progressLayout.setVisibility(View.GONE);
                statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("loading_text"));

                // Gray sliders still need the outside-geofence confirmation after going on duty.
                // Blue sliders go straight to the operation screen and reset.
                if (slideNeedConfirmation) {
                    confirmSlideAction(selectedShipmentInfo, stShipmentStop, selectedSlidingButton);
                } else {
                    startShipmentOperationActivity(selectedShipmentInfo, stShipmentStop);
                    selectedSlidingButton.resetSlider();
                }
            }

            @Override
            public void onOffDutyFailed(String reason, String description) {
                progressLayout.setVisibility(View.GONE);
                statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("loading_text"));
                // On failure the user stays off duty and the slider the user moved snaps back.
                selectedSlider.resetSlider();
            }
        });
        handler.uploadDutyStatus("on");
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (location != null) {
            currentLocation = location;
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the user's chat threads as a list, filled from dialogs stored in the local database and
 * refreshed from the server. onCreateView builds an OkHttp client that adds the user token, shares
 * it with Picasso for avatar images, wires the chat list adapter and a broadcast receiver, then
 * calls loadChatDialog. loadChatDialog reads dialogs from the database and may call
 * fetchChatMessage, which downloads messages, stores them, reads the database again and redraws.
 * The chatDialogs field holds the shared state: each database read replaces it, and
 * updateDialogListVisibility hands it to the adapter. Chat broadcasts and pull-to-refresh both go
 * back through loadChatDialog.
 */
package com.fenvitix.sensor.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.fenvitix.sensor.R;
import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.chat.data.fixtures.DialogsFixtures;
import com.fenvitix.sensor.chat.data.model.Dialog;
import com.fenvitix.sensor.chat.utils.AppUtils;
import com.fenvitix.sensor.helper.OPRoundedTransformation;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//stfalcon chat control
public class STChatThreadFragment extends Fragment implements DialogsListAdapter.OnDialogClickListener<Dialog>, DialogsListAdapter.OnDialogLongClickListener<Dialog>, DateFormatter.Formatter, View.OnClickListener {

    private static final String TAG = "STChatThreadFragment";
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private STChatThreadFragmentListener mListener;

    protected ImageLoader imageLoader;
    /**
     * Built once per onCreateView. Picasso reuses it, so avatar downloads get the same
     * Authorization handling as other requests made with it.
     */
    protected OkHttpClient client;
    private Picasso picasso;

    protected DialogsListAdapter<Dialog> dialogsAdapter;

    private DialogsList dialogsList;
    private RelativeLayout loadingLayout;
    private TextView statusLabel;
    private TextView titleLabel;
    /**
     * Created with the new-message action only; onCreateView adds the uploaded, incoming and
     * unread actions before the receiver is registered.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.NEW_CHAT_MESSAGE");
    private RelativeLayout emptyChatLayout;
    private SwipeRefreshLayout swipeContainer;
    private ChatMessageUpdateReceiver chatMessageUpdateReceiver;
    private int currentPage = 1;
    /**
     * Starts as an empty list so initAdapter has items to bind before the first database read;
     * loadChatDialog and the network response replace it with a fresh list.
     */
    private ArrayList<Dialog> chatDialogs = new ArrayList<>();

    public STChatThreadFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments Bundle is empty, but because it exists getArguments() is non-null, so a caller
     * can put "extra_chats_message" into it for onCreateView to pick up.
     */
    public static STChatThreadFragment newInstance(String param1, String param2) {
        STChatThreadFragment fragment = new STChatThreadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_chat_thread, container, false);

        // OkHttp calls the authenticator when the server answers with an authentication challenge.
        // The request is then re-sent with the current token from STUserInfo as its Authorization
        // header.
        client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
                return response.request().newBuilder().header("Authorization", STUserInfo.getToken(getContext())).build();
            }
        }).build();

        picasso = new Picasso.Builder(getContext())
                .downloader(new OkHttp3Downloader(client))
                .build();

        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Log.d(TAG, "loadImage: IKT-url: " + url);
                // Picasso rejects an empty path but accepts null and just shows the placeholder,
                // so an empty avatar URL is turned into null first.
                if (url != null && url.equals(""))
                    url = null;
                // fit() and centerCrop() scale the image to the ImageView's size. The placeholder
                // shows while loading and when the URL is null.
                picasso.load(url).fit().centerCrop().placeholder(R.drawable.ic_chat_user).transform(new OPRoundedTransformation(100, 0)).into(imageView);
            }
        };

        loadingLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // The loading overlay stays hidden here; fetchChatMessage shows it only when there are no
        // stored dialogs to display.
        loadingLayout.setVisibility(View.GONE);
        statusLabel = (TextView) view.findViewById(R.id.status_label);
        titleLabel = (TextView) view.findViewById(R.id.toolbar_title);
        emptyChatLayout = (RelativeLayout) view.findViewById(R.id.empty_chat_layout);
        emptyChatLayout.setVisibility(View.GONE);
        dialogsList = (DialogsList) view.findViewById(R.id.dialogsList);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh shows the stored dialogs again and, if any exist, also fetches
                // from the server. The swipe spinner is stopped in updateDialogListVisibility or
                // in the network callbacks.
                loadChatDialog(true);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // This must run after imageLoader and dialogsList are assigned, because the adapter takes
        // the loader and is attached to the list.
        initAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        dialogsList.setLayoutManager(manager);

        // If the view is recreated while the fragment is alive, the receiver from the earlier
        // onCreateView is unregistered first so it is not registered twice on the activity.
        if (chatMessageUpdateReceiver != null)
            getActivity().unregisterReceiver(chatMessageUpdateReceiver);
        chatMessageUpdateReceiver = new ChatMessageUpdateReceiver();
        intentFilter.addAction("com.fenvitix.sensor.CHAT_MESSAGE_UPLOADED");
        intentFilter.addAction("com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE");
        intentFilter.addAction("com.fenvitix.sensor.CHAT_MESSAGE_UNREAD_INTENT_FILTER");
        // Registered on the activity rather than the fragment; onDestroy unregisters it.
        getActivity().registerReceiver(chatMessageUpdateReceiver, intentFilter);

        setupUiText();

        // Runs before the argument check below, so chatDialogs already holds the stored dialogs
        // that openChatMessage searches.
        loadChatDialog(true);

        Button newChatButton = (Button) view.findViewById(R.id.new_chat_button);
        newChatButton.setOnClickListener(this);

        STChatMessageInfo chatMessageInfo = null;
        if (getArguments() != null) {
            // The message is cleared from the arguments after it is read, so a later recreation of
            // the view does not open the same chat again.
            chatMessageInfo = getArguments().getParcelable("extra_chats_message");
            getArguments().putParcelable("extra_chats_message", null);
        }
        if (chatMessageInfo != null)
            openChatMessage(chatMessageInfo);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement STChatThreadFragmentListener, otherwise attaching
        // throws a RuntimeException.
        if (context instanceof STChatThreadFragmentListener) {
            mListener = (STChatThreadFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HomeFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases what onCreateView set up: the receiver on the activity and the Picasso instance
        // that this fragment built.
        if (chatMessageUpdateReceiver != null)
            getActivity().unregisterReceiver(chatMessageUpdateReceiver);
        if (picasso != null)
            picasso.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDialogClick(Dialog dialog) {
        startChatMessageActiviry(dialog);
    }

    private void startChatMessageActiviry(Dialog dialog) {
        STChatMessageActivity.open(getContext(), dialog, false);
        // Called right after the start request so the push-left animation applies to the chat
        // screen being opened.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onDialogLongClick(Dialog dialog) {
        AppUtils.showToast(getContext(),
                dialog.getDialogName(),
                false);
    }

    private void openChatMessage(STChatMessageInfo chatMessage) {
        // A dialog matches when its id equals the message's shipment ID. Only the first match is
        // opened; if none match, nothing happens.
        for (Dialog dialog : chatDialogs) {
            if (dialog.getId().equals(chatMessage.getShipment().getID())) {
                startChatMessageActiviry(dialog);
                break;
            }
        }
    }

    private void setupUiText() {
        statusLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("loading_text"));
        titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("message_title"));
    }

    /**
     * With stored dialogs the list shows at once, and a server fetch follows only if
     * pullNewMessage is true. With none stored, a fetch always runs. For example, 3 stored dialogs
     * with true shows 3 rows and calls fetchChatMessage(false); 0 stored calls
     * fetchChatMessage(true).
     */
    private void loadChatDialog(boolean pullNewMessage) {
        chatDialogs = STDatabaseHandler.getInstance(getContext()).getChatDialogList();
        if (chatDialogs.size() > 0) {
            updateDialogListVisibility();
            dialogsAdapter.notifyDataSetChanged();
            if (pullNewMessage)
                fetchChatMessage(false);
        } else {
            fetchChatMessage(true);
        }
    }

    private void fetchChatMessage(boolean pullNewMessage) {
        // The flag only decides whether the loading overlay replaces the empty view; the request
        // below is sent either way.
        if (pullNewMessage) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyChatLayout.setVisibility(View.GONE);
        }

        final STNetworkHandler networkHandler = new STNetworkHandler(getContext());
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                // A null context means the fragment was detached before the response came back, so
                // the response is dropped.
                if (getContext() == null)
                    return;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new Gson();
                    JSONObject jsonObj;
                    String shipmentId;
                    // Stored messages are cleared only when the server returns at least one
                    // thread, so an empty reply leaves the local history as it is.
                    if (jsonArray.length() > 0) {
                        STDatabaseHandler.getInstance(getContext()).removeNonPendingChatMessage();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.optJSONObject(i);
                        shipmentId = jsonObj.optString("ref");
                        JSONArray bodyArray = jsonObj.optJSONArray("body");
                        // Gson turns each body entry into an STChatMessageInfo, which is marked
                        // delivered and read before it is saved. Messages the server returns never
                        // count as unread here.
                        if (bodyArray.length() > 0) {
                            for (int j = 0; j < bodyArray.length(); j++) {
                                JSONObject chatMessageObj = bodyArray.getJSONObject(j);
                                STChatMessageInfo chatMessagInfo = gson.fromJson(chatMessageObj.toString(), STChatMessageInfo.class);
                                chatMessagInfo.setStatus(STChatMessageInfo.Status.DELIVERED);
                                chatMessagInfo.setUnread(false);
                                chatMessagInfo.store(getContext());
                            }
                        }
                    }

                    // The list is rebuilt from the database, not from the response, so it also
                    // shows messages kept locally.
                    chatDialogs = STDatabaseHandler.getInstance(getContext()).getChatDialogList();
                    updateDialogListVisibility();
                    dialogsAdapter.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);

                } catch (JSONException e) {
                    // On a parse error the spinner stops and the earlier chatDialogs are shown
                    // again; entries stored before the failing one stay in the database.
                    swipeContainer.setRefreshing(false);
                    updateDialogListVisibility();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A network failure leaves the database unchanged and shows whatever chatDialogs
                // already holds.
                swipeContainer.setRefreshing(false);
                updateDialogListVisibility();
            }

        });
        // Sent only after the listener is set, so the response reaches the callbacks above.
        networkHandler.getChatMessageByUser();
    }

    private void initAdapter() {
        // Rows use the custom dialog layout, and avatars load through the authenticated
        // imageLoader.
        dialogsAdapter = new DialogsListAdapter<>(R.layout.item_custom_dialog, imageLoader);
        dialogsAdapter.setItems(chatDialogs);

        dialogsAdapter.setOnDialogClickListener(this);
        // Dates are formatted by this fragment's format method.
        dialogsAdapter.setDatesFormatter(this);

        dialogsList.setAdapter(dialogsAdapter);
    }

    /**
     * Hides the loading overlay and stops the swipe spinner in both branches. Only a non-empty
     * list is passed to the adapter.
     */
    private void updateDialogListVisibility() {
        if (chatDialogs.size() == 0) {
            emptyChatLayout.setVisibility(View.VISIBLE);
            dialogsList.setVisibility(View.GONE);
        } else {
            dialogsAdapter.setItems(chatDialogs);
            emptyChatLayout.setVisibility(View.GONE);
            dialogsList.setVisibility(View.VISIBLE);
        }
        loadingLayout.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
    }

    private void loadMoreChatDialog() {
        // Appends the dialogs from DialogsFixtures.getDialogs() and redraws. The same two calls
        // run whether there are fewer than 20 of them or not.
        List<Dialog> dialogList = DialogsFixtures.getDialogs();

        if (dialogList.size() < 20) {
            dialogsAdapter.addItems(dialogList);
            dialogsAdapter.notifyDataSetChanged();
        } else {
            dialogsAdapter.addItems(dialogList);
            dialogsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface STChatThreadFragmentListener {
        public void onChatClicked();
    }

    @Override
    public String format(Date date) {
        if (DateFormatter.isToday(date)) {
            return DateFormatter.format(date, DateFormatter.Template.TIME);
        } else if (DateFormatter.isYesterday(date)) {
            return "Yesterday";
        } else if (DateFormatter.isCurrentYear(date)) {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    /**
     * Every matched action reloads the dialogs through onChatMessageUpdated. Only
     * CHAT_MESSAGE_UPLOADED passes true, which also asks the server for messages when dialogs are
     * stored. The other actions only read the database again.
     */
    public class ChatMessageUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "com.fenvitix.sensor.NEW_CHAT_MESSAGE":
                            Log.d(TAG, "onReceive: IKT-get new message..");
                            onChatMessageUpdated(action, false);
                            break;
                        case "com.fenvitix.sensor.CHAT_MESSAGE_UPLOADED":
                            Log.d(TAG, "onReceive: IKT-get message uploaded..");
                            // The uploaded message extra is read but not used.
                            STChatMessageInfo uploadedMessage = intent.getParcelableExtra("extra_chats_message");
                            onChatMessageUpdated(action, true);
                            break;
                        case "com.fenvitix.sensor.NEW_INCOMING_CHAT_MESSAGE":
                            Log.d(TAG, "onReceive: IKT-get new incoming message notification");
                            onChatMessageUpdated(action, false);
                            break;
                        case "com.fenvitix.sensor.CHAT_MESSAGE_UNREAD_INTENT_FILTER":
                            Log.d(TAG, "onReceive: IKT-get unread message..");
                            onChatMessageUpdated(action, false);
                            break;
                        default:
                            Log.d(TAG, "onReceive: IKT-No action match...");
                            break;
                    }

                }
            }

        }
    }

    /**
     * The list is reloaded for every action. A new chat message also cancels the posted
     * notification whose id is 20, so it must use the same id that was used when posting it.
     */
    private void onChatMessageUpdated(String action, boolean pullNewMessage) {
        loadChatDialog(pullNewMessage);
        if (action.equals("com.fenvitix.sensor.NEW_CHAT_MESSAGE")) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(20);
        }
    }

    @Override
    public void onClick(View view) {
        // The new-chat button only shows an info dialog with localized title and text; its OK
        // handler does nothing more.
        if (view.getId() == R.id.new_chat_button) {
            new LovelyStandardDialog(getContext())
                    .setTopColorRes(R.color.info)
                    .setButtonsColorRes(R.color.colorAccent)
                    .setIcon(R.drawable.ic_info)
                    .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("start_messaging"))
                    .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("start_messaging_msg"))
                    .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }
}

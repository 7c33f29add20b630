/*
 * Sets up what a chat message screen shares. onCreate reads the signed-in user's id and builds one
 * Picasso instance on an OkHttp client that resends a request with the stored token after a 401.
 * It wraps that instance in a chatkit ImageLoader that clears the view, loads a local file or
 * loads a URL. Everything is filled in during onCreate, so a subclass can use senderId and
 * imageLoader only after super.onCreate returns. Picasso lives as long as the activity and is shut
 * down in onDestroy, and the chatkit selection and load-more callbacks only log.
 */
package com.fenvitix.sensor.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.model.STUserInfo;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.File;
import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Base of the chat message screen. It holds the signed-in user's id as the chatkit sender id, the
 * image loader for avatars and picture bubbles, and the message adapter that the subclass builds
 * after super.onCreate.
 */
public abstract class STChatMessageBaseActivity extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener {

    private static final String TAG = "STChatMessageBaseActivity";

    /**
     * Messages whose user has this id are drawn as outgoing.
     */
    protected String senderId;
    /**
     * Null until onCreate has run.
     */
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> messagesAdapter;

    /**
     * A private instance, separate from Picasso's singleton, so the authenticated client applies
     * only to loads through imageLoader.
     */
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once, so a change of signed-in user while the screen is open is not seen here.
        senderId = STUserInfo.getUserDetails(getApplicationContext()).get_id();

        // Server images are fetched with the stored token, which OkHttp adds after a 401 reply.
        OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
                // OkHttp calls this when a reply is 401 and sends the returned request again, with
                // the token as stored and no scheme prefix added here.
                return response.request().newBuilder().header("Authorization", STUserInfo.getToken(getApplicationContext())).build();
            }
        }).build();

        picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();

        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Log.d(TAG, "loadImage: IKT-url: " + url);
                if (url == null || url.equals("")) {
                    // Nothing to show; Picasso only clears the view for a null path.
                    picasso.load((String) null).into(imageView);
                } else if (url.startsWith("/")) {
                    // A picture of a message not yet uploaded is still a local file.
                    picasso.load(new File(url)).into(imageView);
                } else {
                    picasso.load(url).into(imageView);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // picasso is still null if onCreate stopped before building it, for example when reading
        // the user details failed.
        if (picasso != null)
            picasso.shutdown();
        super.onDestroy();
    }

    /**
     * Selecting messages (long tap) has no action attached on this screen; the count is only
     * logged.
     */
    @Override
    public void onSelectionChanged(int count) {
        Log.d(TAG, "onSelectionChanged: IKT-selected messages: " + count);
    }

    /**
     * The subclass shows the dialog's whole history from the database and the server at once, so
     * scrolling to the oldest message has nothing further to load.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Log.d(TAG, "onLoadMore: IKT-page " + page + ", " + totalItemsCount + " messages shown");
    }
}

/*
 * Turns each public request method into one OkHttp call. The method builds the address with url
 * and a body; get, post, postMultipart or download turn an unusable address into an "Invalid URL"
 * failure; send adds the token, picks the timeouts, enqueues the call and posts the outcome to the
 * main thread. The listeners and needInterceptor are plain fields read at different times:
 * needInterceptor when send builds the client, the listeners only when an answer is delivered. All
 * requests started on one handler share its listeners, so the listener alone cannot tell their
 * answers apart.
 */
package com.fenvitix.sensor.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.model.STPingInfo;
import com.fenvitix.sensor.model.STPingsInfo;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STRequestLog;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.fenvitix.sensor.model.shipment.STShipmentDetailPhoto;
import com.fenvitix.sensor.model.shipment.STShipmentEventEntity;
import com.fenvitix.sensor.model.shipment.STShipmentUpdateInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STConstant;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Sends one request to the server and reports the result through the listener that was set: the
 * body of an HTTP 200 answer goes to onResponse, any other HTTP code goes to onFailure as its
 * number ("401", "413", ...), and a request that gets no answer goes to onFailure with the error
 * text. Downloads hand the body to the download listener instead. Both listeners are called on the
 * main thread. One handler is made per request.
 *
 * Requests carry the stored token in the Authorization header, as it is (no "Bearer"). When the
 * server refuses the token of a request made after login (401 unknown, 403 expired), the
 * "<package>.TOKEN_EXPIRED_INTENT_FILTER" broadcast is sent, which the home screen answers with
 * the session-expired dialog that logs out; the app's screens treat 401 and 403 alike as an
 * expired session. When request logging is switched on in the settings, each request is written
 * to op_log.
 */
public class STNetworkHandler {

    private static final String TAG = "STNetworkHandler";

    /**
     * Every post body is sent with this type, including the "{}" of actions that carry no data.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG_TYPE = MediaType.parse("image/jpeg");
    private static final MediaType OCTET_TYPE = MediaType.parse("application/octet-stream");

    /**
     * One client shares its connection pool and threads; each request derives its own copy with
     * the timeouts STApi gives for its method.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when an answer arrives. A listener set after the request starts but
     * before its answer still receives it; with none set, the result is dropped.
     */
    private OPNetworkServiceListener networkServiceListener;
    private STFileDownloadListener downloadListener;
    /**
     * Read in send, so it must be set before the request method is called. It affects only
     * requests started afterwards.
     */
    private boolean needInterceptor = false;

    public STNetworkHandler(Context context) {
        // The application context is kept when there is one, because pending calls hold this
        // handler until they answer, and a screen context would be held that long too.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setNetworkServiceListener(OPNetworkServiceListener listener) {
        this.networkServiceListener = listener;
    }

    public void setDownloadListener(STFileDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * With the interceptor, a request that fails to get an answer, or gets a 5xx answer, is tried
     * again up to STConstant.maxRetryAttempt times, STConstant.timeToRetryInSecond apart.
     */
    public void setNeedInterceptor(boolean needInterceptor) {
        this.needInterceptor = needInterceptor;
    }

    // ---------------------------------------------------------------------------------------
    // Session and language (no token needed)
    // ---------------------------------------------------------------------------------------

    public void login(String loginJson) {
        // Sent without a token, so a 401 for wrong credentials reaches onFailure without the
        // session-expired broadcast.
        post("login", url("/users/login"), loginJson, false);
    }

    /**
     * Labels of langCode changed after the given version (the "seq" of the last stored label).
     */
    public void updateLanguage(String langCode, String version) {
        get("updateLanguage", url("/labels", langCode, version), false);
    }

    public void getLanguageList() {
        get("getLanguageList", url("/languages"), false);
    }

    public void getLabelList(String langCode) {
        get("getLabelList", url("/labels", langCode), false);
    }

    public void refreshToken() {
        // The current token goes in the header and authorizes its own refresh. A 401 or 403 here
        // also sends the expiry broadcast.
        post("refreshToken", url("/users/token"), "{}", true);
    }

    // ---------------------------------------------------------------------------------------
    // Shipments
    // ---------------------------------------------------------------------------------------

    public void getShipments() {
        get("getShipments", url("/shipment/list"), true);
    }

    public void assignLoad(String shipmentId) {
        // The shipment id becomes one encoded path segment. The action has no data, so the body is
        // an empty JSON object.
        post("assignLoad", url("/shipment/assign", shipmentId), "{}", true);
    }

    /**
     * A reference number that contains "/" or spaces is percent-encoded into one segment instead
     * of splitting the path.
     */
    public void findShipment(String referenceNumber) {
        get("findShipment", url("/shipment/find", referenceNumber), true);
    }

    /**
     * The directions URL is requested as given; a URL without a host is taken as a path on the
     * server. No token is sent with it.
     */
    public void getGoogleRoute(String routeUrl) {
        // A full URL with its own host is used unchanged. A relative "route" replaces the last
        // segment of the base path, and "/route" replaces the whole base path. A null or
        // unparsable routeUrl leaves target null, which get reports as Invalid URL.
        HttpUrl target = null;
        HttpUrl base = HttpUrl.parse(STApi.getSensorAppApiBaseUrl(context));
        if (routeUrl != null) {
            target = HttpUrl.parse(routeUrl);
            if (target == null && base != null) {
                target = base.resolve(routeUrl);
            }
        }
        get("getGoogleRoute", target, false);
    }

    /**
     * Pickup or delivery of a shipment or stop; the same body and address as the queued form
     * (STShipmentUpdateInfo.toQueueInfo).
     */
    public void updateShipment(STShipmentUpdateInfo updateInfo) {
        // Gson writes every non-null field of updateInfo, so the field names of
        // STShipmentUpdateInfo are the JSON keys.
        post("updateShipment", url("/eventlogs/mobile"), new Gson().toJson(updateInfo), true);
    }

    public void sendShipmentEvent(STShipmentEventEntity eventEntity) {
        post("sendShipmentEvent", url("/eventlogs/driver"), new Gson().toJson(eventEntity), true);
    }

    public void fetchDriverEvent() {
        get("fetchDriverEvent", url("/events/driver"), true);
    }

    /**
     * Sends the photo file to the address stored with it: "/shipment/upload" before its event is
     * known, "/eventlogs/proof/<eventId>/<category>" after.
     */
    public void uploadPod(STShipmentDetailPhoto detailPhoto) {
        // getPath must not be null, because new File(null) throws at once on the calling thread. A
        // missing file is found only when the body is written, and then reaches onFailure as an
        // IOException.
        File file = new File(detailPhoto.getPath());
        // text turns null fields into empty form values, so every part is always present.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("shipmentId", text(detailPhoto.getShipmentId()))
                .addFormDataPart("eventId", text(detailPhoto.getEventId()))
                .addFormDataPart("category", text(detailPhoto.getCategory()))
                .addFormDataPart("podType", text(detailPhoto.getPodType()))
                .addFormDataPart("title", text(detailPhoto.getTitle()))
                .addFormDataPart("description", text(detailPhoto.getDescription()))
                .addFormDataPart("file", file.getName(), RequestBody.create(JPEG_TYPE, file));
        // A null or unparsable stored url becomes "Invalid URL" without any request. The log shows
        // the file path, not the image bytes.
        postMultipart("uploadPod", HttpUrl.parse(text(detailPhoto.getUrl())), builder.build(),
                "file: " + detailPhoto.getPath());
    }

    // ---------------------------------------------------------------------------------------
    // Location and sensor data
    // ---------------------------------------------------------------------------------------

    public void pingLocation(STPingInfo pingInfo) {
        post("pingLocation", url("/users/location"), new Gson().toJson(pingInfo), true);
    }

    public void uploadSensorData(STSensorInfo sensorInfo) {
        // The body is the sensor's own string form, not the Gson of the object.
        post("uploadSensorData", url("/users/ping"), sensorInfo.getStringEntity(), true);
    }

    /**
     * Several readings in one request; the same body and address as the queued form
     * (STPingsInfo.toQueueInfo).
     */
    public void pings(STPingsInfo pingsInfo) {
        post("pings", url("/users/pings"), pingsInfo.getStringEntity(), true);
    }

    /**
     * Replays a queued request: its stored body is posted to its stored address.
     */
    public void uploadQueue(STQueueInfo queueInfo) {
        // The stored body is posted as JSON, whatever it holds, with the token stored now rather
        // than the one current when the entry was queued. An entry without a usable url ends as
        // Invalid URL.
        post("uploadQueue", HttpUrl.parse(text(queueInfo.getUrl())), queueInfo.getEntity(), true);
    }

    public void registerSensor(String barcode) {
        // A null barcode makes put remove the key, so the body is then {}.
        JSONObject body = new JSONObject();
        try {
            body.put("barcode", barcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("registerSensor", url("/sensors/register"), body.toString(), true);
    }

    public void getSensorDetail(String macAddress) {
        get("getSensorDetail", url("/sensors", macAddress), true);
    }

    // ---------------------------------------------------------------------------------------
    // Profile
    // ---------------------------------------------------------------------------------------

    public void changePassword(String passwordJson) {
        post("changePassword", url("/users/password"), passwordJson, true);
    }

    public void updateUserProfile(JSONObject userJson) {
        // userJson must not be null. Its toString gives the compact JSON text.
        post("updateUserProfile", url("/users/profile"), userJson.toString(), true);
    }

    /**
     * The picture is read from the Uri while the request is being written, off the main thread.
     */
    public void uploadProfilePhoto(final Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        // The stream is opened in writeTo, not here, so each write, including a retry through the
        // interceptor, reopens the Uri and sends the whole picture again. contentLength is not
        // overridden, so the size is not known in advance.
        RequestBody photoBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return JPEG_TYPE;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream inputStream = resolver.openInputStream(uri);
                if (inputStream == null) {
                    // openInputStream may return null. Turning that into FileNotFoundException
                    // makes the call fail through onFailure.
                    throw new FileNotFoundException("Cannot open " + uri);
                }
                Source source = Okio.source(inputStream);
                try {
                    sink.writeAll(source);
                } finally {
                    // Closing the Okio source also closes the ContentResolver stream, even when
                    // writing fails.
                    source.close();
                }
            }
        };
        // A Uri without path segments falls back to profile.jpg as the part's file name.
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "profile.jpg";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, photoBody)
                .build();
        postMultipart("uploadProfilePhoto", url("/users/photo"), body, "file: " + uri);
    }

    public void downloadProfilePhoto() {
        // Uses the same address as the upload, read with GET. The answer goes to the download
        // listener as bytes already held in memory.
        download("downloadProfilePhoto", url("/users/photo"));
    }

    // ---------------------------------------------------------------------------------------
    // Chat
    // ---------------------------------------------------------------------------------------

    public void downloadImageMessage(Message message) {
        // A message without an image or image url leaves target null, which download reports to
        // the download listener as Invalid URL.
        HttpUrl target = null;
        if (message.getImage() != null && message.getImage().getUrl() != null) {
            target = HttpUrl.parse(message.getImage().getUrl());
        }
        download("downloadImageMessage", target);
    }

    public void getChatMessageByUser() {
        get("getChatMessageByUser", url("/messages/user"), true);
    }

    public void getChatMessageByShipment(String shipmentId) {
        get("getChatMessageByShipment", url("/messages/shipment", shipmentId), true);
    }

    public void uploadSimpleMessage(STChatMessageInfo messageInfo) {
        post("uploadSimpleMessage", url("/messages"), new Gson().toJson(messageInfo), true);
    }

    /**
     * The message's photo field holds the local path of the picture or document to send; the
     * server answers with the stored message, whose photo is then the stored file's name.
     */
    public void uploadPhotoMessage(STChatMessageInfo messageInfo) {
        // getPhoto must hold a non-null local path.
        File file = new File(messageInfo.getPhoto());
        // The type comes from the file name's extension: a .png file is sent as image/png, and an
        // unknown or missing extension gives application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : OCTET_TYPE;
        // The message JSON, local path included, goes in the "message" part, and the same text
        // starts the log entry.
        String messageJson = new Gson().toJson(messageInfo);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("message", messageJson)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        postMultipart("uploadPhotoMessage", url("/messages/photo"), body,
                messageJson + "\nfile: " + messageInfo.getPhoto());
    }

    // ---------------------------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------------------------

    /**
     * Base URL plus path, then each segment encoded as one path segment. Null when the base URL
     * is not a valid http(s) URL.
     */
    private HttpUrl url(String path, String... segments) {
        // The path is appended as raw text, so it must start with "/" and its own segments are not
        // encoded; only the extra segments are. Example: path "/labels" with segments "en" and
        // "12" gives <base>/labels/en/12.
        HttpUrl base = HttpUrl.parse(STApi.getSensorAppApiBaseUrl(context) + path);
        if (base == null) {
            return null;
        }
        HttpUrl.Builder builder = base.newBuilder();
        for (String segment : segments) {
            // addPathSegment percent-encodes, so "a/b" becomes the single segment a%2Fb. A null
            // segment becomes an empty segment.
            builder.addPathSegment(text(segment));
        }
        return builder.build();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void get(String tag, HttpUrl target, boolean withToken) {
        if (target == null) {
            reportInvalidUrl(tag, false);
            return;
        }
        Request.Builder builder = new Request.Builder().url(target).get();
        send(tag, builder, "GET", "", withToken, false);
    }

    private void post(String tag, HttpUrl target, String json, boolean withToken) {
        if (target == null) {
            reportInvalidUrl(tag, false);
            return;
        }
        // A null json sends an empty body rather than failing. The same text is kept for the log.
        Request.Builder builder = new Request.Builder().url(target)
                .post(RequestBody.create(JSON_TYPE, text(json)));
        send(tag, builder, "POST", text(json), withToken, false);
    }

    private void postMultipart(String tag, HttpUrl target, MultipartBody body, String entityForLog) {
        if (target == null) {
            reportInvalidUrl(tag, false);
            return;
        }
        Request.Builder builder = new Request.Builder().url(target).post(body);
        // Multipart uploads always carry the token.
        send(tag, builder, "POST", entityForLog, true, false);
    }

    private void download(String tag, HttpUrl target) {
        if (target == null) {
            reportInvalidUrl(tag, true);
            return;
        }
        Request.Builder builder = new Request.Builder().url(target).get();
        // Downloads always carry the token and report to the download listener.
        send(tag, builder, "GET", "", true, true);
    }

    /**
     * Reported through mainHandler even though no request was made, so the listener is never
     * called before the request method returns, and it is always called on the main thread.
     */
    private void reportInvalidUrl(final String tag, final boolean isDownload) {
        final String message = "Invalid URL";
        Log.d(TAG, "IKT-" + tag + ": " + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDownload) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(message);
                    }
                } else if (networkServiceListener != null) {
                    networkServiceListener.onFailure(message);
                }
            }
        });
    }

    private void send(final String tag, Request.Builder builder, String method, final String entity,
                      final boolean withToken, final boolean isDownload) {
        // The token is read now, for each request. An empty or missing token sends no header
        // rather than an empty one.
        String token = STUserInfo.getToken(context);
        if (withToken && token != null && !token.equals("")) {
            builder.header("Authorization", token);
        }
        final Request request = builder.build();
        // Taken before the call is queued, so the gap to the response time in the log covers
        // waiting, retries and transfer.
        final String requestTime = now();

        // newBuilder copies the shared client and keeps its pool and threads. The timeouts are in
        // milliseconds, and the write timeout reuses the socket timeout.
        OkHttpClient.Builder clientBuilder = BASE_CLIENT.newBuilder()
                .connectTimeout(STApi.getApiConTimeout(context, method), TimeUnit.MILLISECONDS)
                .readTimeout(STApi.getApiSocTimeout(context, method), TimeUnit.MILLISECONDS)
                .writeTimeout(STApi.getApiSocTimeout(context, method), TimeUnit.MILLISECONDS);
        if (needInterceptor) {
            // Added as an application interceptor, so it sees the whole request and may call
            // proceed more than once.
            clientBuilder.addInterceptor(new RetryInterceptor());
        }

        // enqueue returns at once. Both callbacks below run on an OkHttp thread and hand the
        // result to mainHandler.
        clientBuilder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An exception without a message is reported by its class name; for example, an
                // IOException with no message is reported as "IOException".
                final String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                Log.d(TAG, "IKT-" + tag + " failed: " + message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The log row is written before the listener runs, on the main thread.
                        storeLog(tag, request, entity, requestTime, message);
                        if (isDownload) {
                            if (downloadListener != null) {
                                downloadListener.onDownloadFailed(message);
                            }
                        } else if (networkServiceListener != null) {
                            networkServiceListener.onFailure(message);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read fully here and the response is closed in finally, so no
                // connection stays open, whatever the listener does.
                final int code = response.code();
                String bodyText = "";
                ResponseBody downloaded = null;
                try {
                    ResponseBody body = response.body();
                    if (isDownload && code == HttpURLConnection.HTTP_OK && body != null) {
                        // The bytes are read here, off the main thread, so the listener may read
                        // the body on any thread once the connection is released.
                        byte[] bytes = body.bytes();
                        // Wrapping the bytes in a new body keeps the content type and lets the
                        // listener use it after response.close. The whole file is held in memory.
                        downloaded = ResponseBody.create(body.contentType(), bytes);
                        // Only the size goes to the log, for example "200 5120 bytes", not the
                        // file itself.
                        bodyText = bytes.length + " bytes";
                    } else if (body != null) {
                        // For a download that did not get a 200, the body is still read as text,
                        // for the log. The listener receives only the code.
                        bodyText = body.string();
                    }
                } catch (IOException e) {
                    // A read failure is handled like a failed call: onFailure logs it and calls
                    // the listener, and finally still closes the response before the return.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }

                final String responseText = bodyText;
                final ResponseBody downloadedBody = downloaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        storeLog(tag, request, entity, requestTime, code + " " + responseText);
                        if (code == HttpURLConnection.HTTP_OK) {
                            if (isDownload) {
                                if (downloadListener != null) {
                                    downloadListener.onDownloadSuccess(downloadedBody);
                                }
                            } else if (networkServiceListener != null) {
                                networkServiceListener.onResponse(responseText);
                            }
                        } else {
                            if (isDownload) {
                                if (downloadListener != null) {
                                    downloadListener.onDownloadFailed(String.valueOf(code));
                                }
                            } else if (networkServiceListener != null) {
                                networkServiceListener.onFailure(String.valueOf(code));
                            }
                            // The listener has already been called; the broadcast follows it, and
                            // only for 401 and 403 on requests that sent the token.
                            if (withToken) {
                                onTokenRefused(code);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 401 or 403: the session is no longer accepted; the home screen shows its dialog and logs out.
     */
    private void onTokenRefused(int code) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            // The action name is built from the package name, so a receiver must register for
            // exactly this string.
            context.sendBroadcast(new Intent(context.getPackageName() + ".TOKEN_EXPIRED_INTENT_FILTER"));
        }
    }

    private void storeLog(String tag, Request request, String entity, String requestTime, String responseText) {
        // The setting is checked for each answer, so switching logging on affects answers that
        // arrive afterwards.
        if (!STSettingInfo.isLoggingEnabled(context)) {
            return;
        }
        STRequestLog log = new STRequestLog();
        log.setTag(tag);
        log.setRequestTime(requestTime);
        log.setRequestUrl(request.url().toString());
        log.setRequestMethod(request.method());
        log.setRequestHeader(request.headers().toString());
        log.setRequestEntity(entity);
        log.setResponse(responseText);
        log.setResponseTime(now());
        // The row is written on the main thread, since storeLog is only called from mainHandler
        // runnables.
        STDatabaseHandler.getInstance(context).storeLog(log);
    }

    /**
     * Log times carry a "T" between date and time, as the log screens expect.
     */
    private static String now() {
        // Formatted in the device's time zone and without an offset. A new SimpleDateFormat per
        // call avoids sharing that class, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Tries a request again when it gets no answer or a 5xx answer. A read timeout is passed on
     * at once only when STConstant.ignoreReadTimeout is set.
     */
    private static class RetryInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            IOException lastError = null;
            // Example with maxRetryAttempt 3 and timeToRetryInSecond 5: tries 1 and 2 get a 503 or
            // no answer, and each is followed by a 5 s wait; try 3 is final, and its 5xx is
            // returned or its error thrown. A value of 0 or less skips the loop and throws
            // "Request failed".
            for (int attempt = 1; attempt <= STConstant.maxRetryAttempt; attempt++) {
                try {
                    Response response = chain.proceed(request);
                    // The last try's 5xx is returned, not thrown, so the caller gets its code.
                    if (response.code() < 500 || attempt == STConstant.maxRetryAttempt) {
                        return response;
                    }
                    // Closing releases the connection before the next proceed.
                    response.close();
                } catch (SocketTimeoutException e) {
                    if (STConstant.ignoreReadTimeout) {
                        throw e;
                    }
                    lastError = e;
                } catch (IOException e) {
                    lastError = e;
                }
                if (attempt < STConstant.maxRetryAttempt) {
                    Log.d(TAG, "IKT-retrying " + request.url() + ", attempt " + (attempt + 1));
                    try {
                        // The wait blocks OkHttp's call thread, not the main thread. The 1000L
                        // keeps the product a long.
                        Thread.sleep(STConstant.timeToRetryInSecond * 1000L);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait ends the call as an IOException, which
                        // reaches onFailure.
                        throw new InterruptedIOException("Retry interrupted");
                    }
                }
            }
            // lastError holds the newest failure. Reaching this line means the last try threw, so
            // lastError is null only when the loop never ran.
            throw lastError != null ? lastError : new IOException("Request failed");
        }
    }

    public interface OPNetworkServiceListener {
        void onResponse(String response);

        /**
         * message is the HTTP code as text, "Invalid URL", or the error text of a call that got no
         * answer.
         */
        void onFailure(String message);
    }

    public interface STFileDownloadListener {
        /**
         * The body is already held in memory and its connection closed, so it can be read on any
         * thread. It is null only if a 200 answer had no body.
         */
        void onDownloadSuccess(ResponseBody body);

        /**
         * error is the HTTP code as text, "Invalid URL", or the error text of a call that got no
         * answer.
         */
        void onDownloadFailed(String error);
    }
}

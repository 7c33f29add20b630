/*
 * Resolves a chat message's document to a file in the ST/messaging folder under external storage
 * and hands it to another app. onCreate reads the message extra, fills the labels and names the
 * target file after the last segment of the document URL, then calls prepareDocument.
 * prepareDocument picks one of three paths: open a file already there, copy a local path on the
 * main thread, or start an OkHttp download. downloadCall marks the one download in flight. It is
 * set before the request is queued, cleared on the main thread in onDownloadFinished and cancelled
 * in onDestroy. All writes go through copy, which closes both streams.
 */
package com.fenvitix.sensor.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Shows a chat document (PDF) with its title, sender and file name, and hands the file on to a
 * viewer app. The file is kept in the shared messaging folder: a server document is downloaded
 * there, a document not yet uploaded is copied there from where it was picked. It opens as soon as
 * it is there, and again with the open button.
 */
public class STChatPdfViewerActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "STChatPdfViewerActivity";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
     * authority is configured to cover the messaging folder.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.fenvitix.sensor.fms.provider";

    /**
     * Ends with "/" because file names are appended by plain string concatenation.
     */
    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/messaging/";

    private Message.Document document;
    /**
     * Its existence alone is what prepareDocument treats as "already fetched".
     */
    private File documentFile;
    private RelativeLayout loadingLayout;
    /**
     * Non-null exactly while a download is running.
     */
    private Call downloadCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pdf_viewer);

        // Required extra: a message that carries a document.
        Message message = getIntent().getParcelableExtra("extra_chats_message");
        // document is used without null checks in every later method, so the extra must carry a
        // message with a document.
        document = message.getDocument();

        loadingLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        TextView statusLabel = (TextView) findViewById(R.id.status_label);
        statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("downloading"));
        // Hidden until downloadDocument shows it, because a file that exists or a local copy needs
        // no progress view.
        loadingLayout.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(document.getTitle());

        // The signed-in user's own documents are labelled with the localised "you".
        TextView user = (TextView) findViewById(R.id.user);
        // Ids are compared rather than names, so two users with the same name are told apart.
        String sender = message.getUser().getId().equals(STUserInfo.getUserDetails(getApplicationContext()).get_id()) ?
                STLanguageHandler.getInstance(getApplicationContext()).getStringValue("you") : message.getUser().getName();
        user.setText(sender);

        // The file name is the last path segment, e.g. ".../proof.jpg/abc.pdf" gives "abc.pdf".
        String parts[] = document.getUrl().split(Pattern.quote("/"));
        String fileName = parts[parts.length - 1];
        documentFile = new File(extStringDir + fileName);

        TextView fileNameLabel = (TextView) findViewById(R.id.file_name_label);
        fileNameLabel.setText(fileName);

        Button closeButton = (Button) findViewById(R.id.close_button);
        Button openButton = (Button) findViewById(R.id.open_button);
        openButton.setText("Open");
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // Opens at once or starts fetching; the open button repeats the same call.
        prepareDocument();

        STUtils.recordScreenView(this, "ST Chat Pdf Viewer", STChatPdfViewerActivity.class.getName());
    }

    @Override
    public void onBackPressed() {
        // Back goes through proceedBack so it gets the same exit animation as the close button.
        proceedBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the transfer; OkHttp still calls the callback, which clears
        // downloadCall through onDownloadFinished.
        if (downloadCall != null) {
            downloadCall.cancel();
        }
    }

    private void proceedBack() {
        finish();
        // Must follow finish so the closing transition uses these animations instead of the
        // default ones.
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                proceedBack();
                break;
            case R.id.open_button:
                prepareDocument();
                break;
        }
    }

    /**
     * Opens the document once it is in the messaging folder, fetching it there first when needed.
     * A download that is still running is not started twice.
     */
    private void prepareDocument() {
        // Checked first, so a file fetched on an earlier visit opens without any network access.
        if (documentFile.exists()) {
            openDocument();
            return;
        }
        // A tap on open during a download does nothing; the file opens when the download ends.
        if (downloadCall != null) {
            return;
        }

        File dir = new File(extStringDir);
        if (!dir.exists()) {
            // If the folder cannot be made, the write that follows throws and ends in the error
            // toast.
            dir.mkdirs();
        }

        // The same leading "/" test as the image loader tells a pending local path from a server
        // URL.
        if (document.getUrl().startsWith("/")) {
            // A document of a message still waiting for upload is a file on this device.
            try {
                // Runs on the main thread; copy closes the input stream whether or not the write
                // succeeds.
                copy(new FileInputStream(document.getUrl()), documentFile);
                openDocument();
            } catch (IOException e) {
                Log.d(TAG, "prepareDocument: IKT-copy failed: " + e.getMessage());
                // Removes a partly written copy, since otherwise the next prepareDocument would
                // open it as complete.
                documentFile.delete();
                Toast.makeText(this, "Oops, something went wrong..", Toast.LENGTH_SHORT).show();
            }
        } else {
            downloadDocument();
        }
    }

    /**
     * Downloads the document with the stored token (added after a 401 reply, as for the other chat
     * files) and writes it on OkHttp's thread; the result is shown on the main thread.
     */
    private void downloadDocument() {
        // onDownloadFinished hides it again on both outcomes.
        loadingLayout.setVisibility(View.VISIBLE);

        OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
                return response.request().newBuilder().header("Authorization", STUserInfo.getToken(getApplicationContext())).build();
            }
        }).build();

        // Assigned on the main thread before the request starts; only onDownloadFinished clears
        // it.
        downloadCall = client.newCall(new Request.Builder().url(document.getUrl()).build());
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d(TAG, "onFailure: IKT-download failed: " + e.getMessage());
                onDownloadFinished(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean saved = false;
                try {
                    // A reply that is not 2xx, such as 404, or one without a body leaves saved
                    // false and writes no file.
                    if (response.isSuccessful() && response.body() != null) {
                        copy(response.body().byteStream(), documentFile);
                        saved = true;
                    } else {
                        Log.d(TAG, "onResponse: IKT-download answered " + response.code());
                    }
                } catch (IOException e) {
                    Log.d(TAG, "onResponse: IKT-writing failed: " + e.getMessage());
                    // A partial file would pass for a finished download next time.
                    documentFile.delete();
                } finally {
                    // Releases the connection whichever branch ran.
                    response.close();
                }
                // Still on OkHttp's thread here, so the UI work is posted rather than done
                // directly.
                onDownloadFinished(saved);
            }
        });
    }

    /**
     * Brings both callback outcomes back to the main thread, where downloadCall and the views may
     * be touched.
     */
    private void onDownloadFinished(final boolean saved) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the finishing check so the marker never outlives the request.
                downloadCall = null;
                // Nothing is shown for a closed screen; a saved file stays for the next visit.
                if (isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                if (saved) {
                    openDocument();
                } else {
                    Toast.makeText(STChatPdfViewerActivity.this, "Oops, something went wrong..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hands the file to a viewer app with ACTION_VIEW, through the FileProvider from Android N on.
     */
    private void openDocument() {
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(documentFile);
        } else {
            uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, documentFile);
        }

        // Example: "abc.pdf" gives "pdf" and then "application/pdf"; an extension the map does not
        // know gives null, and PDF is assumed.
        String extension = MimeTypeMap.getFileExtensionFromUrl(documentFile.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "application/pdf";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this grant, the viewer app cannot read a FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app found to open " + documentFile.getName(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies until end of stream in 8192-byte chunks, creating or overwriting target. The output
     * is closed before the input on every path. On an exception target may be left partly written,
     * and the caller deletes it.
     */
    private static void copy(InputStream in, File target) throws IOException {
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

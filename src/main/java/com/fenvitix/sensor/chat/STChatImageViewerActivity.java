/*
 * Shows a received chat image message full-screen with its text and sender, and lets the user save
 * the picture to external storage. onCreate reads the Message parcelable, loads its remote image
 * URL into the viewer, and derives the local target path from the last segment of the image URL.
 * The download button shows a toast if that file already exists; otherwise it fetches the image
 * through STNetworkHandler. On success, an AsyncTask copies the bytes on a worker thread, then
 * hides the overlay and shows a toast if the file is present. fileName, loadingLayout and
 * downloadedImageAsync are shared between the UI callbacks and that task, and onDestroy cancels
 * the task.
 */
package com.fenvitix.sensor.chat;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.chat.data.model.Message;
import com.fenvitix.sensor.chat.utils.AppUtils;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import me.relex.photodraweeview.PhotoDraweeView;

import okhttp3.ResponseBody;

public class STChatImageViewerActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "STChatImgViewerActivity";
    /**
     * Read from the intent in onCreate and dereferenced at once, so the launching intent must
     * carry it.
     */
    private Message message;
    /**
     * Absolute local save path, set in onCreate and read by the button handler, the background
     * writer and onPostExecute.
     */
    private String fileName;

    /**
     * Holds only the most recent copy task, which onDestroy cancels; it stays null until a
     * download succeeds.
     */
    private ProcessDownloadedImageAsync downloadedImageAsync;

    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/messaging/";
    private RelativeLayout loadingLayout;

    public STChatImageViewerActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_viewer);

        if(Build.VERSION.SDK_INT >= 21){
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        changeStatusBarColor();

        loadingLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        TextView statusLabel = (TextView)findViewById(R.id.status_label);
        statusLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("downloading"));
        loadingLayout.setVisibility(View.GONE);

        message = getIntent().getParcelableExtra("extra_chats_message");
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(message.getText());

        TextView user = (TextView)findViewById(R.id.user);
        // Compares the message author's id with the stored user's id, showing the localized "you"
        // on a match and the author's name otherwise.
        String sender = message.getUser().getId().equals(STUserInfo.getUserDetails(this.getApplicationContext()).get_id()) ?
                STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("you") : message.getUser().getName();
        user.setText(sender);

        PhotoDraweeView photoDraweeView = (PhotoDraweeView)findViewById(R.id.photo_drawee_view);
        // The displayed picture comes from getImageUrl, while the save name below comes from
        // getImage().getUrl().
        photoDraweeView.setPhotoUri(Uri.parse(message.getImageUrl()));

        Button closeBtn = (Button)findViewById(R.id.close_button);
        Button downloadBtn = (Button)findViewById(R.id.download_button);

        closeBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        // Pattern.quote makes "/" a literal separator; for "a/b/pic.jpg" the last part is
        // "pic.jpg", giving extStringDir + "pic.jpg", and split drops trailing empty strings, so
        // "a/b/" yields "b".
        String parts[] = message.getImage().getUrl().split(Pattern.quote("/"));
        fileName = extStringDir+parts[parts.length-1];

        STUtils.recordScreenView(this, "ST Chat Image Viewer", STChatImageViewerActivity.class.getName());
    }

    @Override
    public void onBackPressed(){
        proceedBack();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(downloadedImageAsync != null){
            // cancel(true) may interrupt the worker thread mid-copy.
            downloadedImageAsync.cancel(true);
        }
    }

    private void proceedBack(){
        finish();
        overridePendingTransition ( R.anim.normal , R.anim.topin);
    }

    private void changeStatusBarColor(){
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.close_button:{
                proceedBack();
            }
            break;

            case R.id.download_button:{
                File downloadedFile = new File(fileName);
                // The check is by file name alone, so any message whose URL ends in the same name
                // counts as already downloaded.
                if(downloadedFile.exists()){
                    Toast.makeText(this, STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("photo_already_downloaded") ,Toast.LENGTH_SHORT).show();
                }else{
                    downloadImage();
                }
            }
            break;

            default:{}
        }
    }

    private void downloadImage(){
        // The overlay stays up until either the failure callback or onPostExecute hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setDownloadListener(new STNetworkHandler.STFileDownloadListener() {
            @Override
            public void onDownloadSuccess(ResponseBody responseBody) {
                Log.d(TAG, "onDownloadSuccess: IKT-body content length: "+responseBody.contentLength());

                // The body is handed to a background task because reading and writing it is
                // blocking I/O; each success replaces the held task reference.
                downloadedImageAsync = new ProcessDownloadedImageAsync(responseBody);
                downloadedImageAsync.execute();
            }

            @Override
            public void onDownloadFailed(String error) {
                // On failure the overlay is hidden and no message is shown to the user.
                loadingLayout.setVisibility(View.GONE);
            }
        });
        networkHandler.downloadImageMessage(message);
    }

    private class ProcessDownloadedImageAsync extends AsyncTask<Void, Void, Void>{

        private ResponseBody body;

        ProcessDownloadedImageAsync(ResponseBody body){
            this.body = body;
        }

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... voids) {

            processDownloadedImage(body);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            Log.d(TAG, "onPostExecute: IKT-fileName: "+fileName);
            // The activity may be finishing by the time the copy completes, in which case its
            // views are left alone.
            if(!isFinishing()) {
                loadingLayout.setVisibility(View.GONE);
                // The success toast relies on the file existing; the copy deletes it on a write
                // error.
                if(new File(fileName).exists()) {
                    Toast.makeText(STChatImageViewerActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("photo_downloaded") ,Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Runs on the background thread. A failure during the copy is logged and the partial file is
     * removed, so no success toast is shown afterwards.
     */
    private void processDownloadedImage(ResponseBody responseBody){

        File myDir = new File(extStringDir);
        // mkdirs also creates missing parents, and its result is not checked; if the folder cannot
        // be made, opening the stream throws and the inner catch handles it.
        if(!myDir.exists()){
            myDir.mkdirs();
        }
        try{
            Log.d(TAG, "processDownloadedImage: IKT-writing downloaded file");
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                inputStream = responseBody.byteStream();
                fileOutputStream = new FileOutputStream(fileName);

                int b = 0;
                // Copies one byte per read and write call until read returns -1 at the end of the
                // stream.
                while ((b = inputStream.read()) != -1) {
                    fileOutputStream.write(b);
                }
                // Reached only after the full copy succeeds, so a partial file is never added to
                // the gallery.
                AppUtils.addImageToGallery(fileName, this);
            }catch(IOException e){
                e.printStackTrace();
                Log.d(TAG, "processDownloadedImage: IKT-exception: "+e.getMessage());
                new File(fileName).delete();
            }finally {
                // The streams are closed in finally, and any IOException from close reaches the
                // outer catch, which only logs it.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        }catch(IOException e){
            Log.d(TAG, "processDownloadedImage: IKT-yet another exception: "+e.getMessage());
        }
    }
}

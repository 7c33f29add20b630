/*
 * Shows a local image picked for a chat message full-screen, with a caption field and a recipient
 * label, and hands the caption and image path back to the caller. onCreate reads the recipient
 * name and image path from the intent and wires the close and send buttons to onClick. Send puts
 * both values in a RESULT_OK intent. Close and back both go through proceedBack, which finishes
 * without calling setResult, so the caller gets Android's default cancelled result.
 */
package com.fenvitix.sensor.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.io.File;

import me.relex.photodraweeview.PhotoDraweeView;

public class STChatImageInputActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "STChatImgInputActivity";
    private EditText titleFIeld;

    private String extStringDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ST/messaging/";
    private RelativeLayout loadingLayout;

    /**
     * Image path taken from the launching intent in onCreate and returned unchanged on send.
     */
    private String filePath;

    public STChatImageInputActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_input);

        // On API 21+ the layout is drawn under the status bar, and changeStatusBarColor makes that
        // bar transparent, so the image runs edge to edge.
        if(Build.VERSION.SDK_INT >= 21){
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        changeStatusBarColor();

        loadingLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        TextView statusLabel = (TextView)findViewById(R.id.status_label);
        statusLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("downloading"));
        // The progress overlay starts hidden; only its label text is localized here.
        loadingLayout.setVisibility(View.GONE);

        titleFIeld = (EditText)findViewById(R.id.title_field);
        titleFIeld.setHint(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("add_caption"));

        TextView user = (TextView)findViewById(R.id.user);
        String to = getIntent().getStringExtra("extra_chat_to_name");
        // A missing or empty name hides the label instead of showing a bare prefix; a name "Team"
        // becomes the localized "to" word plus ": Team".
        if(to != null && !to.equalsIgnoreCase("")){
            String toName = STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("to") + ": "+to;
            user.setText(toName);
        }else{
            user.setVisibility(View.GONE);
        }

        // The caller must supply this extra, because the File constructor below throws
        // NullPointerException on a null path.
        filePath = getIntent().getStringExtra("extra_chat_image_path");

        PhotoDraweeView photoDraweeView = (PhotoDraweeView)findViewById(R.id.photo_drawee_view);
        photoDraweeView.setPhotoUri(Uri.fromFile(new File(filePath)));

        Button closeBtn = (Button)findViewById(R.id.close_button);
        Button sendBtn = (Button)findViewById(R.id.send_button);

        closeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        STUtils.recordScreenView(this, "ST Chat Image Viewer", STChatImageInputActivity.class.getName());
    }

    @Override
    public void onBackPressed(){
        proceedBack();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void proceedBack(){
        // finish comes first so that the transition override applies to this activity's exit.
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

            case R.id.send_button:{
                Intent returnIntent = new Intent();
                String message = "";
                // TextUtils.isEmpty covers both null and zero length, so a blank caption is sent
                // as "" and the receiver always gets a non-null string extra.
                if(!TextUtils.isEmpty(titleFIeld.getText())) {
                    message = titleFIeld.getText().toString();
                }
                returnIntent.putExtra("extra_chat_message_text", message);
                returnIntent.putExtra("extra_chat_image_path", filePath);

                // The result must be set before finish for the caller to receive it.
                setResult(Activity.RESULT_OK,returnIntent);

                finish();
                overridePendingTransition ( R.anim.normal , R.anim.topin);
            }
            break;

            default:{}
        }
    }

}

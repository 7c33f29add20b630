/*
 * Shows a single text page whose window title, content title, app name and body are each taken
 * from an intent extra; a missing extra leaves the layout's own text. The body can be shown as
 * plain text or parsed as HTML, depending on a boolean extra. Boolean extras also show or hide an
 * external-link button and switch the back button between back and close styles. Both the button
 * and the system back key call proceedBack, which finishes the activity with the matching exit
 * animation.
 */
package com.tortatia.paptoslic;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ACPapTos extends AppCompatActivity {

    public static final String PAPTOS_WINDOW_TITLE = "window_title";
    public static final String PAPTOS_CONTENT_TITLE = "content_title";
    public static final String PAPTOS_APP_NAME = "app_name";
    public static final String PAPTOS_CONTENT = "content";
    public static final String PAPTOS_CONTENT_HTML_ENABLED = "content_html_enabled";
    public static final String PAPTOS_EXTERNAL_LINK_ENABLED = "ext_link_enabled";
    public static final String PAPTOS_BACK_AS_CLOSE = "back_as_close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This request must come before setContentView to take effect.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_paptos);

        TextView windowTitle = (TextView)findViewById(R.id.window_title);
        Button backButton = (Button)findViewById(R.id.back_button);
        Button externalButton = (Button)findViewById(R.id.ext_link_button);
        TextView appNameLabel = (TextView)findViewById(R.id.app_name_label);
        TextView contentTitleLabel = (TextView)findViewById(R.id.content_title_label);
        TextView contentLabel = (TextView)findViewById(R.id.content_label);

        if(getIntent().hasExtra(PAPTOS_WINDOW_TITLE))
            windowTitle.setText(getIntent().getStringExtra(PAPTOS_WINDOW_TITLE));

        if(getIntent().hasExtra(PAPTOS_CONTENT_TITLE))
            contentTitleLabel.setText(getIntent().getStringExtra(PAPTOS_CONTENT_TITLE));

        if(getIntent().hasExtra(PAPTOS_APP_NAME))
            appNameLabel.setText(getIntent().getStringExtra(PAPTOS_APP_NAME));

        if (getIntent().hasExtra(PAPTOS_CONTENT)) {

            // The HTML extra's value decides whether the content is rendered as HTML.
            if (getIntent().getBooleanExtra(PAPTOS_CONTENT_HTML_ENABLED, false)) {

                // The Html.fromHtml overload that takes a flag exists only from Android N, so
                // older devices use the single-argument form; COMPACT mode separates block
                // elements with single line breaks.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    contentLabel.setText(Html.fromHtml(getIntent().getStringExtra(PAPTOS_CONTENT)));
                }else{
                    contentLabel.setText(Html.fromHtml(getIntent().getStringExtra(PAPTOS_CONTENT), Html.FROM_HTML_MODE_COMPACT));
                }
            }else{
                // Without the HTML flag, any markup in the content is shown as literal characters.
                contentLabel.setText(getIntent().getStringExtra(PAPTOS_CONTENT));

            }

        }

        // When the extra is absent this reads false, so the link button is GONE and the back icon
        // is shown.
        externalButton.setVisibility(getIntent().getBooleanExtra(PAPTOS_EXTERNAL_LINK_ENABLED, false) ? View.VISIBLE : View.GONE );

        backButton.setBackgroundResource(getIntent().getBooleanExtra(PAPTOS_BACK_AS_CLOSE, false) ? R.drawable.ic_button_close : R.drawable.ic_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedBack();
            }
        });

    }

    /**
     * Rereads the back-as-close extra so the exit animation matches the icon: close uses
     * normal/topin, and back uses the push-left pair.
     */
    private void proceedBack(){
        if( getIntent().getBooleanExtra(PAPTOS_BACK_AS_CLOSE, false) ){
            finish();
            overridePendingTransition( R.anim.normal, R.anim.topin );
        }else{
            finish();
            overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
        }
    }

    @Override
    public void onBackPressed(){
        proceedBack();
    }

}

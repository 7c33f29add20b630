/*
 * Shows one web page, taken from the "web_url" intent extra, in a WebView under a toolbar whose
 * title comes from STLanguageHandler. onCreate must look up progressBar and webView before it
 * calls startWebView, because the WebViewClient callbacks and the first load both use those
 * fields. Links on one fixed host stay in the view, and every other link is handed to whatever app
 * handles ACTION_VIEW. The toolbar home item, the back key and the back button all close the
 * screen with the same exit animation.
 */
package com.fenvitix.sensor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitix.sensor.tools.STLanguageHandler;

public class ACWebActivity extends AppCompatActivity
{

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        STMainApplication.getInstance().addActivity(this);

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Clears the default action bar title so only the localized text in the custom
        // toolbar_title view shows.
        setTitle("");
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("user_manual_title"));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);

        // The caller supplies the address under the "web_url" key, as the about screen's manual
        // label does.
        String url = getIntent().getStringExtra("web_url");
        startWebView(url);

        TextView backButton = (TextView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                finish();
                // Must follow finish() so the screen closes with the normal/topin pair instead of
                // the default transition.
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow arrives as android.R.id.home; any other item falls through to
            // the superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not step through the WebView's page history; it always closes the screen at
        // once.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    protected void onDestroy()
    {
        // Stops any page still loading before the activity goes away and drops the view reference.
        if (webView != null)
        {
            webView.stopLoading();
            webView = null;
        }

        super.onDestroy();
    }

    // ========================================
    // web view configuration

    private void startWebView(String url)
    {
        // The client ties the progress bar to page loading: it is shown when a page starts and
        // hidden when the page finishes or when a request or HTTP error is reported.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                if(progressBar != null)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // getHost() compares only the host part, so any path on that host matches; a URL
                // with no host gives null, which never equals the string, and takes the external
                // branch.
                if("pages.example".equals(Uri.parse(url).getHost()))
                {
                    // This is my web site, so do not override; let my WebView load the page
                    view.loadUrl(url);
                    return false;
                }
                // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // no installed app handles this link; stay on the current page
                }
                // Returning true tells the WebView not to load the link itself, whether or not an
                // external app was found for it.
                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                progressBar.setVisibility(View.GONE);
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and goes to the
        // network only when nothing is cached, so a page seen once can reopen offline but may be
        // stale.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Loading starts only after the client and settings are set, so the first page already
        // drives the progress bar.
        webView.loadUrl(url);
    }

}

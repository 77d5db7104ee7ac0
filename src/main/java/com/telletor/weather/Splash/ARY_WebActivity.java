/*
 * Full-screen page that shows a fixed privacy-policy URL in a WebView with JavaScript on, handing
 * links that are not http or https to other apps.
 */
package com.telletor.weather.Splash;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telletor.weather.R;

import base.BaseActivity;

public class ARY_WebActivity extends BaseActivity {
    public WebView webView;


    @Override
    public void onBackPressed() {
            // BACK always calls ExitHelper.exit, even when the WebView has pages to go back
            // through.
            ExitHelper.exit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ary_activity_web);
        this.webView = findViewById(R.id.wvPrivacyPolicy);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description , String failingUrl) {
                // Shows the WebView's error description as a short toast.
                Toast.makeText(ARY_WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme other than http or https, such as mailto, is offered to another app
                // through ACTION_VIEW.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from loading the link itself, even when no
                    // app could open it.
                    return true;
                }
                // Returning false lets the WebView load web links in place.
                return false;
            }
        });

        webView.loadUrl("https://privacy-policy.example/");
    }
}

package com.telletor.weather.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telletor.weather.R;

import base.BaseActivity;

/**
 * The screen that tap to start opens, with a button to the privacy policy.
 */
public class ARY_MainSplash extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ary_activity_main);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ARY_MainSplash.this, ARY_WebActivity.class));
            }
        });
    }
}

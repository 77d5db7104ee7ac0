package com.telletor.weather.Splash;

import base.BaseActivity;

/**
 * The screen that back on the start screen opens.
 */
public class ARY_BackSplash extends BaseActivity {
}

package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lanrato.riversdk.core.util.LocaleContextHelper;

/**
 * Base of the SDK's activities: they show in the SDK's language, in the game's landscape unless a
 * subclass chooses another orientation.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void setScreenOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }
}

package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.util.LocaleContextHelper;

/**
 * Base of the SDK's activities: they show in the SDK's language.
 */
public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextHelper.wrap(newBase));
    }
}

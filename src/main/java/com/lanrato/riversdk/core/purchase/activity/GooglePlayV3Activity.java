/*
 * Hosts a view whose class is named at runtime in the launching intent. init builds it by
 * reflection from the activity and a copy of the intent extras, and onCreate installs it as the
 * content. Each lifecycle callback and each activity result is then passed on to the view, after
 * the framework's own handling. If no class path is given, the activity finishes, the view stays
 * null and every forwarding call is skipped.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowDisplayHelper;
import com.lanrato.riversdk.core.view.IView;

public class GooglePlayV3Activity extends BaseActivity {

    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Null until init builds it. Every callback checks it, so a missing view leaves the activity
     * as an empty shell.
     */
    private IView iView = null;

    private void init() {
        LogHelper.d(TAG,"init");
        String classPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(classPath)) {
            Bundle bundleTemp = new Bundle();
            // All extras, the class path included, are copied into a fresh bundle so the view
            // receives its own instance. The named class needs a constructor taking (Activity,
            // Bundle) in that order.
            bundleTemp.putAll(getIntent().getExtras());
            Class[] paramTypes = new Class[] {Activity.class,Bundle.class};
            Object[] param = new Object[] {this,bundleTemp};
            iView = (IView)ReflectUtils.newInstance(classPath,paramTypes,param);
        } else {
            LogHelper.w(TAG,"the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG,"onActivityResult requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
        super.onActivityResult(requestCode, resultCode, data);
        if (null != iView) {
            iView.onActivityResult(this, requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG,"onBackPressed");
        if (null != iView) {
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG,"onCreate savedInstanceState="+savedInstanceState);
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        init();
        // Covers the empty class path case, where init has already called finish(), so no content
        // or view callbacks are set up.
        if (null == iView) {
            return;
        }
        setContentView(iView);
        WindowDisplayHelper.adaptCutout(getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG,"onDestroy");
        super.onDestroy();
        if (null != iView) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG,"onPause");
        super.onPause();
        if (null != iView) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG,"onRestart");
        super.onRestart();
        if (null != iView) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG,"onResume");
        super.onResume();
        if (null != iView) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG,"onStart");
        super.onStart();
        if (null != iView) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG,"onStop");
        super.onStop();
        if (null != iView) {
            iView.onStop(this);
        }
    }

}

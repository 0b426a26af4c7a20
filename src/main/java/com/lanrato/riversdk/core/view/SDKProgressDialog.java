package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs; it cannot be cancelled by a tap outside.
 */
public class SDKProgressDialog extends BaseDialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        show();
    }
}

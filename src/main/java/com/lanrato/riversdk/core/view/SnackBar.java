package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A short message bar of the SDK. Its class name is on the list of views that the UI tracking
 * ignores.
 */
public class SnackBar extends TextView {

    public SnackBar(Context context) {
        super(context);
    }
}

package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

/**
 * An action done in a view, handed back to its owner.
 */
public interface ActionCallback {
    void onAction(int action, Bundle data);
}

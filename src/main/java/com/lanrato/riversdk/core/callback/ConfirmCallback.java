package com.lanrato.riversdk.core.callback;

/**
 * The two buttons of a confirm dialog.
 */
public abstract class ConfirmCallback {

    public abstract void onConfirm();

    public abstract void onCancel();
}

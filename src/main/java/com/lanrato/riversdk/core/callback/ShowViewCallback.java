/*
 * Makes ResultCallback3's view show and dismiss hooks abstract, so subclasses must implement both.
 */
package com.lanrato.riversdk.core.callback;

public abstract class ShowViewCallback extends ResultCallback3 {

    @Override
    public abstract void onViewDismiss();
    @Override
    public abstract void onViewShow();
}

/*
 * Confirm callback whose subclasses must also handle errors passed as exceptions.
 */
package com.lanrato.riversdk.a0;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

public abstract class ResupplyErrorCallback extends ConfirmCallback {
	public abstract void onError(Exception e);

}

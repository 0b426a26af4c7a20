/*
 * Contract for checking a trigger and its handler, reporting continue or interrupt through a
 * TcaCheckCallback.
 */
package com.lanrato.riversdk.tca.intercept;

import android.content.Context;

import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tca.callback.TcaCheckCallback;
import com.lanrato.riversdk.trigger.TriggerHandler;

public interface TcaInterceptor {
	void intercept(Context context, Trigger trigger, TriggerHandler action, TcaCheckCallback checkCallback);
}

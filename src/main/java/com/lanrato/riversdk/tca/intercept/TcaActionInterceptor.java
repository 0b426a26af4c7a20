/*
 * Asks a server whether a trigger may proceed. It builds a signed request from user info, game
 * config, trigger fields and extras from the handler, then posts it to the URL given at
 * construction. The JSON reply goes to TcaCheckCallback: onContinue with the data object when
 * result is 1, and onInterrupt otherwise or on a network error. intercept is the entry point and
 * rejects a null trigger before any request is made.
 */
package com.lanrato.riversdk.tca.intercept;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tca.callback.TcaCheckCallback;
import com.lanrato.riversdk.trigger.TriggerHandler;

import org.json.JSONObject;

/**
 * 请求Tca服务器校验Trigger的拦截器
 */
public class TcaActionInterceptor implements TcaInterceptor {

	private final static String TAG = "ActionInterceptor";

	/**
	 * Endpoint that every check from this instance posts to.
	 */
	private final String interceptedUrl;

	public TcaActionInterceptor(String url) {
		this.interceptedUrl = url;
	}


	private void requestServerCheck(final Context context,
									final Trigger finalTrigger,
									TriggerHandler action,
									final TcaCheckCallback checkCallback) {
		// User identity comes from UserInfoStore, and the game code, product id and secret key
		// come from the SDK config map.
		String loginAccount = UserInfoStore.getInstance().getLoginAccount();
		String userId = UserInfoStore.getInstance().getUserId();
		String timeStamp = ActivityUtils.getTimeStamp();
		String gameCode = SDKInformation.getInstance().getConfigMap()
				.getStringData("GAMECODE");
		String gameId = SDKInformation.getInstance().getConfigMap()
				.getStringData("PRODUCTID");
		String secretKey = SDKInformation.getInstance().getConfigMap()
				.getStringData("SECRETKEY");
		Bundle params = new Bundle();
		params.putString("gameId", gameId);
		params.putString("gameCode", gameCode);
		params.putString("timeStamp", timeStamp);
		params.putString("loginName", loginAccount);
		params.putString("uid", userId);
		params.putString("eventName", finalTrigger.getEventName());
		params.putString("eventValue", finalTrigger.getEventValue());
		// tcaActionId is sent as text; the same value, in the same form, is part of the sign input
		// below.
		params.putString("tcaActionId", String.valueOf(finalTrigger.getTcaActionId()));

		// Sign input is eventName, eventValue, tcaActionId, timestamp and secretKey joined with no
		// separators, in that order; the secret key is sent only through this signature, never as
		// its own parameter.
		String unEncryptStr = finalTrigger.getEventName() + finalTrigger.getEventValue() +
				finalTrigger.getTcaActionId() + timeStamp + secretKey;

		params.putString("sign", EncryptUtils.encrypt(unEncryptStr));

		// The handler's extras are merged last, and Bundle.putAll replaces existing keys, so an
		// extra named sign or gameId overwrites the value set above.
		Bundle requestParam = action.buildBundle(null);
		if (requestParam != null && !requestParam.isEmpty()) {
			params.putAll(requestParam);
		}

		RequestEntity params1 = RequestEntity.obtain(params);
		ResultCallback4<JSONObject> jsonCallback = new ResultCallback4<JSONObject>() {
			// A request error interrupts the trigger, passing the error text as the message.
			@Override
			public void callbackError(String error) {
				LogHelper.e(TAG, "requestServerCheckTca error :" + error);
				if (checkCallback != null) {
					checkCallback.onInterrupt(finalTrigger, error);
				}
			}

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.w(TAG, "requestServerCheckTca callbackSuccess result:" + StringUtils.toLogString(result));
				// A null response calls neither onContinue nor onInterrupt.
				if (result != null) {
					int resCode = result.optInt("result");
					String msg = result.optString("msg");
					// Only result 1 continues. optInt gives 0 for a missing result, so a missing
					// result interrupts, with msg, or with "" when msg is missing too.
					if (resCode == 1) {
						LogHelper.i(TAG, "requestServerCheckTca onContinue!");
						JSONObject data = result.optJSONObject("data");
						if (checkCallback != null) {
							checkCallback.onContinue(finalTrigger, data);
						}
					} else {
						LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + msg);
						if (checkCallback != null) {
							checkCallback.onInterrupt(finalTrigger, msg);
						}
					}
				}
			}
		};

		DoRequestUtil.getInstance().postWithContext(context, interceptedUrl, params1, jsonCallback);
	}


	@Override
	public void intercept(Context context, Trigger trigger, TriggerHandler action, TcaCheckCallback checkCallback) {
		// A null trigger is reported through onInterrupt, with that null trigger, and no request
		// is sent.
		if (trigger == null) {
			if(checkCallback != null){
				checkCallback.onInterrupt(trigger, "trigger is null!!");
			}
			return;
		}

		requestServerCheck(context, trigger, action, checkCallback);
	}
}

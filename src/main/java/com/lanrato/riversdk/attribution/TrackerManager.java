/*
 * Reports the app install to the URL carried in the request bundle. trackInstall decides first run
 * from a stored flag and either records the install time or reports active days. Then, on an IO
 * thread, it makes sure an advertising id is cached and queues the request, which is sent on every
 * call. The flag is stored only when the server answers with result 1. Until then every launch
 * counts as a first run and overwrites the install time. A failed request gets one more try after
 * a delay.
 */
package com.lanrato.riversdk.attribution;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackerManager {

	public static final String TAG = "SDKTrackerManager";

	public static void trackInstall(final Context context, final Bundle bundle) {
		// The url is read, then removed before the bundle becomes the request parameters; this
		// changes the caller's bundle.
		final String installUrl = bundle.getString("url");
		bundle.remove("url");
		int activeDays = 0;
		// A missing flag counts as a first run: firstRunFlag becomes 1 and the current time is
		// stored as the install time.
		if (!SpUtils.getBoolean(context, AdPluginManager.FIRST_RUN_FLAG,
				false)) {
			UserInfoStore.getInstance().setFirstRunFlag(1);
			SpUtils.putLong(context, AdPluginManager.TAG,
					AdPluginManager.INSTALL_TIME, System.currentTimeMillis());
		} else {
			UserInfoStore.getInstance().setFirstRunFlag(0);
			long installTime = SpUtils.getLong(context, AdPluginManager.TAG,
					AdPluginManager.INSTALL_TIME, 0L);
			try {
				// If no install time was stored, 0L is passed. Any exception in this block is
				// reported as a reportActiveError event with both timestamps.
				activeDays = ActivityUtils.getDaysSince(installTime);
				LogHelper.i(TAG, "activeDays:" + activeDays);
				RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
			} catch (Exception e) {
				e.printStackTrace();
				Map<String, Object> eventMap = new HashMap<>();
				eventMap.put(AdPluginManager.INSTALL_TIME, installTime);
				eventMap.put(AdPluginManager.CURRENT_TIME,
						System.currentTimeMillis());
				eventMap.put("activeDays", activeDays);
				eventMap.put("errorMsg", e.toString());
				RiverDataMonitor.getInstance().trackEvent(
						"reportActiveError", eventMap);
			}
		}
		TaskExecutor.getInstance().runOnIoThread(new Runnable() {
			@Override
			public void run() {
				// The ad id is fetched and cached in SDKInformation before the request is queued.
				String adId = SDKInformation.getInstance().getAdId();
				if (StringUtils.isEmpty(adId)) {
					adId = ActivityUtils.getAdvertisingId(context);
					SDKInformation.getInstance().setAdId(context, adId);
				}

				sendInstallRequest(context, installUrl, bundle);
			}
		});
	}

	private static void sendInstallRequest(final Context context, final String installUrl, final Bundle bundle) {
		NetRequestMessage message = NetRequestMessage.obtain();
		// The entity is built once and reused by the delayed retry.
		final RequestEntity requestEntity = RequestEntity.obtain(bundle);
		message.setContext(context);
		message.setUrl(installUrl);
		message.setRequestMethod(4);
		message.setRequestParams(requestEntity);
		message.setPriority(3);
		message.setMaxRetryTimes(3);

		message.setCallback(new ResultCallback4<JSONObject>() {

			@Override
			public void callbackError(String error) {
				LogHelper.e(TAG, "startGMTracker callbackError:" + error);
				// On error, one delayed retry is scheduled with the same entity.
				sendDelayedRetry(context, installUrl, requestEntity);
			}

			@Override
			public void callbackSuccess(JSONObject result) {
				// Only result 1 stores the first-run flag; any other answer is logged and not
				// retried.
				if (result.optInt("result") == 1) {
					SpUtils.putBoolean(context, AdPluginManager.FIRST_RUN_FLAG, true);
				} else {
					LogHelper.e(TAG, "onFailure");
				}
			}
		});
		NetRequestManager.getInstance().enqueue(message);
	}

	private static void sendDelayedRetry(final Context context, final String installUrl, RequestEntity requestEntity) {
		// Same request as sendInstallRequest, but with no retry count set and no further retry on
		// error. A success likewise stores the flag.
		NetRequestMessage message = NetRequestMessage.obtain();
		message.setContext(context);
		message.setUrl(installUrl);
		message.setRequestMethod(4);
		message.setRequestParams(requestEntity);
		message.setPriority(3);
		message.setCallback(new ResultCallback4<JSONObject>() {
			@Override
			public void callbackError(String message) {
				LogHelper.e(TAG, "delayRetry callbackError:" + message);
			}

			@Override
			public void callbackSuccess(JSONObject result) {
				LogHelper.e(TAG, "delayRetry callbackSuccess:" + StringUtils.toJsonString(result));
				if (result.optInt("result") == 1) {
					SpUtils.putBoolean(context, AdPluginManager.FIRST_RUN_FLAG, true);
				} else {
					LogHelper.e(TAG, "delayRetry onFailure");
				}
			}
		});
		//延迟10秒重试
		NetRequestManager.getInstance().enqueueDelayed(message, 10000L);
	}
}

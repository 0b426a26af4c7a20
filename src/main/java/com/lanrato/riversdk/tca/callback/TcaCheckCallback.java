package com.lanrato.riversdk.tca.callback;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * Tca服务端检验回调
 */
public interface TcaCheckCallback {
	/**
	 * tca服务端校验通过
	 *
	 * @param data 服务端返回的data
	 */
	void onContinue(Trigger trigger, JSONObject data);

	/**
	 * tca服务端返回拦截/校验未通过 */
	void onInterrupt(Trigger trigger, String msg);
}

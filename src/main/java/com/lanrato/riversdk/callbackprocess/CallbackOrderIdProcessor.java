/*
 * Copies orderId from the original callback parameters into the target map, writing an empty
 * string when it is absent, so the target map always gets an orderId key.
 */
package com.lanrato.riversdk.callbackprocess;

import java.util.Map;

import com.lanrato.riversdk.processor.CallbackProcessor;

public class CallbackOrderIdProcessor implements CallbackProcessor {

	@Override
	public String getName(){
		return "CallbackEncryptProcesser";
	}

	@Override
	public void process(Map<String, String> originParams, Map<String, String> targetParams) {
		//从原始参数中取orderId
		String orderId = originParams.get("orderId");
		targetParams.put("orderId", orderId != null ? orderId : "");
	}
	
}

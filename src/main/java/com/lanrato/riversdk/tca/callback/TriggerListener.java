package com.lanrato.riversdk.tca.callback;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * Trigger状态和业务动作的回调接口
 */
public interface TriggerListener {
	/**
	 * 处理Trigger
	 * */
	void handleTrigger(Trigger trigger);

	/**
	 * 事件的回调
	 * */
	void recordEvent(String event, String eventId, String eventValue);

	/**
	 * trigger行为完成
	 */
	void onTriggerDone(Trigger trigger);

}

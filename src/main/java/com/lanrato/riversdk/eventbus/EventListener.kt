/*
 * Base for bus subscribers: the constructor fixes how and when each event is delivered, and
 * onReceive gets the event's params.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

abstract class EventListener<T>(
    val threadMode: ThreadMode = ThreadMode.POSTING, // 接收线程模式（默认为posting模式）
    val eventType: Any, // 事件类型
    var active: Boolean = true, // 是否激活
    val sticky: Boolean = false, // 是否粘性
    val delay: Long = 0L, // 设置广播延迟时间
    val onlyRunOnce: Boolean = false, // 回调事件只回调一次
) {
    abstract fun onReceive(t: T)
}

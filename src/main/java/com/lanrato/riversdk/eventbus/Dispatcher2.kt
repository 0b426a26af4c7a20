/*
 * Contract for handing one event to one listener, however it is scheduled.
 */
package com.lanrato.riversdk.eventbus

/**
 * 事件分发器
 */
interface Dispatcher2<T> {
    fun dispatch(listener: EventListener<out Any>, event: T)
}

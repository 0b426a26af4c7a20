/*
 * Singleton bus that keeps a list of listeners for each event type and routes each listener on
 * post by its thread mode. A listener is delivered inline, through the delayed UI dispatcher (only
 * MAIN mode uses the listener's delay), or through the background dispatcher. Register sets the
 * active flag and unregister clears it. Every delivery path checks the flag at the moment of
 * delivery, so pending tasks for a removed listener do nothing.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object EventBus2 : EventBus<Any, EventMessage<out Any>> {
    private val subscribers = ConcurrentHashMap<Any, CopyOnWriteArrayList<EventListener<Any>>>()
    private val stickyEvents = ConcurrentHashMap<Any, EventMessage<Any>>()
    private val delayedDispatcher = DelayedDispatcher()
    private val immediateDispatcher = ImmediateDispatcher()

    override fun register(subscriber: EventListener<out Any>) {
        // Registering the same listener twice adds it twice, so it then receives each post twice.
        val list = subscribers.computeIfAbsent(subscriber.eventType) { CopyOnWriteArrayList() }
        subscriber.active = true
        list.add(subscriber as EventListener<Any>)
    }

    override fun unregister(subscriber: EventListener<out Any>) {
        val list = subscribers[subscriber.eventType] ?: return
        subscriber.active = false
        list.remove(subscriber)
    }

    fun unregisterAll(eventType: Any) {
        val list = subscribers[eventType] ?: return
        // Each listener is marked inactive as it is removed, so its deliveries that are already
        // scheduled are dropped; the map entry is removed last.
        var i = list.size - 1
        while (i >= 0) {
            list.removeAt(i).active = false
            i--
        }
        subscribers.remove(eventType)
    }

    override fun post(event: EventMessage<out Any>) {
        val list = subscribers[event.eventType]
        if (list.isNullOrEmpty()) return

        // Walks from the end so that removing a run-once listener does not shift the ones still to
        // visit; listeners registered A, B, C are dispatched C, B, A.
        var i = list.size - 1
        while (i >= 0) {
            val subscription = list[i]
            if (subscription.onlyRunOnce) {
                list.removeAt(i) // 只回调一次，回调完后移除监听
            }
            dispatch(subscription, event, TaskExecutor.isMainThread())
            i--
        }
    }

    private fun dispatch(subscriber: EventListener<out Any>, event: EventMessage<out Any>, isMainThread: Boolean) {
        when (subscriber.threadMode) {
            ThreadMode.POSTING -> deliverDirect(subscriber, event)
            ThreadMode.MAIN -> delayedDispatcher.dispatch(subscriber, event)
            ThreadMode.BACKGROUND -> {
                // Background listeners posted from the main thread go to the background runner;
                // posted from any other thread, they run inline on the poster's thread.
                if (isMainThread) {
                    immediateDispatcher.dispatch(subscriber, event)
                } else {
                    deliverDirect(subscriber, event)
                }
            }

            else -> {}
        }
    }

    private fun deliverDirect(subscriber: EventListener<out Any>, event: EventMessage<out Any>) {
        if (subscriber.active) (subscriber as EventListener<Any>).onReceive(event.params)
    }

    @Deprecated("暂未实现")
    fun postSticky(event: EventMessage<out Any>) {
        synchronized(stickyEvents) {
            stickyEvents[event.eventType] = event as EventMessage<Any>
        }
    }
}

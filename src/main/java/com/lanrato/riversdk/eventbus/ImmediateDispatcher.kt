/*
 * Hands an event to one listener through TaskExecutor's background runner with no delay; the bus
 * uses it for background-mode listeners posted from the main thread.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.eventbus.model.EventMessage

class ImmediateDispatcher : Dispatcher2<EventMessage<out Any>> {

    private fun deliver(listener: EventListener<out Any>, event: EventMessage<out Any>) {
        // The flag is checked when the task runs, so a listener unregistered before then is
        // skipped.
        if (listener.active) {
            (listener as EventListener<Any>).onReceive(event.params)
        }
    }

    override fun dispatch(listener: EventListener<out Any>, event: EventMessage<out Any>) {
        TaskExecutor.getInstance().runInBackground(Runnable { deliver(listener, event) })
    }
}

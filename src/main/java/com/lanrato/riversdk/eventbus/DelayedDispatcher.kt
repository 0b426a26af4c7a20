/*
 * Delivers an event to one listener through TaskExecutor's delayed UI-thread runner, waiting for
 * the listener's own delay.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.eventbus.model.EventMessage

class DelayedDispatcher : Dispatcher2<EventMessage<out Any>> {

    private fun deliver(listener: EventListener<out Any>, event: EventMessage<out Any>) {
        // The flag is checked when the task runs, not when it is scheduled, so unregistering
        // during the delay drops the event.
        if (listener.active) {
            (listener as EventListener<Any>).onReceive(event.params)
        }
    }

    override fun dispatch(listener: EventListener<out Any>, event: EventMessage<out Any>) {
        TaskExecutor.getInstance().runOnUiThreadDelayed(Runnable { deliver(listener, event)  }, listener.delay)

    }
}

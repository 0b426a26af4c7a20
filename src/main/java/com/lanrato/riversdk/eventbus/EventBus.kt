/*
 * Contract for a bus that registers listeners, posts events and unregisters them.
 */
package com.lanrato.riversdk.eventbus

interface EventBus<P, E> {
    fun register(subscriber: EventListener<out P>)
    fun post(event: E)
    fun unregister(subscriber: EventListener<out P>)
}

/*
 * Pairs an event type of any kind with a payload of generic type; the class is open, so it can be
 * subclassed.
 */
package com.lanrato.riversdk.core.eventbus.model

open class EventMessage<T>(
    val eventType: Any,
    val params: T
)

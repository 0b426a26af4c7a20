package com.lanrato.riversdk.core.eventbus.model

/**
 * result of events.
 * @property code Int
 * @property msg String
 * @property params Map<String, String>
 */
data class SdkEvent(val code: Int, val msg: String, val params: Map<String, String>) {

    /**
     * Replaces the generated data-class string and prints the name as SDKEvent.
     */
    override fun toString(): String {
        return "SDKEvent(code=$code, msg=$msg, params=$params)"
    }
}

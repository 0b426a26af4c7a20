package com.lanrato.riversdk.launch

import com.lanrato.riversdk.session.SessionHolder

/**
 * The SDK's start tasks of the game's activity.
 */
object LaunchManager {

    /** Drops the start tasks and their listeners when the activity goes, so the next one starts afresh. */
    fun release() {
        SessionHolder.getInstance().igniterManager.clear()
    }
}

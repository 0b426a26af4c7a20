package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.core.firebase.AppInstanceIdReporter
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.session.SessionHolder

class FirebaseIdTask(context: Context,
                     gm99sdkApi: GM99SDKApi) : BaseInitTask("FirebaseIdTask", context,
    gm99sdkApi) {
    override fun execute() {
        // 请求 instanceId
        AppInstanceIdReporter.reportInstanceId(context) { requestFirebaseId(this@FirebaseIdTask) }
    }

    companion object {
        private const val TAG = "FirebaseIdTask"

        /**
         * Builds a fresh FirebaseIdTask with the same context and api and starts it through the
         * session's task manager.
         */
        private fun requestFirebaseId(task: FirebaseIdTask) {
            SessionHolder.getInstance().igniterManager
                .target(FirebaseIdTask(task.context, task.sdkApi)).start()
        }
    }
}

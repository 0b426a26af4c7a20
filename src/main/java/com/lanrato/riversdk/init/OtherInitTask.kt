/*
 * Background-priority init task that starts the resupply, audit, purchase, chunk, web-operation,
 * job, stage and social-share components. It passes each the application context. Remote config is
 * fetched only when the task's context is an Activity. The callback checks prediction events and
 * saves the condition event from the fetched config.
 */
package com.lanrato.riversdk.init

import android.app.Activity
import android.content.Context
import android.os.Process
import com.lanrato.riversdk.audit.AuditManager
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager
import com.lanrato.riversdk.core.jobservice.RiverJobManager
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao
import com.lanrato.riversdk.core.net.chunks.ChunkTaskDispatcher
import com.lanrato.riversdk.core.util.PurchaseUtils
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.resupply.ResupplyManager
import com.lanrato.riversdk.tca.TcaCoreManager
import com.lanrato.riversdk.socialshare.SocialShareManager
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * 其它操作初始化
 */
class OtherInitTask(context: Context, gmSdkApi: GM99SDKApi) : BaseInitTask("OtherInitTask",
    context,
    gmSdkApi) {

    init {
        // Lowers this task's thread to background priority.
        threadPriority = Process.THREAD_PRIORITY_BACKGROUND
    }

    override fun execute() {
        // Every manager below gets the application context; only the remote-config call takes the
        // Activity.
        val appContext = context.applicationContext
        ResupplyManager.getInstance().init(appContext)
        // 请求审计状态
        AuditManager.requestZaState(appContext)
        // 初始化google play内购检查
        sdkApi.purchaseBusiness.init(appContext)
        // 默认内购错误提示开启
        PurchaseUtils.setSuppressTips(SDKInformation.getInstance().sdkBundle
            .getBoolData("RiverSDK.HideErrorDialog", false))
        // 初始化ChunkTask
        ChunkTaskDispatcher.init(appContext)
        // 初始化和更新远程配置参数
        val activity = context as? Activity
        // A non-Activity context skips remote config, so no condition or prediction events are
        // updated.
        if (activity != null) {
            // The condition key depends on the app context. Prediction events are checked before
            // the condition event is saved.
            FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity) { firebaseRemoteConfig ->
                val conditionEventJson: String = firebaseRemoteConfig
                    .getString(RemoteConfigManager.getConditionKey(appContext))
                val predictionEvents = firebaseRemoteConfig.getString(
                    "predictionEvents")

                RemoteConfigManager.getInstance().checkPredictionEvents(appContext,
                    predictionEvents)

                RemoteConfigManager.getInstance().saveConditionEvent(appContext,
                    conditionEventJson)
            }
        }
        // The DAO is initialized before reportExistedOperations runs on the next line.
        WebOperationsDao.getInstance().init(appContext)
        WebOperationTrackManager.getInstance().reportExistedOperations()
        RiverJobManager.getInstance().init(appContext)
        // Dispatches stage 1 with both extra arguments null.
        TcaCoreManager.dispatchStage(appContext, 1, null, null)
        SocialShareManager.registerHandlers()
    }

    companion object {
        private const val TAG = "OtherInitTask"
    }
}

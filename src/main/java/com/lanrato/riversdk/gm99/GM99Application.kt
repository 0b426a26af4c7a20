/*
 * Subclasses ApplicationProxy, so onCreate runs the parent setup first. It then sets debug mode
 * under the given tag, runs HostInitTask, and gives RiverDataMonitor an EventTracker for tracking
 * data.
 */
package com.lanrato.riversdk.gm99

import android.content.Context
import com.lanrato.riversdk.api.ApplicationProxy
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.init.HostInitTask
import com.lanrato.riversdk.tracking.EventTracker

class GM99Application : ApplicationProxy() {
    override fun onCreate(context: Context) {
        super.onCreate(context)
        //接入宿主app内部简单做一些初始化，如是否开启调试模式
        initDebug(context, "RiverSDK_GM99")
        //接入宿主要做的一些初始化
        HostInitTask(context).execute()
        //为RiverSDK初始化数据监测模块EventTracker
        RiverDataMonitor.getInstance().init(context, EventTracker(context))
    }
}

/*
 * Base for the SDK init steps: it keeps the context and GM99SDKApi for execute and passes the
 * name, priority (default 2) and UI-thread flag to Task2.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.state.Task2

/**
 * 初始化子任务基类
 * 子任务的任务优先级默认值：二级
 */
abstract class BaseInitTask(
    taskName: String,
    context: Context,
    gm99sdkApi: GM99SDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) : Task2(taskName, taskPriority, runOnUiThread) {

    var context: Context = context
    /**
     * Subclasses call the SDK entry points through this field in execute.
     */
    var sdkApi:GM99SDKApi = gm99sdkApi
}

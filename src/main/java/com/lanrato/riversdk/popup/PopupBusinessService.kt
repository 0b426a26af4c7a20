/*
 * Supplies popup settings from the "sdkPopup" section of the service data to the popup launcher.
 * initConfig parses and caches that section. execute uses the cached section, or parses its own
 * data when nothing is cached, and passes it to PopupLauncher only when the context is an
 * Activity. The params getter reads PopupLauncher's common parameters.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.service.BaseService
import org.json.JSONObject

/**
 * popup配置解析服务
 */
class PopupBusinessService : BaseService<Any?>() {

    /**
     * Parsed "sdkPopup" section. It stays null while parsing fails, so execute tries again on each
     * call until a parse succeeds.
     */
    private var config: JSONObject? = null

    override val priority: Int
        get() = 2
    override val name: String
        get() = TAG

    override fun initConfig(data: JSONObject?): Boolean {
        if (data == null) {
            return false
        }
        config = parseData(data)
        return config != null
    }

    override fun execute(context: Context?, data: JSONObject, extra: Any?) {
        if (config == null) {
            config = parseData(data)
        }
        if (context is Activity) {
            PopupLauncher.setPopupConfig(context, config)
        }
    }

    override val params: Bundle
        get() = PopupLauncher.commonParams

    override fun needsMainThread(): Boolean {
        return true
    }

    /**
     * Any exception from the inherited parseJson is logged and turned into a null result, so
     * callers only ever see a section or null.
     */
    private fun parseData(data: JSONObject): JSONObject? {
        var config: JSONObject? = null
        try {
            config = parseJson("sdkPopup", data)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
        }
        return config
    }

    companion object {

        private const val TAG = "PopupBusinessService"
    }
}

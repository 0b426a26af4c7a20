/*
 * Turns a log JSON object into an upload through LogStrategy and BundleConverter. The parsed
 * result is cached in a field that saveLogData fills and uploadLog reuses.
 */
package com.lanrato.riversdk.logservice

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.apiservice.BaseService
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.logupload2.BundleConverter
import com.lanrato.riversdk.logupload2.LogStrategy
import org.json.JSONObject

class LogBusinessService : BaseService<Any>() {

    private var cachedLogJson: JSONObject? = null

    override fun getName(): String {
        return TAG
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun getUploadParams(): Bundle {
        return BundleConverter.getInitUploadParams("")
    }

    /**
     * Null input returns false and leaves the cache as it is. Otherwise the cache is replaced, and
     * true means parsing produced an object.
     */
    override fun saveLogData(data: JSONObject?): Boolean {
        if (data == null) {
            return false
        }
        cachedLogJson = parseLogData(data)
        return cachedLogJson != null
    }

    /**
     * Parses data only when nothing is cached. Once saveLogData has cached a value, the data
     * argument here is not used.
     */
    override fun uploadLog(context: Context?, data: JSONObject, obj: Any?) {
        if (cachedLogJson == null) {
            cachedLogJson = parseLogData(data)
        }
        LogStrategy.upload(context, BundleConverter.toBundle(cachedLogJson))
    }

    /**
     * Any exception from buildLogJson is logged as a warning and turns into null.
     */
    private fun parseLogData(data: JSONObject?): JSONObject? {
        var logJson: JSONObject? = null
        try {
            logJson = buildLogJson("SDK_LOG", data)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
        }
        return logJson
    }

    companion object {
        private const val TAG = "LogBusinessService"
    }
}

/*
 * Gives one entry point for each kind of HTTP call and turns each call into a pooled
 * NetRequestMessage from NetRequestMessage.obtain. The asynchronous methods fill in the message's
 * URL, type, params, context, progress flag, retry limit or file fields. They then hand it to
 * NetRequestManager.enqueue, which wraps the callback, queues the message and later reports the
 * outcome through that callback. The two sync methods pass the message to
 * NetRequestManager.executeSync instead, which sends it on the calling thread. The class keeps no
 * state besides its lazily created singleton.
 */
package com.lanrato.riversdk.core.net

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ResultCallback4
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.File
import java.io.IOException

class DoRequestUtil private constructor() {
    companion object {

        const val TAG = "DoRequestUtil"
        /**
         * Volatile so that a thread reading the instance without the lock sees one that another
         * thread has fully built.
         */
        @Volatile
        private var instance: DoRequestUtil? = null
        @JvmStatic
        fun getInstance(): DoRequestUtil {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both passed the outer check from each
            // creating one.
            if (instance == null) {
                synchronized(DoRequestUtil::class.java) {
                    if (instance == null) {
                        instance = DoRequestUtil()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 以同步方式发起 post 请求
     *
     * @param url    url
     * @param params 参数
     * @return response
     * @throws IOException
     */
    @Throws(IOException::class)
    fun postSync(url: String?, params: Map<String, String>?): NetResponse {
        LogHelper.d(TAG, "doPostRequestSync url=$url params=$params")
        // Typed Any because the sync path returns a NetResponse and never uses the message's
        // callback.
        val requestMessage = NetRequestMessage.obtain<Any>()
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.POST_SYNC
        requestMessage.requestParams = params
        // Runs on the calling thread, outside the queues and their slot count. On the main thread
        // executeSync returns an error-only NetResponse instead of throwing. Otherwise it recycles
        // the message after sending, so requestMessage must not be used afterwards.
        return NetRequestManager.getInstance().executeSync(requestMessage)
    }

    /**
     * 以异步方式发起 post 请求
     *
     * @param context  Activity Context
     * @param url      URL
     * @param params   参数
     * @param callback 回调
     */
    fun postWithContext(
        context: Context?, url: String?, params: Map<String, String>?,
        callback: ResultCallback4<JSONObject>?
    ) {
        LogHelper.d(
            TAG, "doPostRequest context=$context url=$url " + "params=" + params + " callback=" + callback
        )
        // Delegates with isShowProgress false; the context is still stored on the message, held
        // only through a soft reference.
        postWithProgress(context, url, params, false, callback)
    }

    /**
     * 以异步方式发起 post 请求
     *
     * @param requestMessage net request message
     */
    fun postMessage(requestMessage: NetRequestMessage<JSONObject>) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=$requestMessage")
        // The caller builds the message, so its own requestMethod, not this method's name, decides
        // the request type. enqueue replaces message.callback with a proxy that keeps the caller's
        // callback.
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    fun getOkHttpClient(): OkHttpClient? {
        LogHelper.d(
            TAG, "getOkHttpClient"
        )
        // Returns the one client that NetRequestManager builds with its cookie, DNS and
        // interceptor setup, so calls made directly on it share that setup.
        return NetRequestManager.getInstance().getOkHttpClient()
    }

    /**
     * 以异步方式发起 get 请求
     *
     * @param context  Activity Context
     * @param url      URL
     * @param params   请求参数
     * @param callback 回调
     */
    fun getWithContext(
        context: Context?, url: String?, params: Map<String, String>?,
        callback: ResultCallback4<JSONObject>?
    ) {
        LogHelper.d(
            TAG, ("doGetRequest context=" + context + " url=" + url + " params=" + params) + " callback=" + callback
        )
        // Fields not set here keep what obtain hands out, such as showProgress false and
        // maxRetryTimes zero.
        val requestMessage = NetRequestMessage.obtain<JSONObject>()
        requestMessage.context = context
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.GET
        requestMessage.requestParams = params
        requestMessage.callback = callback
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    /**
     * 以异步方式发起 get 请求
     *
     * @param requestMessage net request message
     */
    fun getMessage(requestMessage: NetRequestMessage<JSONObject>) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=$requestMessage")
        // Does the same as postMessage: the request type is whatever requestMethod the caller set.
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    /**
     * 以同步方式发起 get 请求
     *
     * @param url    URL
     * @param params 请求参数
     * @return response
     * @throws IOException
     */
    @Throws(IOException::class)
    fun getSync(url: String?, params: Map<String, String>?): NetResponse? {
        LogHelper.d(
            TAG, "doGetRequestSync url=$url params=$params"
        )
        val requestMessage = NetRequestMessage.obtain<Any>()
        requestMessage.url = url
        // Only the request type differs from postSync.
        requestMessage.requestMethod = NetRequestMessage.RequestType.GET_SYNC
        requestMessage.requestParams = params
        return NetRequestManager.getInstance().executeSync(requestMessage)
    }

    /**
     * 以异步方式发起 post 请求
     *
     * @param url      URL
     * @param params   请求参数
     * @param callback 回调
     */
    fun get(url: String?, params: Map<String, String>?, callback: ResultCallback4<JSONObject>?) {
        LogHelper.d(
            TAG, ("doPostRequest url=" + url + " params=" + params) + " callback=" + callback
        )
        // Delegates to postWithProgress with no context and progress off, so the message is queued
        // with type POST.
        postWithProgress(null, url, params, false, callback)
    }

    /**
     * 以异步方式发起 post 请求
     *
     * @param context        Activity Context
     * @param url            URL
     * @param params         请求参数
     * @param isShowProgress 是否显示进度
     * @param callback       回调
     */
    fun postWithProgress(
        context: Context?, url: String?, params: Map<String, String>?,
        isShowProgress: Boolean, callback: ResultCallback4<JSONObject>?
    ) {
        LogHelper.d(
            TAG,
            "doPostRequest context=" + context + " url=" + url + " params=" + params + " isShowProgress=" + (if (isShowProgress) 1 else 0) + " callback=" + callback
        )
        val requestMessage = NetRequestMessage.obtain<JSONObject>()
        requestMessage.context = context
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.POST
        requestMessage.requestParams = params
        // Whether progress really shows is decided later by shouldShowProgress, which turns it off
        // unless the context is a valid Activity.
        requestMessage.showProgress = isShowProgress
        requestMessage.callback = callback
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    /**
     * 以异步方式发起 post 请求
     *
     * @param context    Activity Context
     * @param url        URL
     * @param params     请求参数
     * @param retryTimes 重试次数
     * @param callback   回调
     */
    fun postWithRetry(
        context: Context?, url: String?, params: Map<String, String>?,
        retryTimes: Int, callback: ResultCallback4<JSONObject>?
    ) {
        LogHelper.d(
            TAG,
            "doPostRequest context=" + context + " url=" + url + " params=" + params + " retryTimes=" + retryTimes + " callback=" + callback
        )
        val requestMessage = NetRequestMessage.obtain<JSONObject>()
        requestMessage.context = context
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.POST
        requestMessage.requestParams = params
        // Counts extra attempts. With retryTimes 2, the first two failures are requeued
        // (retryTimes 0 → 1 → 2) and the third reaches the callback, so there are up to three
        // tries. Zero or less means no retry.
        requestMessage.maxRetryTimes = retryTimes
        requestMessage.callback = callback
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    /**
     * 发送文件
     *
     * @param context        context
     * @param url            url
     * @param fileParamsKey  文件参数名称
     * @param filePath       文件路径
     * @param params         请求参数
     * @param isShowProgress 文件上传过程中是否显示进度(true:显示)
     * @param callback       回调
     */
    fun uploadFile(
        context: Context?,
        url: String?,
        fileParamsKey: String?,
        filePath: String?,
        params: Map<String, String>?,
        isShowProgress: Boolean,
        callback: ResultCallback4<JSONObject>?
    ) {
        LogHelper.d(
            TAG,
            "uploadFile context=" + context + " url=" + url + " fileParamsKey=" + fileParamsKey + " filePath=" + filePath + " params=" + params + " isShowProgress=" + (if (isShowProgress) 1 else 0) + " callback=" + callback
        )
        val requestMessage = NetRequestMessage.obtain<JSONObject>()
        requestMessage.context = context
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.UPLOAD
        requestMessage.requestParams = params
        requestMessage.showProgress = isShowProgress
        // The upload's parameter key is stored in fileName, the same field downloadFile uses for
        // the saved file's name.
        requestMessage.fileName = fileParamsKey
        requestMessage.filePath = filePath
        requestMessage.callback = callback
        NetRequestManager.getInstance().enqueue(requestMessage)
    }

    /**
     * 下载文件
     *
     * @param context        context
     * @param url            url
     * @param fileName       文件名
     * @param filePath       文件路径
     * @param isShowProgress 是否显示进度（下载过程中）？
     * @param callback       回调
     */
    fun downloadFile(
        context: Context?,
        url: String?,
        fileName: String?,
        filePath: String?,
        isShowProgress: Boolean,
        callback: ResultCallback4<File>?
    ) {
        LogHelper.d(
            TAG,
            "downloadFile context=" + context + " url=" + url + " fileName=" + fileName + " filePath=" + filePath + " isShowProgress=" + (if (isShowProgress) 1 else 0) + " callback=" + callback
        )
        // Typed File, so the callback receives the downloaded file rather than JSON. No params are
        // set, which leaves requestParams null.
        val requestMessage = NetRequestMessage.obtain<File>()
        requestMessage.context = context
        requestMessage.url = url
        requestMessage.requestMethod = NetRequestMessage.RequestType.DOWNLOAD
        requestMessage.showProgress = isShowProgress
        requestMessage.fileName = fileName
        requestMessage.filePath = filePath
        requestMessage.callback = callback
        NetRequestManager.getInstance().enqueue(requestMessage)
    }
}

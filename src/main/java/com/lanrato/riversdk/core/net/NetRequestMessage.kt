/*
 * Describes one HTTP request (URL, type, parameters, callback, retry limits and file fields) and
 * pools instances for reuse. obtain hands out a pooled or new message and marks it in use.
 * recycle2 clears the request data, puts the message back in the pool when there is room and
 * clears the in-use flag. NetRequestManager calls canRetry and incrementRetryTimes to decide
 * retries. shouldShowProgress adjusts showProgress and priority from the current context. Every
 * pool access happens under POOL_LOCK.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ResultCallback4
import com.lanrato.riversdk.core.model.RequestEntity
import java.lang.ref.SoftReference
import java.util.ArrayDeque

class NetRequestMessage<T> {

    /**
     * isValid accepts these values, 1 to 6; requestMethod defaults to POST.
     */
    object RequestType {
        /**
         * 同步GET请求
         */
        const val GET_SYNC = 1

        /**
         * GET请求
         */
        const val GET = 2

        /**
         * 同步POST请求
         */
        const val POST_SYNC = 3

        /**
         * POST请求
         */
        const val POST = 4

        /**
         * 文件上传
         */
        const val UPLOAD = 5

        /**
         * 文件下载
         */
        const val DOWNLOAD = 6
    }

    /**
     * shouldShowProgress moves a message to PRIORITY_IDLE, and recycle2 puts it back to
     * PRIORITY_HIGH, which is also the starting value.
     */
    object Priority {
        /**
         * 优先级：高
         */
        const val PRIORITY_HIGH = 1

        /**
         * 优先级：中
         */
        const val PRIORITY_NORMAL = 2

        /**
         * 优先级：低
         */
        const val PRIORITY_LOW = 3

        /**
         * 优先级：空闲
         */
        const val PRIORITY_IDLE = 4
    }

    companion object {
        /**
         * 池化
         */
        private val POOL = ArrayDeque<NetRequestMessage<*>>(8)
        /**
         * At most five recycled messages are kept; recycle2 leaves any extra for garbage
         * collection once the pool is full.
         */
        private const val MAX_POOL_SIZE = 5
        private val POOL_LOCK = Any()

        /**
         * Polls until it finds a message not flagged in use; flagged ones are removed from the
         * pool and not put back. obtain calls it while already holding POOL_LOCK, which the same
         * thread may enter again.
         */
        private fun pollFromPool(): NetRequestMessage<*>? {
            synchronized(POOL_LOCK) {
                while (POOL.isNotEmpty()) {
                    val message = POOL.poll()
                    if (message?.isInUse == false) {
                        return message
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun <T> obtain(): NetRequestMessage<T> {
            synchronized(POOL_LOCK) {
                // The cast is unchecked. recycle2 clears the typed callback before pooling, so a
                // reused message carries no callback of the old type.
                var message = pollFromPool() as NetRequestMessage<T>?
                if (message == null) {
                    message = NetRequestMessage<T>()
                }
                // Marking while still holding the lock means obtain cannot hand the same message
                // to two callers.
                message.markInUse()
                return message
            }
        }
    }

    // ====================属性====================

    private var contextWF: SoftReference<Context?>? = null

    /**
     * Held through a SoftReference, so a queued message does not keep an Activity alive under
     * memory pressure. Reads return null once the referent is cleared, and setting null stores a
     * reference to nothing.
     */
    var context: Context?
        get() = contextWF?.get()
        set(value) {
            contextWF = SoftReference(value)
        }
    var callback: ResultCallback4<T>? = null

    var url: String? = null

    /**
     * 请求方式 -> 支持 GET、POST、UPLOAD、DOWNLOAD
     */
    var requestMethod = 4

    /**
     * 请求参数
     */
    var requestParams: Map<String, String>? = null

    /**
     * 请求优先级
     */
    var priority: Int = 1

    /**
     * 重试次数
     */
    var retryTimes = 0
        /**
         * Only incrementRetryTimes and recycle2 change it.
         */
        private set

    /**
     * 最大重试次数
     */
    var maxRetryTimes = 0

    /**
     * 显示进度
     */
    var showProgress: Boolean = false


    /**
     * 文件名
     */
    var fileName: String? = null

    /**
     * 存放路径
     */
    var filePath: String? = null


    /**
     * Volatile because obtain or recycle2 may set it on one thread while pollFromPool reads it on
     * another.
     */
    @Volatile
    var isInUse = false
        private set

    // ====================方法====================
    /**
     * 无参构造函数，用于池初始化
     */
    constructor()

    /**
     * Messages built with this constructor are not marked in use, so recycle2 ignores them unless
     * markInUse is called.
     */
    constructor(context: Context?, url: String?, requestMethod: Int, requestParams: Map<String, String>?, callback: NetRequestManager.NetRequestCallback<T>?) {
        this.context = context
        this.url = url
        this.requestMethod = requestMethod
        this.requestParams = requestParams
        this.callback = callback
    }

    fun incrementRetryTimes() {
        retryTimes++
    }

    fun getIsInUse(): Boolean {
        return isInUse
    }

    /**
     * Has side effects. Without a valid Activity context it clears showProgress for good;
     * otherwise it lowers priority to PRIORITY_IDLE. With showProgress false nothing changes.
     */
    fun shouldShowProgress(): Boolean {
        if (showProgress) {
            val activity: Activity? = context as? Activity
            if (activity == null || !ActivityUtils.isActivityValid(activity)) {
                showProgress = false
            } else {
                priority = Priority.PRIORITY_IDLE
            }
        }
        return showProgress
    }

    fun isValid(): Boolean {
        // The range 1..6 matches the RequestType constants; an empty url fails whatever the type.
        return StringUtils.isNotEmpty(url) && requestMethod in 1..6
    }

    fun markInUse() {
        isInUse = true
    }

    fun canRetry(): Boolean {
        // With maxRetryTimes 2, retryTimes 0 and 1 pass and 2 fails, so there are at most two
        // retries. A limit of zero or below never retries.
        return maxRetryTimes > 0 && retryTimes < maxRetryTimes
    }

    /**
     * 清空、回收
     */
    fun recycle2() {


        // Only messages marked in use, as obtain does, are reset and pooled. A second recycle2 on
        // the same message returns here, so it is not added to the pool twice.
        if (!isInUse) {
            return
        }
        priority = Priority.PRIORITY_HIGH
        callback = null
        if (contextWF != null) {
            contextWF!!.clear()
        }
        contextWF = null
        // 重试等参数恢复成最初状态
        maxRetryTimes = 0
        retryTimes = 0

        showProgress = false
        url = null

        if (requestParams is RequestEntity) {
            // 调用 RequestEntity 的 recycle 方法
            (requestParams as RequestEntity).recycle()
        } else {
            // A plain map passed as params is cleared in place, so the caller's map is empty once
            // the request ends.
            if (requestParams != null) {
                (requestParams as MutableMap<String, String>).clear()
            }
        }
        requestParams = null

        synchronized(POOL_LOCK) {
            if (POOL.size < MAX_POOL_SIZE) {
                POOL.add(this as NetRequestMessage<*>)
            }
        }
        isInUse = false

    }


    override fun toString(): String {
        return "NetRequestMessage{" +
                "contextWF=" + contextWF +
                ", callback=" + callback +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + isInUse +
                '}'.toString()
    }


}

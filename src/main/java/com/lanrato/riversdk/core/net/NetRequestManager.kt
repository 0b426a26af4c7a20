/*
 * Owns the shared HTTP configuration and schedules every asynchronous request message. enqueue
 * wraps each message's callback in a ProxyNetCallback and puts the message in activeQueue when a
 * slot under MAX_ACTIVE_REQUESTS can be reserved, or in pendingQueue when not, then schedules
 * dispatchQueue on TaskExecutor. dispatchQueue refills activeQueue from pendingQueue only when
 * activeQueue is empty, and runs each polled message through a handler from RequestFactory. The
 * proxy callback either requeues a failed message for another try, or forwards the outcome,
 * recycles the message and dispatches again. executeSync bypasses the queues entirely.
 */
package com.lanrato.riversdk.core.net

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.ResultCallback4
import com.lanrato.riversdk.net.dns.ChainDns
import com.lanrato.riversdk.encryption.DefaultNetDecryptService
import com.lanrato.riversdk.encryption.DefaultNetEncryptService
import com.lanrato.riversdk.http.CommonInterceptor
import com.lanrato.riversdk.interceptor.DecryptInterceptor
import com.lanrato.riversdk.interceptor.EncryptInterceptor
import com.lanrato.riversdk.interceptor2.RequestRecordInterceptor
import com.lanrato.riversdk.net.HttpManager
import com.lanrato.riversdk.request2.RequestFactory
import okhttp3.OkHttpClient
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger

class NetRequestManager private constructor() {

    companion object {
        private const val TAG = "NetRequestManager"

        /**运行中最大请求数*/
        private const val MAX_ACTIVE_REQUESTS = 5

        @Volatile
        private var instance: NetRequestManager? = null

        @JvmStatic
        fun getInstance(): NetRequestManager {
            if (instance == null) {
                synchronized(NetRequestManager::class.java) {
                    if (instance == null) {
                        instance = NetRequestManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Adds an exception entry point to ResultCallback4. ProxyNetCallback turns the throwable into
     * an error string and sends it down the same retry path as callbackError.
     */
    interface NetRequestCallback<T> : ResultCallback4<T> {
        /**
         * 回调异常
         */
        fun callbackException(throwable: Throwable)
    }

    /**活动队列中的请求数*/
    private val requestQueue = AtomicInteger(0)

    /**活动队列*/
    private val activeQueue = NetRequestMessageQueue()

    /**待处理队列*/
    private val pendingQueue = NetRequestMessageQueue()

    /**
     * Built once, when the singleton is created, and shared by every request handler and by
     * getOkHttpClient.
     */
    private val httpConfig: HttpManager = buildHttpConfig()

    /**
     * 初始化 HTTP 配置
     */
    private fun buildHttpConfig(): HttpManager {
        val builder = HttpManager.Builder()
        builder.setCookie(true)
        builder.setDns(ChainDns())
        // 加解密拦截器
        builder.addOkHttpInterceptor(
            EncryptInterceptor(DefaultNetEncryptService()),
            DecryptInterceptor(DefaultNetDecryptService())
        )
        // Registered through the network-interceptor method, apart from the three interceptors
        // added with addOkHttpInterceptor.
        builder.addOkHttpNetInterceptor(RequestRecordInterceptor())
        builder.addOkHttpInterceptor(CommonInterceptor())

        return builder.build()
    }

    fun getOkHttpClient(): OkHttpClient {
        return httpConfig.client
    }

    /**
     * 执行消息
     */
    private fun <T> executeMessage(message: NetRequestMessage<T>) {
        // 创建异步请求处理器
        val requestHandler = RequestFactory.createHandler(httpConfig, message)
        if (requestHandler != null) {
            requestHandler.execute(message)
        } else {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!")
            // After enqueue, message.callback is the proxy, so this failure goes through the same
            // retry logic as any other error.
            message.callback?.callbackError("UNKNOWN ERROR")
        }
    }

    /**
     * 将消息放入队列中
     */
    fun <T> enqueue(message: NetRequestMessage<T>?) {
        if (message != null) {
            // The proxy holds the caller's original callback, so recycle2 clearing
            // message.callback later does not cut the caller off. enqueueDelayed also comes
            // through here and wraps whatever callback the message has at that moment.
            val proxyCallback = ProxyNetCallback(message, message.callback)
            message.callback = proxyCallback
            // The slot is counted as soon as the message enters activeQueue; dispatchQueue gives
            // it back when it polls the message.
            if (tryReserveSlot()) {
                activeQueue.add(message)
            } else {
                pendingQueue.add(message)
            }
            dispatchQueue()
        }
    }

    /**
     * Compare-and-set loop: it reads the count and gives up at MAX_ACTIVE_REQUESTS. Otherwise it
     * raises the count by one only if no other thread changed it in between, and retries if one
     * did. With five already counted it returns false.
     */
    private fun tryReserveSlot(): Boolean {
        while (true) {
            val current = requestQueue.get()
            if (current >= MAX_ACTIVE_REQUESTS) return false
            if (requestQueue.compareAndSet(current, current + 1)) return true
        }
    }

    /**
     * 将请求消息重新入队
     */
    private fun <T> requeue(message: NetRequestMessage<T>?) {
        // Unlike enqueue, this keeps the message's existing proxy callback, so a retried message
        // is not wrapped a second time.
        if (message != null) {
            if (requestQueue.get() < MAX_ACTIVE_REQUESTS) {
                requestQueue.incrementAndGet()
                activeQueue.add(message)
            } else {
                pendingQueue.add(message)
            }
            dispatchQueue()
        }
    }

    /**
     * 执行同步请求
     * 注意：同步请求不进队列管理，直接在当前工作线程执行
     */
    fun <T> executeSync(message: NetRequestMessage<T>): NetResponse {
        // Sync requests block, so on the main thread the caller gets an error-only NetResponse
        // instead of a network call.
        if (TaskExecutor.isMainThread()) {
            return NetResponse("syncRequest must run in work thread!")
        }

        // Uses RequestFactory's media handler rather than the handler used by executeMessage, and
        // never touches the queues or the slot count.
        val mediaHandler = RequestFactory.createMediaHandler(httpConfig, message)
        if (mediaHandler != null) {
            val result = mediaHandler.sendRequest(message)
            // Recycled before the result is returned, so afterwards the caller's message reference
            // points at a reset object that may be reused.
            message.recycle2()
            return result
        } else {
            message.recycle2()
            return NetResponse("UNKNOWN ERROR")
        }
    }

    /**
     * 延迟入队
     */
    fun <T> enqueueDelayed(message: NetRequestMessage<T>, delay: Long) {
        // When the delay is up, the message goes through enqueue and is wrapped and scheduled like
        // a new request.
        TaskExecutor.getInstance().postDelayed({
            enqueue(message)
        }, delay)
    }

    /**
     * 所有异步请求出队
     */
    private fun dispatchQueue() {
        // Runs on TaskExecutor rather than the calling thread. Every enqueue, requeue and finished
        // callback schedules one run.
        TaskExecutor.getInstance().execute {
            // Pending messages move up only when activeQueue is empty at the start of a run;
            // otherwise this run only drains what is already active.
            if (activeQueue.isEmpty()) {
                if (pendingQueue.isEmpty()) {
                    LogHelper.i(TAG, "dispatch the queue is empty!!")
                    return@execute
                }
                try {
                    // Moves messages while the count is below MAX_ACTIVE_REQUESTS. With a count of
                    // 0 and seven pending, five move and two stay for a later run.
                    while (requestQueue.get() < MAX_ACTIVE_REQUESTS && !pendingQueue.isEmpty()) {
                        requestQueue.incrementAndGet()
                        activeQueue.add(pendingQueue.poll())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            while (!activeQueue.isEmpty()) {
                val msg = activeQueue.poll() as NetRequestMessage<*>
                // The count drops as each message is polled, before its request runs. It therefore
                // limits how many messages wait in activeQueue, not how many requests are in
                // flight.
                requestQueue.decrementAndGet()
                LogHelper.i(TAG, "dispatch message:${msg.url}")
                executeMessage(msg)
            }
        }
    }

    private inner class ProxyNetCallback<T>(
        private val message: NetRequestMessage<T>?,
        private val callback: ResultCallback4<T>?
    ) : NetRequestCallback<T> {

        /**
         * For a SocketTimeoutException with a context still available, returns the localized
         * r1_sdk_request_timeout text. Otherwise, or if the lookup throws, returns the exception's
         * own message, which may be null.
         */
        private fun getErrorMessage(context: Context?, e: Throwable): String? {
            try {
                when (e) {
                    is SocketTimeoutException -> if (context != null) {
                        return ResourceUtils.getString(context, "r1_sdk_request_timeout")
                    }
                }
            } catch (ex: Exception) {
            }
            return e.message
        }

        override fun callbackError(error: String?) {
            LogHelper.d(TAG, "callbackError retryTimes=${message?.retryTimes} error:$error")
            // While attempts remain, the failure is hidden from the caller: the retry count goes
            // up and the same message is queued again, with this proxy still as its callback.
            if (message != null && message.canRetry()) {
                message.incrementRetryTimes()
                // 重新入队列
                requeue(message)
                return
            }
            // Final failure: the caller hears it once, then the message is reset for the pool and
            // another dispatch run is scheduled to move pending work.
            callback?.callbackError(error)
            message?.recycle2()
            dispatchQueue()
        }

        override fun callbackException(throwable: Throwable) {
            when (throwable) {
                is SocketTimeoutException -> {
                }

                is ConnectException -> {
                }
            }
            // Exceptions share callbackError's retry and forwarding path, using getErrorMessage
            // for the text.
            callbackError(getErrorMessage(message?.context, throwable))
        }

        override fun callbackSuccess(result: T) {
            LogHelper.d(TAG, "callbackSuccess result:${StringUtils.toLogString(result)}")
            try {
                callback?.callbackSuccess(result)
            } catch (e: ClassCastException) {
                e.printStackTrace()
                // A ClassCastException thrown from the caller's callback becomes an error.
                // callbackError then retries or recycles, so this path skips the recycling below.
                callbackError(e.toString())
                return
            }
            message?.recycle2()
            dispatchQueue()
        }

        /**
         * Shadows the companion TAG, so log lines from the proxy carry ProxyNetCallback.
         */
        private val TAG = "ProxyNetCallback"
    }

}

/*
 * Provides suspend functions that send a GET or POST request through NetRequestManager's queue and
 * return the JSONObject result. Every overload calls doRequest, which obtains a pooled message,
 * fills it in and suspends until the queued request reports back through a ContinuationCallback.
 * Errors arrive as a thrown Throwable carrying the error text, after any retries the manager
 * makes.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.ResultCallback4
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class RequestServerApi {
    companion object {

        suspend fun getRequestServer(url: String,params: Map<String, String>): JSONObject{
            return doRequest(
                url = url, requestMethod = NetRequestMessage.RequestType.GET,
                params = params
            )
        }

        suspend fun postRequestServer(url: String,params: Map<String, String>): JSONObject{
            return doRequest(
                url = url,requestMethod = NetRequestMessage.RequestType.POST,
                params = params
            )
        }

        suspend fun getRequestServer(url: String,params: Map<String, String>,retryTimes: Int): JSONObject{
            return doRequest(
                url = url, requestMethod = NetRequestMessage.RequestType.GET,
                params = params,
                maxRetryTimes=retryTimes
            )
        }
        suspend fun postRequestServer(
            url: String,
            params: Map<String, String>,
            retryTimes: Int
        ): JSONObject {

            return doRequest(
                url = url,
                requestMethod = NetRequestMessage.RequestType.POST,
                params = params,
                maxRetryTimes = retryTimes
            )

        }

        suspend fun postRequestServer(
            activity: Activity,
            url: String,
            params: Map<String, String>
        ): JSONObject{
            // showProgress true is only a request for progress; shouldShowProgress drops it unless
            // the activity is still valid.
            return doRequest(
                context = activity,
                url = url,
                requestMethod = NetRequestMessage.RequestType.POST,
                params = params,
                showProgress = true
            )
        }

        /**
         * T is inferred from the caller's return type, JSONObject in every overload here.
         * suspendCoroutine has no cancellation hook, so the coroutine stays suspended until the
         * callback runs.
         */
        private suspend fun <T> doRequest(
            context: Context? = null,
            url: String,
            requestMethod: Int,
            params: Map<String, String>,
            showProgress: Boolean = false,
            maxRetryTimes: Int = 0
        ): T = suspendCoroutine { continuation ->
            val requestManager = NetRequestManager.getInstance()

            val message = NetRequestMessage.obtain<T>()

            message.apply {
                this.context = context
                this.showProgress = showProgress
                this.maxRetryTimes = maxRetryTimes
                this.url = url
                this.requestMethod = requestMethod
                this.requestParams = params
                // The manager wraps this in its proxy, which handles retries first, so the
                // continuation is resumed once with the final outcome.
                this.callback = ContinuationCallback(continuation)
            }

            requestManager.enqueue(message)
        }


        class ContinuationCallback<T>(private val continuation: Continuation<T>) : ResultCallback4<T> {
            override fun callbackSuccess(res: T) {
                continuation.resume(res)
            }

            override fun callbackError(error: String) {
                // The error text becomes a plain Throwable, which is not an Exception, so a catch
                // on Exception in the caller does not catch it.
                continuation.resumeWithException(Throwable(error))
            }
        }
    }
}

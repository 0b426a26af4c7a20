/*
 * Holds the result of a sync request: status, code, reason and body text read from an OkHttp
 * Response, or only an error message with success false, code -1 and an empty body.
 */
package com.lanrato.riversdk.core.net

import okhttp3.Response
import java.io.IOException

/**
 *
 * Description: 封装的网络请求响应对象，屏蔽底层第三方网络框架的回调对象接口
 *
 */
class NetResponse{

    var success: Boolean = false
        private set

    var code: Int = -1
        private set

    var body: String = ""
        private set

    var message: String = ""
        private set

    constructor(response: Response) {
        success = response.isSuccessful
        code = response.code
        message = response.message
        try {
            // string() reads the whole body and closes it; a read failure turns the response into
            // a failure carrying the exception text.
            body = response.body!!.string()
        } catch (e: IOException) {
            e.printStackTrace()
            body = ""
            success = false
            message = e.toString()
        }
    }

    constructor(message: String) {
        this.message = message
    }
}

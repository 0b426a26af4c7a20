package com.lanrato.riversdk.core.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an error to a game callback as its code and a "msg" entry.
 */
public class CallbackHelper {

    public static void notifyError(int statusCode, String msg, ResultCallback3 callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(statusCode, result);
    }
}

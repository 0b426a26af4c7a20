/*
 * Wraps a ResultCallback4 of JSON responses: successes pass straight through, while each error is
 * first reported to RiverDataMonitor as a register or login failure and then forwarded. Call
 * markRegister before the request completes so that an error is counted as a register failure.
 */
package com.lanrato.riversdk.login4;

import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

/**
 * <p> 接口请求返回的数据处理（主要用于处理请求失败打上统计），再转交给传入的 ResultCallback4。
 */
public class LoginNetCallback implements ResultCallback4<JSONObject> {

    private UserType userType;
    private ResultCallback4<JSONObject> callback;
    /**
     * False until markRegister is called; decides which failure metric callbackError reports.
     */
    private boolean isRegister;

    public LoginNetCallback(UserType userType, ResultCallback4<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }


    @Override
    public void callbackSuccess(JSONObject paramObject) {
        if (null != callback) {
            callback.callbackSuccess(paramObject);
        }
    }

    @Override
    public void callbackError(String errResult) {
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, errResult);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errResult);
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, errResult);
        }
        // Tracking above runs even when there is no wrapped callback; only the forwarding is
        // skipped when it is null.
        if (null != callback) {
            callback.callbackError(errResult);
        }
    }

    public void markRegister() {
        this.isRegister = true;
    }

}

/*
 * Base for managers that post one merged request and fan the JSON response out to registered
 * ApiService modules. register adds services to a static set shared by every subclass. request
 * adds isMerge=1 to the params and posts them. When the response has result 1, dispatchServices
 * runs each service whose position matches and that reports itself activated. Network errors and
 * other result values are only logged.
 */
package com.lanrato.riversdk.service;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUnionManager {

    /**
     * A HashSet shared by all managers; its iteration order is undefined, so getPriority does not
     * control run order here, and services equal by equals are kept once.
     */
    protected static final Set<ApiService> services = new HashSet<>();

    public static void register(ApiService service){
        // A null service is ignored.
        if (service != null) {
            services.add(service);
        }
    }
    public abstract void init(Context context);

    public abstract String getTag();

    public abstract void handleRoleData(Context context, RoleData roleData) throws JSONException;

    /**
     * 请求合并接口数据，并分发给对应位置的services
     * @param position 调用位置
     * @param params
     * @param <T>
     */
    protected <T> void request(final Context context, final int position, final T t, final String url, final Bundle params){
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.toLogString((Object) url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.toLogString(params));
        // Writes into the caller's Bundle, so the flag stays in params after the call.
        params.putString("isMerge","1");
        RequestEntity requestEntity = RequestEntity.obtain(params);
        DoRequestUtil.getInstance().postWithContext(context, url, requestEntity,
                new ResultCallback4<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // Uses the same result == 1 rule as BaseService.getDataObject, so services
                        // are dispatched only when their data can be extracted.
                        if (result.optInt("result") == 1) {
                            dispatchServices(context, position, result,t);
                        } else {
                            LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + result);
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        // On error no service runs and t receives nothing.
                        LogHelper.d(getTag(), "requestServer error!! url:" + url);
                    }
                });
    }

    private <T> void dispatchServices(final Context context, final int position,
                                      final JSONObject data, final T t){
        // This is the same shared set, not a copy.
        final Set<ApiService> setServices = services;
        if (setServices.size() == 0) {
            return;
        }

        for (final ApiService service : setServices) {
            // Only an exact position match runs; services with any other position are skipped for
            // this call.
            if (service.getPosition() != position) {
                continue;
            }
            LogHelper.i(getTag(), "runServices name:" + service.getName() + " position:" + service.getPosition()
                    + " priority:" + service.getPriority() + " runOnMainThread:" + service.isRunOnMainThread());

            if (!service.isActivated(data)) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
                continue;
            }
            LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");
            // Other services run synchronously on the thread that delivered the callback, one
            // after another.
            if (service.isRunOnMainThread()) {
                runOnMainThread(context, service, data,t);
            } else {
                service.run(context, data,t);
            }
        }
    }

    private <T> void runOnMainThread(final Context context, final ApiService service, final JSONObject data, final T t) {
        if (service == null) {
            return;
        }
        // The run is handed to TaskExecutor.execute, so it completes later, not before
        // dispatchServices returns.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                service.run(context, data,t);
            }
        });
    }
}

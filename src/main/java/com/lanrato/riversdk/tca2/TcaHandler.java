/*
 * Fetches trigger data from a server, stores triggers by event name, and fires registered handlers
 * when app events match them. requestServer posts parameters built by getRequestParams, and a
 * successful reply is handled on a background thread. There, the registered TriggerHandlers for
 * that stage get onResult with code 0 for the "data" object and code 1 for its "tca" part, the
 * triggers in "taList" are stored, and the matching handlers are initialized on the main thread.
 * Later, dispatchEvent looks up triggers by event name and takes the first match that has a
 * registered handler. On the main thread, dispatchTrigger either fires it directly or runs it
 * through an interceptor, with an optional progress dialog. Both maps are static, so every
 * subclass instance shares one registry and one trigger store, and the shown code changes
 * triggerMap's lists only while holding triggerMap's lock.
 */
package com.lanrato.riversdk.tca2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.tca.callback.TcaCheckCallback;
import com.lanrato.riversdk.tca.callback.TriggerListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.tca.intercept.TcaInterceptor;
import com.lanrato.riversdk.trigger.TriggerHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * des: TCA数据处理类（1、数据请求 2、解析 3、分发）
 */
public abstract class TcaHandler {

    /**
     * 阶段标识
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StageType {
        /**
         * 会话开始阶段数据拉取
         */
        int STAGE_START = 0;

        /**
         * 会话结束请求数据拉取
         */
        int STAGE_END = 1;
    }

    /**
     * 记录注册的TCA action
     */
    protected static final Map<String, TriggerHandler> actionRegistry = new HashMap<>(8);

    /**
     * 存放trigger的map集合
     */
    protected static final Map<String, List<Trigger>> triggerMap = new HashMap<>();

    /**
     * Delay of three seconds after which scheduleDialogDismiss closes the progress dialog, whether
     * or not the interceptor has answered.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    /**
     * 日志标签
     */
    public abstract String getLogTag();

    /**
     * Created and cleared on the main thread through TaskExecutor; null means no dialog is
     * tracked.
     */
    private SDKProgressDialog progressDialog;

    private boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * 分发数据
     */
    public <T> void dispatchStage(Context context, int stage, T data, Map<String, String> ext) {
        // Triggers stored for this stage are cleared before onDispatch, so data fetched for the
        // stage replaces the previous set instead of adding to it; triggers of other stages stay.
        synchronized (triggerMap) {
            removeTriggersForStage(stage);
        }
        onDispatch(context, stage, data, ext);
    }

    protected abstract <T> void onDispatch(Context context, int stage, T data, Map<String, String> ext);

    private void trackFinishAddServer(int stage) {
        // Only the stage value 2 is tracked; the StageType values 0 and 1 are not.
        if (stage == 2) {
            // 打点：自定义action事件
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
        }
    }

    /**
     * Null or empty tags and null handlers are ignored, and registering the same tag again
     * replaces the earlier handler.
     */
    public static void registerAction(String tag, TriggerHandler triggerHandler) {
        if (StringUtils.isNotEmpty(tag) && triggerHandler != null) {
            actionRegistry.put(tag, triggerHandler);
        }
    }

    private <T> void handleTcaData(int showType, JSONObject tcaData, T entity) {
        // A missing "taList" becomes the string "null", which Gson parses to a null list, so
        // addTriggers then adds nothing.
        JSONArray taList = tcaData.optJSONArray("taList");
        // 首先添加trigger
        List<Trigger> triggers = GsonHolder.getGson().fromJson(String.valueOf(taList), new TypeToken<List<Trigger>>() {
        }.getType());
        synchronized (triggerMap) {
            addTriggers(triggers, showType);
        }
        // 遍历处理工作
        for (TriggerHandler handler : actionRegistry.values()) {
            // Handlers are chosen by trigger type equal to the stage, the same test that
            // handleData and initActions use.
            if (handler.getTriggerType() == showType) {
                LogHelper.i(getLogTag(), "handleTcaData action tag:" + handler.getTag() + " stage:" + handler.getTriggerType());
                handler.onResult(1, tcaData, entity);
            }
        }
    }

    /**
     * Its only caller holds triggerMap's lock.
     */
    private void removeTriggersForStage(int showType) {
        if (triggerMap.isEmpty()) {
            return;
        }
        for (List<Trigger> triggers : triggerMap.values()) {
            if (triggers == null || triggers.isEmpty()) {
                continue;
            }
            // Walks backwards so that removing index i does not shift entries still to be checked.
            // With two stage-0 entries at indexes 0 and 1, it removes 1 and then 0, leaving the
            // list empty. Null entries are removed too, and emptied lists stay in the map under
            // their event name.
            for (int i = triggers.size() - 1; i >= 0; i--) {
                if (triggers.get(i) == null || triggers.get(i).getStage() == showType) {
                    triggers.remove(i);
                }
            }
        }
    }

    protected Map<String, String> getRequestParams(int stage, Object tag, Map<String, String> ext) {
        Bundle params = new Bundle();
        // Each handler for this stage contributes a Bundle built from tag. Bundle.putAll
        // overwrites keys that are already present, so for a shared key the value from the handler
        // visited last in HashMap iteration order wins.
        if (actionRegistry.size() > 0) {
            for (TriggerHandler handler : actionRegistry.values()) {
                if (handler.getTriggerType() == stage) {
                    LogHelper.i(getLogTag(), "getRequestParams action tag:" + handler.getTag() + " stage:" + handler.getTriggerType());
                    Bundle bundle = handler.buildBundle(tag);
                    if (bundle != null && bundle.size() > 0) {
                        params.putAll(bundle);
                    }
                }
            }
        }
        // ext is applied after the conversion, so a caller's ext value replaces a handler's value
        // for the same key.
        Map<String, String> parameters = RequestEntity.obtain(params);
        if (ext != null && ext.size() > 0) {
            parameters.putAll(ext);
        }
        return parameters;
    }
    private void hideProgressDialog() {
        // Nothing is posted when no dialog is showing; otherwise the dismissal and the reset to
        // null happen on the main thread.
        if (!isDialogShowing()) {
            return;
        }
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        });
    }

    /**
     * 请求server data
     *
     * @param context
     * @param showType 数据类型
     * @param tag
     * @param url      请求地址
     * @param params   请求参数
     * @param <T>
     */
    protected <T> void requestServer(Context context, final int showType, final T tag, final String url, Map<String, String> params) {
        LogHelper.i(getLogTag(), "requestServer url:" + StringUtils.toJsonString((Object) url));
        LogHelper.i(getLogTag(), "requestServer params:" + StringUtils.toJsonString(params));

        // Writes "isMerge"="1" into the caller's map, so params must be mutable and the caller
        // sees the added entry.
        params.put("isMerge", "1");
        // The reply handling keeps only the application context, which later goes to handler.init
        // through initActions.
        final Context appContext = context.getApplicationContext();
        DoRequestUtil.getInstance().postWithContext(context, url, params, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                handleServerSuccess(appContext, showType, tag, result);
            }

            @Override
            public void callbackError(String error) {
                // An error is only logged; no stage data, triggers or handler callbacks follow.
                LogHelper.e(getLogTag(), "requestServer error!! url:" + url);
            }
        });


    }

    /**
     * 处理网络数据返回
     *
     * @param context
     * @param stage
     * @param tag
     * @param result
     */
    private <T> void handleServerSuccess(final Context context, final int stage, final T tag, final JSONObject result) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(), "handleServerReturnSucc success, result:" + StringUtils.toJsonString(result));
                // 处理返回是否成功
                int code = result.optInt("result");
                // 数据正常
                JSONObject tcaData = result.optJSONObject("data");
                // Requires "result" equal to 1 and a "data" object. A missing "result" reads as 0,
                // and the reply is then dropped.
                if (code == 1 && tcaData != null) {
                    // 首先处理数据工作
                    handleData(stage, tcaData, tag);

                    // The nested "tca" object is optional. Without it no triggers are stored and
                    // no onResult with code 1 is sent, but the handlers are still initialized.
                    JSONObject tcaDataV2 = tcaData.optJSONObject("tca");
                    LogHelper.i(getLogTag(), "handleServerReturnSucc success, tcaData:" + StringUtils.toJsonString(tcaDataV2));
                    if (tcaDataV2 != null) {
                        handleTcaData(stage, tcaDataV2, tag);
                    }
                    // 初始化工作
                    initActions(context, stage);

                    // initActions has only posted its work at this point, so the event is tracked
                    // without waiting for the handlers' init.
                    trackFinishAddServer(stage);
                }
            }
        };
        // 切换逻辑到异步线程处理
        TaskExecutor.getInstance().runInBackground(run);
    }

    /**
     * 数据处理工作
     *
     * @param showType
     * @param tcaData
     * @param tag
     */
    private <T> void handleData(int showType, JSONObject tcaData, T tag) {
        LogHelper.i(getLogTag(), "handleData curr stage:" + showType);
        for (TriggerHandler handler : actionRegistry.values()) {
            // Code 0 passed to onResult marks the raw "data" object, as opposed to code 1 for the
            // "tca" object in handleTcaData.
            if (handler.getTriggerType() == showType) {
                LogHelper.i(getLogTag(), "handleData action tag:" + handler.getTag() + " stage:" + handler.getTriggerType());
                // 回调其他地方的处理工作
                handler.onResult(0, tcaData, tag);
            }
        }
    }

    /**
     * 初始化actions
     *
     * @param context
     * @param showType
     */
    protected void initActions(final Context context, final int showType) {

        // Calls init on every handler of this stage on the main thread. The method is protected,
        // so subclasses can also call it outside a server reply.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(), "initActionInMainThread curr stage:" + showType);
                for (TriggerHandler handler : actionRegistry.values()) {
                    if (handler.getTriggerType() == showType) {
                        LogHelper.i(getLogTag(), "initActionInMainThread action tag:" + handler.getTag() + " stage:" + handler.getTriggerType());
                        handler.init(context);
                    }
                }
            }
        };
        // 切换逻辑到主线程处理
        TaskExecutor.getInstance().runOnMainThread(run);
    }

    /**
     * 添加触发事件方法
     *
     * @param trigger Event触发事件列表
     */
    private void addTriggers(List<Trigger> trigger, int stage) {
        // The caller holds triggerMap's lock. A null or empty list, null entries and items failing
        // isValid are skipped.
        if (trigger == null || trigger.isEmpty()) {
            return;
        }
        for (Trigger item : trigger) {
            // 检查 event, action是否有效
            if (item == null || !item.isValid()) {
                continue;
            }

            List<Trigger> tempList = triggerMap.get(item.getEventName());
            if (tempList == null) {
                tempList = new ArrayList<>();
                triggerMap.put(item.getEventName(), tempList);
            }

            // A trigger equal to a stored one replaces it and moves to the end of the list, so no
            // two equal triggers are kept for one event. The stored item carries the stage it was
            // last added for.
            if (tempList.contains(item)) {
                tempList.remove(item);
            }
            item.setStage(stage);
            tempList.add(item);
        }
    }

    public void onEvent(String eventName, String extra) {
        // Passes an empty event type and no listener.
        dispatchEvent("", eventName, extra, null);
    }

    public void onEventType(String eventType, String eventName, String extra) {
        dispatchEvent(eventType, eventName, extra, null);
    }

    /**
     * 分发数据
     *
     * @param key
     * @param extra
     */
    public void dispatchEvent(final String eventType, final String key, final String extra, final TriggerListener listener) {
        // Empty names, names with no stored list, and events that no trigger handles are all
        // reported back through listener.recordEvent when a listener is given.
        if (StringUtils.isEmpty(key)) {
            // in case , event name is illegal
            if (listener != null) {
                listener.recordEvent(eventType, key, extra);
            }
            return;
        }
        if (triggerMap.isEmpty() || !triggerMap.containsKey(key)) {
            if (listener != null) {
                listener.recordEvent(eventType, key, extra);
            }
            return;
        }
        boolean handled = false;
        List<Trigger> triggers;
        synchronized (triggerMap) {
            List<Trigger> stored = triggerMap.get(key);
            // The list is copied under the lock, so iterating it does not clash with removals made
            // meanwhile by dispatchTrigger or by stage clearing.
            triggers = stored == null ? new ArrayList<Trigger>() : new ArrayList<>(stored);
        }
        for (final Trigger trigger : triggers) {
            if (trigger == null) {
                continue;
            }

            // 校验事件匹配
            if (trigger.match(eventType, key, extra)) {
                // 取出触发的处理类型
                final TriggerHandler handler = actionRegistry.get(trigger.getTcaAction());
                // A matching trigger whose action has no registered handler does not end the
                // search; the next trigger is tried.
                if (handler == null) {
                    continue;
                }

                // A matched trigger whose handler is not ready still counts as handled, so the
                // event is neither recorded nor offered to later triggers.
                if (!handler.isReady()) {
                    LogHelper.i(getLogTag(), "trigger action=" + handler.getTag() + " is inActivated！");
                } else {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            // 校验通过，切换到主线程做自动任务处理
                            dispatchTrigger(RiverSDKApplicationProxy.getCurrentActivity(), trigger, handler, listener);
                        }
                    };
                    // dispatchTrigger runs later on the main thread, with whichever activity is
                    // current at that time.
                    TaskExecutor.getInstance().runOnMainThread(run);
                }
                handled = true;
                // Per event, only the first matching trigger that has a registered handler is
                // acted on.
                break;
            }
        }

        if (!handled) {
            // 未处理，记录event
            if (listener != null) {
                listener.recordEvent(eventType, key, extra);
            }
        }
    }

    /**
     * 分发事件
     *
     * @param trigger
     * @param handler
     */
    protected void dispatchTrigger(final Context context, final Trigger trigger, final TriggerHandler handler, final TriggerListener listener) {
        // Green-channel triggers skip interception. A non-repeatable one is removed from its event
        // list before the handler fires, so later events no longer find it.
        if (trigger.isGreenChannel()) {
            // 处理为可重复触发行为
            if (!handler.isRepeatable()) {
                synchronized (triggerMap) {
                    triggerMap.get(trigger.getEventName()).remove(trigger);
                }
            }
            handler.trigger(context, trigger);
            if (listener != null) {
                listener.onTriggerDone(trigger);
            }
        } else {
            // 黑灰通道，确定拦截器类型
            TcaInterceptor interceptor = createTcaAction(trigger);
            if (interceptor != null) {
                // A dialog is shown only for locked triggers, and only when none is already
                // showing.
                if (trigger.isLock() && !isDialogShowing()) {
                    showProgressDialog(context);
                }
                interceptor.intercept(context, trigger, handler, new TcaCheckCallback() {
                    @Override
                    public void onContinue(Trigger trigger, JSONObject tcaResponse) {
                        // 隐藏加载框
                        hideProgressDialog();
                        // 1、判断此次触发是否继续执行
                        boolean isContinue = false;
                        if (tcaResponse != null) {
                            // 判断is continue
                            isContinue = tcaResponse.optBoolean("isContinue");
                        }
                        // The trigger stays stored only if the response has isContinue set to
                        // true; a null response or a missing flag removes it. The handler fires
                        // either way.
                        if (!isContinue) {
                            synchronized (triggerMap) {
                                triggerMap.get(trigger.getEventName()).remove(trigger);
                            }
                        }
                        // 3、事件通知其他模块处理
                        handler.trigger(context, trigger);
                        // 4、记录event
                        if (listener != null) {
                            listener.onTriggerDone(trigger);
                        }
                    }

                    @Override
                    public void onInterrupt(Trigger trigger, String msg) {
                        // On interrupt the handler is not triggered, and the listener gets
                        // handleTrigger instead of onTriggerDone.
                        hideProgressDialog();
                        LogHelper.i(getLogTag(), "tcaAction:" + trigger.getTcaAction() + " interrupt!!");
                        // 拉起事件通知
                        if (listener != null) {
                            listener.handleTrigger(trigger);
                        }
                    }
                });
                // 延时关闭加载弹窗
                scheduleDialogDismiss();
            } else {
                // 1、处理触发事件
                handler.trigger(context, trigger);

                // 2、事件通知其他模块处理
                if (listener != null) {
                    listener.onTriggerDone(trigger);
                }
            }
        }
    }

    private void showProgressDialog(final Context context) {
        Activity activity;
        // A context that is not an Activity falls back to the current activity, and nothing is
        // shown if that activity is not alive.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        final Activity dialogActivity = activity;
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread, so a second queued call does not create
                // another dialog.
                if (progressDialog == null) {
                    progressDialog = new SDKProgressDialog(dialogActivity);
                    progressDialog.showDialog();
                }
            }
        });
    }

    private void scheduleDialogDismiss() {
        // The check happens at call time. The dismissal runs DEFAULT_TIMEOUT_MS later and also
        // clears progressDialog, which bounds how long a locked trigger keeps the dialog up.
        if (!isDialogShowing()) {
            return;
        }
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        }, DEFAULT_TIMEOUT_MS);
    }

    /**
     * 根据event trigger确定当前的拦截类型
     *
     * @param event
     * @return
     */
    protected TcaInterceptor createTcaAction(Trigger event) {
        // The base version provides no interceptor; a subclass returns one to route non-green
        // triggers through TcaInterceptor.intercept.
        return null;
    }

    /**
     * Source-retained annotation that serves as a holder for string constants of event names and
     * event parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcaEventName {

        /* begin 事件模块 */
        // 上传日志事件
        String UPLOAD_LOG = "uploadLog";
        // 游戏内悬浮按钮
        String GAME_BUTTON = "gameButton";
        /* end 事件模块 */

        /* begin 事件参数 */
        // 打开规则面板
        String OPEN_RULE = "openRule";
        // app评分事件
        String APP_SCORE = "appScore";
        // 启动sdkpopup页面
        String SDK_POPUP = "sdkPopup";
        // 刷新事件
        String REFRESH_RIVER_SDK = "refreshRiverSdk";
        /* end 事件参数 */
    }

}

/*
 * Maps event names to Adjust event tokens read from the event_types.json asset, and sends events
 * to the Adjust platform through AdPlatformManager on a dedicated background thread. init must run
 * first: it keeps the application context, starts loading the token table on an IO thread, and
 * creates the handler that both track methods post to. SDK events always use the sdk_event token.
 * Game events use their own name's token and fall back to game_event. A lookup on an empty table
 * loads it on the calling thread.
 */
package com.lanrato.riversdk.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils2;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventManager {

    public static final String TAG = "AdjustEventManager";

    public static final String EVENT_TYPES_FILE = "event_types.json";

    public static final String EVENTS_KEY = "events";
    public static final String NAME_KEY = "name";
    public static final String TOKEN_KEY = "token";
    public static final String SDK_EVENT = "sdk_event";
    public static final String GAME_EVENT = "game_event";

    private volatile static AdjustEventManager instance;

    /**
     * Set by init; getEventToken passes it to the loader while the table is still empty.
     */
    private Context appContext;

    /**
     * Guards loading of eventTokens, so the async load and a lookup never fill the table at the
     * same time.
     */
    private Object lock = new Object();
    /**
     * Maps event name to Adjust token. Names missing from the asset have no entry.
     */
    private final Map<String, String> eventTokens = new HashMap<>();

    private Handler handler;

    private HandlerThread handlerThread;

    private AdjustEventManager() {
    }

    /* 从事件类型文件里，加载Adjust事件令牌 */
    private void loadEventTypes(Context context) {
        synchronized (lock) {
            // Loads only while the table is empty, so calls after a successful load do nothing. An
            // empty or unreadable asset leaves the table empty, and the next lookup tries again.
            if (eventTokens.keySet().isEmpty()) {
                String json = FileUtils2.readAssetFile(EVENT_TYPES_FILE, context);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray events = jsonObject.optJSONArray(EVENTS_KEY);
                    if (events == null) {
                        return;
                    }
                    int size = events.length();
                    JSONObject eventObj;
                    String eventName, eventToken;
                    for (int i = 0; i < size; i++) {
                        eventObj = events.getJSONObject(i);
                        // Entries without a name are skipped. A missing token is stored as the
                        // empty string by optString, which later counts as no token.
                        eventName = eventObj.optString(NAME_KEY);
                        eventToken = eventObj.optString(TOKEN_KEY);
                        if (TextUtils.isEmpty(eventName)) {
                            continue;
                        }
                        eventTokens.put(eventName, eventToken);
                    }
                } catch (JSONException e) {
                    // A parse error keeps the entries read before it.
                    e.printStackTrace();
                }
            }
        }
    }

    /* 异步方式加载事件类型文件*/
    private void loadEventTypesAsync(final Context context) {
        TaskExecutor.getInstance().runOnIoThread(new Runnable() {
            @Override
            public void run() {
                loadEventTypes(context);
            }
        });
    }

    public static AdjustEventManager getInstance() {
        if (instance == null) {
            synchronized (AdjustEventManager.class) {
                if (instance == null) {
                    instance = new AdjustEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before either track method, which post to handler; handler stays null until this
     * method runs. The table load is started first, on the IO thread.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();

        loadEventTypesAsync(appContext);

        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    /*
    * 获取事件名对应的Adjust事件令牌
    *
    * @param eventName Adjust Event Dashboard关联的事件名
    * */
    public String getEventToken(String eventName) {
        // Empty names return null without triggering a load.
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        // The lock is reentrant, so calling loadEventTypes while holding it is allowed; the load
        // runs on the tracking thread.
        synchronized (lock) {
            if (eventTokens.isEmpty()) {
                loadEventTypes(appContext);
            }
        }
        // Read outside the lock; returns null for an unknown name.
        String eventToken = eventTokens.get(eventName);

        LogHelper.i(TAG, "getTransformedEventName token=" + eventToken);

        return eventToken;
    }

    /**
     * 记录Sdk事件
     */
    public void trackSdkEvent(final String eventName, final Map<String, Object> data) {
        trackSdkEvent(eventName, data, null);
    }

    /**
     * Every SDK event is sent under the token mapped to sdk_event. If that token is missing, an
     * error is logged and the event is dropped.
     */
    public void trackSdkEvent(final String eventName, final Map<String, Object> data, final EventTrackListener eventTrackListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String token = getEventToken(SDK_EVENT);

                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent(AdjustConfigFactory.class, token, data, eventTrackListener);
                } else {
                    LogHelper.e(TAG, SDK_EVENT + " token has not been config on the adjust platform! ");
                }
            }
        });
    }

    /**
     * 记录游戏事件，如果从eventName没有在映射文件中到匹配关系，则使用游戏事件的匹配关系
     */
    public void trackGameEvent(final String eventType, final String eventName, final Map<String, Object> data) {
        // Lookup runs on the tracking thread. For example, with the table {level_up: t1,
        // game_event: t2}, level_up sends t1 and boss_kill falls back to t2.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String token = getEventToken(eventName);

                if (TextUtils.isEmpty(token)) {

                    token = getEventToken(GAME_EVENT);
                }

                if (!TextUtils.isEmpty(token)) {
                    // Sent without a listener, through the three-argument overload.
                    AdPlatformManager.getInstance().trackEvent(AdjustConfigFactory.class, token, data);
                } else {
                    LogHelper.e(TAG, String.format("%s or %s could not macth any adjust event token", eventName, GAME_EVENT));
                }
            }
        });
    }
}

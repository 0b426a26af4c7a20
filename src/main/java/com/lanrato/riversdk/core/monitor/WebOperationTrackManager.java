/*
 * Collects operations sent from a web page, groups them by type into lists of
 * "operation|extentParam" strings, and tracks each type as a "custom_sdk_ui" event. While a type
 * is current, interceptUrl adds to its list the hosts of URLs outside the SDK base URL. Every
 * incoming node is also queued, and an endless background loop, started on the first addOperation,
 * inserts it into WebOperationsDao. reportExistedOperations can then rebuild and report stored
 * nodes on a later run. reportThirdPartPayResult reports and removes one type. reportOperations
 * reports every type and then calls reset, which clears the live map and the current type and
 * deletes stored nodes older than the current time. setSDKBaseUrl must be called before
 * interceptUrl sees a URL with a host.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.NumberUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static volatile WebOperationTrackManager instance;
    /**
     * Maps type to its list of entries. Compound updates also lock on the map itself, which is the
     * same lock the synchronizedMap wrapper uses.
     */
    private Map<String, List<String>> mOperationMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
    private String mBaseUrl;
    /**
     * Type of the latest addOperation with a non-empty type; interceptUrl appends hosts to this
     * type's list.
     */
    private String mCurrentOperationType;

    /**
     * Unbounded queue. addOperation fills it and the loop in startRecordOprations drains it into
     * the DAO.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";

    public static WebOperationTrackManager getInstance() {
        if (null == instance) {
            synchronized (WebOperationTrackManager.class) {
                if (null == instance) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private WebOperationTrackManager() {

    }

    /**
     * Runs after every reportOperations, including the one for stored leftovers, so it always
     * clears the live map and current type as well.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    //record operation
    public void addOperation(String operationJson) {
        LogHelper.i(TAG, "addOperation");
        try {
            // optString turns missing keys into empty strings rather than null.
            JSONObject jsonObject = new JSONObject(operationJson);
            String type = jsonObject.optString(TYPE);
            String event = jsonObject.optString(EVENT);
            String extentParam = jsonObject.optString(EXTENTPARAM);
            WebOperationNode n = new WebOperationNode(type, event, extentParam, NumberUtils.generate());
            // Every node is queued for storage, even one without a type; only typed nodes enter
            // the map.
            mOperationQueue.add(n);
            startRecordOprations();
            if (!TextUtils.isEmpty(type)) {
                // The type becomes current first, so URLs intercepted after this call attach to
                // it.
                mCurrentOperationType = type;
                addOperation(n, mOperationMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean existOperations() {
        return mOperationMap.size() > 0;
    }

    //收到url时，将非SDK域名记录到当前操作中
    public void interceptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlHost = Uri.parse(url).getHost();
        // Substring test: any host containing the base URL text counts as an SDK host and is
        // skipped.
        if (urlHost != null && !urlHost.contains(mBaseUrl)) {
            // A host is dropped when no type is current or that type has no list. Duplicates are
            // skipped, so each host appears once per type.
            List<String> list = mOperationMap.get(mCurrentOperationType);
            if (list != null && !list.contains(urlHost)) {
                list.add(urlHost);
            }
        }
    }

    //上报之前遗留的操作记录
    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long systemTime = System.currentTimeMillis();
                // Stored nodes before the moment this task runs are read back.
                List<WebOperationNode> list = WebOperationsDao.getInstance().queryListBefore(systemTime);
                if (list.size() == 0)
                    return;
                LogHelper.i(TAG, "existedOperations size=" + list.size());
                // A local map keeps leftovers apart from operations recorded in this run.
                Map<String, List<String>> mMap = new HashMap<>();
                for (WebOperationNode n : list) {
                    addOperation(n, mMap);
                }
                reportOperations(mMap);
            }
        });
    }

    //上报操作记录
    public void reportOperations() {
        reportOperations(this.mOperationMap);
    }

    public void reportThirdPartPayResult(String resutJson) {
        LogHelper.i(TAG, "reportThirdPartPayResult");

        try {
            Map<String, String> map = GsonHolder.getGson().fromJson(resutJson, Map.class);
            // With no "type" key, type is null and the next line throws. The catch swallows it, so
            // nothing is reported.
            String type = map.get(TYPE);
            if (type.isEmpty())
                return;
            List<String> list = mOperationMap.get(type);
            Map<String, Object> options = new HashMap<>();
            // The list is null when the type was never recorded. putAll runs afterwards, so an
            // "operations" key in the JSON replaces it.
            options.put("operations", list);
            options.putAll(map);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", type, options);
            // Only this type is cleared from memory; its stored nodes are deleted on a worker
            // thread.
            mOperationMap.remove(type);
            mCurrentOperationType = null;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WebOperationsDao.getInstance().deleteBy(type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSDKBaseUrl(String url) {
        mBaseUrl = url;
    }

    //开始记录
    public void startRecordOprations() {
        if (!mIsStartOperate.get()) {
            LogHelper.i(TAG, "startRecordOprations");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The loop never exits, so it holds one TaskExecutor worker for the life of
                    // the process. An interrupt is printed and the loop keeps taking.
                    while (true) {
                        try {
                            WebOperationNode n = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(n);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The flag is set only after the loop task has been submitted.
            mIsStartOperate.set(true);
        }
    }

    private void reportOperations(final Map<String, List<String>> map) {
        LogHelper.i(TAG, "reportOperations");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Holding the map's lock blocks puts and gets through the wrapper, as well as
                // addOperation on the same map, until the report and reset finish.
                synchronized (map) {
                    Iterator<String> ior = map.keySet().iterator();
                    String key;
                    Map<String, Object> options;
                    while (ior.hasNext()) {
                        key = ior.next();
                        options = new HashMap<>();
                        options.put("operations", map.get(key));
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", key, options);
                    }
                    reset();
                }
            }
        });
    }

    /**
     * Entries keep insertion order and duplicates. Example: operation "click" with extentParam
     * "btn1" gives "click|btn1", while an empty extentParam gives just "click".
     */
    private void addOperation(WebOperationNode n, Map<String, List<String>> map) {
        if (!TextUtils.isEmpty(n.getType())) {
            synchronized (map) {
                List<String> list = map.get(n.getType());
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(n.getType(), list);
                }

                StringBuilder sb = new StringBuilder(n.getOperation());
                if (!n.getExtentParam().isEmpty()) {
                    sb.append("|");
                    sb.append(n.getExtentParam());
                }
                list.add(sb.toString());
            }
        }
    }

}

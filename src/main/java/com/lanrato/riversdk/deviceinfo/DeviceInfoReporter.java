/*
 * Gathers device, app and install properties into the singleton's fields and posts them as one
 * request, at most once per 12-hour window measured from the last reply. reportIfDue is the entry
 * point. It checks the saved time, claims the reporting flag, and runs collectDeviceInfo on a
 * TaskExecutor thread. collectDeviceInfo fills the fields synchronously, then starts the Firebase
 * instance ID and integrity token fetches and waits up to 15 seconds on a shared latch before
 * reportDeviceInfo builds the parameter map. A reply with result 1 passes the server's verdict
 * fields to RiverDataMonitor as an integrity event.
 */
package com.lanrato.riversdk.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;

import com.lanrato.riversdk.common.encrypt.Base64Decoder;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.ConfigUpdater;
import com.lanrato.riversdk.common.utils.DeviceFlags;
import com.lanrato.riversdk.common.utils.DeviceProps;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.EmulatorUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.RequestClient;
import com.lanrato.riversdk.integrity.IntegrityTokenRequester;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeviceInfoReporter {
    private static final String TAG = "DeviceInformation";
    /**
     * Volatile so the unlocked first check in getInstance sees either null or a fully constructed
     * instance.
     */
    private static volatile DeviceInfoReporter instance = null;

    private static final String INTEGRITY_EVENT = "integrity";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, the minimum gap between the last saved report time and
     * a new report.
     */
    private static final long REPORT_INTERVAL_MS = 12 * 60 * 60 * 1000;
    /**
     * The same storage name and key are used by getLastReportTime and saveReportTime, so both must
     * stay in step.
     */
    private static String PREFS_NAME = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";

    /**
     * True from the moment reportIfDue claims a run until the request callback fires, the wait is
     * interrupted or the worker throws. While it is true, further reportIfDue calls do nothing.
     */
    private final AtomicBoolean reporting = new AtomicBoolean(false);

    // 设备信息键值
    private String phoneBrand = "";
    private String phoneModel = "";
    private String phoneTablet = "";
    private String cpuName = "";
    private String cpuNum = "";
    private String cpuArchitecture = "";
    private String memory = "";
    private String storage = "";
    private String availableStorage = "";
    private String battery = "";
    private String graphicsCard = "";
    private String openGL = "";
    private String refreshRate = "";
    private String screenSize = "";
    private String ratio = "";
    private String dpi = "";
    private String deviceSensor = "";
    private String webview = "";
    private String gms = "";
    private String systemVersion = "";
    private String userAgent = "";
    private String language = "";
    private String drmId = "";
    private String area = "";
    private String timeZone = "";
    private String operator = "";

    /**
     * Because the instance is a singleton, these fields keep their values between runs. A field
     * that a run does not assign, such as refreshRate with no current activity, is sent with the
     * earlier run's value or "".
     */
    private String att = "";
    private String wifi = "";
    private String isEmulator = "";
    private String debugMode = "";
    private String connectUsb = "";
    private String isRoot = "";
    private String installUniqueId = "";
    private String deviceUniqueId = "";
    private String deviceLegality = "";
    private String versionNum = "";
    private String installSource = "";
    private String packageIntegrity = "";
    private String appOwner = "";
    private String installTime = "";
    private String firebaseInstanceId = "";
    private String sign = "";
    private String gameId = "";
    private String carrier = "";
    private String timeStamp = "";
    private String nonce = "";
    private String integrityToken = "";

    /**
     * Copies every collected field into a flat parameter map and sends it to reportUrl. The
     * outcome is handled only in the callback, which clears the reporting flag and records the
     * report time.
     */
    private void reportDeviceInfo(final Context context, final String reportUrl) {
        LogHelper.d(TAG, "reportDeviceInfo context=" + context + " url=" + reportUrl);
        // The map gets 47 entries: the 44 DeviceInfoKeys constants plus gameId, timeStamp and
        // sign. Capacity 64 at the default 0.75 load factor allows 48 entries before a resize, so
        // it never grows.
        Map<String, Object> params = new HashMap<>(64);
        params.put(DeviceInfoKeys.PHONE_BRAND_KEY, phoneBrand);
        params.put(DeviceInfoKeys.PHONE_MODEL_KEY, phoneModel);
        params.put(DeviceInfoKeys.PHONE_TABLET_KEY, phoneTablet);
        params.put(DeviceInfoKeys.CPU_NAME_KEY, cpuName);
        params.put(DeviceInfoKeys.CPU_NUM_KEY, cpuNum);
        params.put(DeviceInfoKeys.CPU_ARCHITECTURE_KEY, cpuArchitecture);
        params.put(DeviceInfoKeys.MEMORY_KEY, memory);
        params.put(DeviceInfoKeys.STORAGE_KEY, storage);
        params.put(DeviceInfoKeys.AVAILABLE_STORAGE_KEY, availableStorage);
        params.put(DeviceInfoKeys.BATTERY_KEY, battery);
        params.put(DeviceInfoKeys.GRAPHICS_CARD_KEY, graphicsCard);
        params.put(DeviceInfoKeys.OPEN_GL_KEY, openGL);
        params.put(DeviceInfoKeys.REFRESH_RATE_KEY, refreshRate);
        params.put(DeviceInfoKeys.SCREEN_SIZE_KEY, screenSize);
        params.put(DeviceInfoKeys.RATIO_KEY, ratio);
        params.put(DeviceInfoKeys.DPI_KEY, dpi);
        params.put(DeviceInfoKeys.DEVICE_SENSOR_KEY, deviceSensor);
        params.put(DeviceInfoKeys.WEBVIEW_KEY, webview);
        params.put(DeviceInfoKeys.GMS_KEY, gms);
        params.put(DeviceInfoKeys.SYSTEM_VERSION_KEY, systemVersion);
        params.put(DeviceInfoKeys.USER_AGENT_KEY, userAgent);
        params.put(DeviceInfoKeys.LANGUAGE_KEY, language);
        params.put(DeviceInfoKeys.DRM_ID_KEY, drmId);
        params.put(DeviceInfoKeys.AREA_KEY, area);
        params.put(DeviceInfoKeys.TIME_ZONE_KEY, timeZone);
        params.put(DeviceInfoKeys.OPERATOR_KEY, operator);

        params.put(DeviceInfoKeys.ATT_KEY, att);
        params.put(DeviceInfoKeys.WIFI_KEY, wifi);
        params.put(DeviceInfoKeys.IS_EMULATOR_KEY, isEmulator);
        params.put(DeviceInfoKeys.DEBUG_MODE_KEY, debugMode);
        params.put(DeviceInfoKeys.CONNECT_USB_KEY, connectUsb);
        params.put(DeviceInfoKeys.IS_ROOT_KEY, isRoot);
        params.put(DeviceInfoKeys.INSTALL_UNIQUE_ID_KEY, installUniqueId);
        params.put(DeviceInfoKeys.DEVICE_UNIQUE_ID_KEY, deviceUniqueId);
        params.put(DeviceInfoKeys.DEVICE_LEGALITY_KEY, deviceLegality);
        params.put(DeviceInfoKeys.VERSION_NUM_KEY, versionNum);
        params.put(DeviceInfoKeys.INSTALL_SOURCE_KEY, installSource);
        params.put(DeviceInfoKeys.INSTALL_TIME_KEY, installTime);
        params.put(DeviceInfoKeys.FIREBASE_INSTANCE_ID_KEY, firebaseInstanceId);
        // These three use literal keys rather than DeviceInfoKeys constants.
        params.put("gameId", gameId);
        params.put(DeviceInfoKeys.NONCE_KEY, nonce);
        params.put(DeviceInfoKeys.INTEGRITY_TOKEN_KEY, integrityToken);
        params.put(DeviceInfoKeys.CARRIER_KEY, carrier);
        params.put(DeviceInfoKeys.PACKAGE_INTEGRITY_KEY, packageIntegrity);
        params.put(DeviceInfoKeys.APP_OWNER_KEY, appOwner);
        params.put("timeStamp", timeStamp);
        params.put("sign", sign);

        ResultCallback4 requestCallback4 = new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "device information report error :" + msg);
                // The saved time is left unchanged on error, so the next reportIfDue call still
                // finds a report due and can retry at once.
                reporting.set(false);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "device information report callbackSuccess result:" + StringUtils.a(jsonObject));
                // The flag is cleared before the reply is inspected, so a new run can start
                // whatever the reply says.
                reporting.set(false);
                // The report time is saved for any non-null reply, including a result other than
                // 1, so a rejected report also waits 12 hours. A null reply saves nothing and
                // stays due.
                if (jsonObject != null) {
                    int ret = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Only result 1 forwards the reply's "data" object; a missing "result" reads
                    // as 0 and counts as failure.
                    if (ret == 1) {
                        LogHelper.i(TAG, "device information report Success!");
                        trackReportResult(jsonObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "device information report fail msg = " + msg);
                    }
                    // 保存上报时间
                    saveReportTime(context);
                }
            }
        };

        // This call returns before the result is known; all handling and clearing of reporting
        // happens in requestCallback4.
        RequestClient.a().a(context, reportUrl, RequestEntity.obtain(params), 3, requestCallback4);
    }

    /**
     * Runs on the TaskExecutor thread started by reportIfDue. It fills the fields in order, builds
     * sign and nonce, then blocks on two asynchronous fetches before sending. The interrupted wait
     * clears the reporting flag here; the other exits clear it in the request callback or in
     * reportIfDue's catch.
     */
    private void collectDeviceInfo(final Context context, final String reportUrl) {
        // 获取手机品牌
        phoneBrand = DeviceProps.e();
        // 获取手机型号
        phoneModel = SDKInformation.n().h();
        // 判断是否为平板
        phoneTablet = DeviceProps.r(context);
        // 获取 CPU 名称
        cpuName = ConfigUpdater.e();
        // 获取 CPU 核心数
        cpuNum = String.valueOf(ConfigUpdater.c());
        // 获取 CPU 架构
        cpuArchitecture = ConfigUpdater.b();
        // 获取内存信息
        memory = DeviceProps.l(context);
        // 获取存储信息
        storage = FileUtils.a(FileUtils.b());
        // 获取可用存储信息
        availableStorage = FileUtils.a(FileUtils.a());
        // 获取电池电量
        battery = SDKInformation.n().c();
        // 获取 OpenGL 版本
        openGL = String.valueOf(DeviceProps.h(context));
        // 获取屏幕刷新率
        if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
            // The rate is read only when a current activity exists; otherwise refreshRate keeps
            // its previous value. The int cast drops the fraction, so a rate of 59.94 is sent as
            // "59".
            refreshRate = String.valueOf((int) DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
        }
        // 获取屏幕尺寸
        screenSize = DisPlayUtil.getScreenPhysicSize(context);
        // 获取屏幕比例
        ratio = SDKInformation.n().w();
        // 获取屏幕 DPI
        dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        // 获取设备传感器信息
        List<?> sensors = DeviceProps.k(context);
        // Only the first sensor's name is sent; an empty list gives "". The cast is needed because
        // the list is untyped.
        deviceSensor = sensors.isEmpty() ? "" : ((Sensor) sensors.get(0)).getName();
        // 获取 WebView 信息
        webview = DeviceProps.n(context);
        // 获取 Google Mobile Services (GMS)
        gms = DeviceProps.f(context);
        // 获取系统版本
        systemVersion = SDKInformation.n().s();
        // 获取用户代理
        userAgent = DeviceProps.m(context);
        // 获取语言设置
        language = SDKInformation.n().o();
        // 获取 DRM ID
        drmId = DeviceProps.i();
        // 获取地区信息
        area = SDKInformation.n().e();
        // 获取时区信息
        timeZone = DeviceProps.o();
        // 获取运营商信息
        operator = DeviceProps.i(context);

        // 获取ATT状态
        att = String.valueOf(ActivityUtils.d(context.getApplicationContext()));
        // 获取WiFi状态
        wifi = AppInfoUtils.c(context);
        // 获取是否为模拟器
        isEmulator = String.valueOf(EmulatorUtils.c(context));
        // 获取调试模式状态
        debugMode = String.valueOf(DeviceProps.p(context));
        // 获取USB连接状态
        connectUsb = String.valueOf(DeviceProps.s(context));
        // 获取是否为Root设备
        isRoot = String.valueOf(DeviceFlags.f());
        // 获取安装唯一标识
        installUniqueId = String.valueOf(SDKInformation.n().f());
        // 获取设备唯一标识
        deviceUniqueId = SDKInformation.n().B();
        // 获取游戏版本号
        versionNum = SDKInformation.n().u();
        // 获取安装来源
        installSource = ActivityFilter.a(context);
        // 获取安装时间
        installTime = SDKInformation.n().m();
        // 获取游戏ID
        gameId = SDKInformation.n().x().getStringData("PRODUCTID");
        // 获取时间戳
        timeStamp = ActivityUtils.c();
        // 签名
        sign = gameId + SDKInformation.n().k() + timeStamp;
        // The signature input is gameId, then SDKInformation.n().k(), then timeStamp, concatenated
        // with no separator before being passed to EncryptUtils.a.
        sign = EncryptUtils.a(sign);
        // Must run before fetchIntegrityToken, which reads the nonce field when it starts the
        // request.
        nonce = getEncryptedNonce();

        // One count for each of the two fetches below; each callback path counts down once.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        fetchFirebaseInstanceId(context, countDownLatch);
        fetchIntegrityToken(context, countDownLatch);
        try {
            // The boolean that await returns is ignored, so after 15 seconds the report is sent
            // anyway. A fetch that has not answered leaves its field at "" on the first run, or at
            // an earlier run's value.
            countDownLatch.await(15, TimeUnit.SECONDS);
            reportDeviceInfo(context, reportUrl);
        } catch (InterruptedException e) {
            // An interrupted wait sends nothing and saves no time, so the report stays due and the
            // flag is freed for a retry.
            reporting.set(false);
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * check stops two threads from each creating one.
     */
    public static DeviceInfoReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoReporter.class) {
                if (instance == null) {
                    instance = new DeviceInfoReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The due check runs on the caller's thread. Because the time is saved only after the server
     * replies, calls made in between still find a report due, and are skipped while one is in
     * progress.
     */
    public void reportIfDue(final Context context, final String url) {
        // The due check runs first, so the flag is only claimed when a report is actually due.
        // compareAndSet lets exactly one caller win while a run is in progress.
        if (isReportDue(context) && reporting.compareAndSet(false, true)) {
            TaskExecutor.a().d(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is cleared before rethrowing a runtime exception; otherwise it
                        // would stay true and block every later report.
                        collectDeviceInfo(context, url);
                    } catch (RuntimeException e) {
                        reporting.set(false);
                        throw e;
                    }
                }
            });
        }
    }

    /**
     * Copies four fields from the server's data object into an event map. A missing key becomes ""
     * through optString, and a null object sends no event.
     */
    private void trackReportResult(JSONObject result) {
        if (result == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("logId", result.optString("logId"));
        map.put("deviceLegality", result.optString("deviceLegality"));
        map.put("packageIntegrity", result.optString("packageIntegrity"));
        map.put("appOwner", result.optString("appOwner"));
        trackIntegrityEvent(map);
    }

    /**
     * When nothing has been saved yet, 0 is returned, so isReportDue's difference is the whole
     * current epoch time and the first call is always due.
     */
    private long getLastReportTime(Context context) {
        return SpUtils.a(context, PREFS_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }

    /**
     * Both outcomes write firebaseInstanceId and count the latch down once, so the wait in
     * collectDeviceInfo is not held for the full 15 seconds when Firebase answers.
     */
    private void fetchFirebaseInstanceId(Context context, final CountDownLatch latch) {
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseResultCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // On failure the literal "unknown" is sent instead of an ID.
                firebaseInstanceId = "unknown";
                latch.countDown();
            }

            @Override
            public void onSuccess(String id) {
                LogHelper.i(TAG, "getFirebaseInstanceId id:" + id);
                firebaseInstanceId = id;
                latch.countDown();
            }
        });
    }

    /**
     * Public and static, so other code can send integrity events without the instance. A null map
     * is ignored.
     */
    public static void trackIntegrityEvent(Map<String, Object> retValue) {
        if (retValue != null) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", INTEGRITY_EVENT, retValue);
        }
    }

    /**
     * A nonce is derived only when StringUtils.b reports true for the current value. Otherwise the
     * value kept from an earlier run of this singleton is reused, so the same nonce can be sent
     * more than once.
     */
    private String getEncryptedNonce() {
        if (StringUtils.b(nonce)) {
            nonce = Base64Decoder.c(EncryptUtils.a(SDKInformation.n().f()).getBytes());
        }
        return nonce;
    }

    private void fetchIntegrityToken(Context context, final CountDownLatch latch) {
        // The nonce field is passed at call time, which is why collectDeviceInfo sets it just
        // before this runs.
        IntegrityTokenRequester.a(context, nonce, new FirebaseResultCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // On failure, the error message itself is stored and sent as integrityToken.
                integrityToken = msg;
                latch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(TAG, "getIntegrityToken token:" + token);
                integrityToken = token;
                latch.countDown();
            }
        });
    }

    private boolean isReportDue(final Context context) {
        long lastReportTime = getLastReportTime(context);
        // For example, with a last report saved at T, a check at T + 43,199,999 ms is not due,
        // while one at T + 43,200,000 ms is due.
        return System.currentTimeMillis() - lastReportTime >= REPORT_INTERVAL_MS;
    }

    /**
     * Called only from the success callback for a non-null reply; this stored time alone drives
     * the 12-hour window.
     */
    private void saveReportTime(final Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        SpUtils.b(context, PREFS_NAME, "LAST_TIME_REPORT_DEVICE_INFORMATION", currentTimeMillis);
    }
}

/*
 * Holds one process-wide snapshot of device, app and SDK facts plus the SDK config, reached
 * through getInstance. Loading happens in stages. The static block fills the shared config map
 * when the class loads. initialize, usually reached through initializeIfNeeded, collects device
 * and app fields from a Context. The ad id is then resolved on a TaskExecutor thread. configMap,
 * sdkBundle, appContext and configClassPath are static and shared by every instance. Several
 * getters refill an empty field from AppsCache, or re-read it through appContext on each call.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityFilter;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.ad.CustomUserId;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceFlags;
import com.lanrato.riversdk.common.utils.DeviceProps;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.EmulatorUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SdkBundleFactory;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.login3.AppsCache;

/**
 * 集中化的管理SDK全局的配置数据，这里边放入全局都需要调用的配置数据，方便统一进行初始化
 * 包含App所在的环境，配置文件，一些常用的全局共享变量
 */

public class SDKInformation {

    /**
     * The tag string. Log filters must use this value.
     */
    public final static String TAG = "SDKInformation";
    //1. 静态类单例模式
    //2. 线程安全
    public static volatile SDKInformation instance = new SDKInformation();
    /**
     * Set once per initialize from DeviceFlags and read by isEmulator.
     */
    private boolean emulator;

    private SDKInformation(){
        //默认构造器
    }

    /**
     * instance is created when the class loads, so the locked branch runs only if something has
     * set the public instance field to null.
     */
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Always an application context: initialize and setAppContext both unwrap the argument, and
     * getAppContext fills it from the current activity when it is null.
     */
    private static Context appContext = null;             //应用上下文参数，后续使用时需要注意，非必要时不要使用，需要结合生命周期使用
    /**
     * This map is filled by the static block through ConfigUpdater, topped up by
     * initializeIfNeeded, and reloaded by getConfigMap whenever it is empty.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);          //包含runtime配置和config配置
    /**
     * Filled from SdkBundleFactory under lock, both in initialize and lazily in getSdkBundle.
     */
    private static final DataBundle sdkBundle = new DataBundle();              //手动管理消息的刷新优化数据读取
    // 配置类的全路径类名
    private static String configClassPath = "";
    /**
     * Guards only the filling of sdkBundle, so two threads do not both build it.
     */
    private static final Object lock = new Object();

    static {
        //使用静态块的方式进行数据加载
        ConfigUpdater.loadSdkConfig(configMap);
    }

    /**
     * Becomes true only after every step of initialize succeeds. If a step throws, it stays false
     * and initializeIfNeeded runs initialize again on its next call.
     */
    private boolean initialized = false;
    /**
     * Stores advertisingId and adId so that they survive restarts.
     */
    private final AppsCache sdkStore = new AppsCache();     //SDK读写自身数据的管理类
    private String advertisingId = "";
    private String deviceId = "";
    private String packageName = "";
    private String networkType = "";
    private String appVersion = "";
    private String deviceModel = "";
    private String countryCode = "";
    private String languageTag = "";
    private String language = "";
    /**
     * These three are volatile because the background task in fetchAdIdInBackground writes them
     * while other threads read them.
     */
    private volatile String enabledFlag = "";
    private volatile String adIdSecondary = "";
    private volatile String adId = "";
    private String deviceBrand = "";
    private String screenResolution = "";
    private String encryptedMacAddress = "";
    private String referrerInfo = "";
    private String ptCode = "";
    private String userAgent = "";
    private String deviceFingerprint = "";
    private String osVersion = "" ;
    private String macAddress = "";
    /**
     * These defaults are what callers see until initialize reads the riversdk_platform_version_*
     * resources.
     */
    private String platformVersionName = "1.0";
    private String platformVersionCode = "1";
    private boolean rooted;

    /**
     * Collects device and app fields in order. The ad id fallback is set first, then the
     * sdkBundle, then the platform version, and finally the background ad-id fetch starts. Nothing
     * here is wrapped in a try.
     */
    public void initialize(Context context, String configClassPath) {
        // context must be non-null. Only its application context is kept, so no activity is held
        // in the static field.
        appContext = context.getApplicationContext();
        // configClassPath is static, so this assignment through this changes it for every caller.
        this.configClassPath = configClassPath;

        deviceId = DeviceProps.getDeviceId();
        deviceBrand = DeviceProps.getDeviceBrand();
        macAddress = DeviceProps.getMacAddress(context);
        // The encrypted form is computed once here. Later changes to macAddress do not update it.
        encryptedMacAddress = EncryptUtils.encrypt(macAddress);
        packageName = DeviceProps.getPackageName(context);
        appVersion = AppInfoUtils.getAppVersion(context);
        networkType = NetworkUtils.getNetworkType(context);
        osVersion = DeviceProps.getOsVersion();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        deviceModel = DeviceProps.getDeviceModel(context);
        languageTag = DeviceProps.getLanguageTag();
        language = DeviceProps.getLanguage();
        countryCode = DeviceProps.getCountryCode();

        // Ensures advertisingId is non-empty before anything else reads it. It loads the stored
        // custom user id, or generates and persists a new one.
        fetchAdIdIfAbsent(context);

        userAgent = ActivityFilter.getUserAgent(context);
        // The bundle is rebuilt on every initialize, under the same lock that getSdkBundle uses.
        synchronized (lock) {
            sdkBundle.putBundle(SdkBundleFactory.createBundle(context));
        }
        deviceFingerprint = ActivityFilter.getDeviceFingerprint(context);
        // The value is copied from configMap at this moment, so getPtCode does not see later
        // changes to the PTCODE entry.
        ptCode = configMap.getStringData("PTCODE");
        // An exception from either resource lookup ends initialize here, leaving initialized false
        // and the background ad-id fetch not started.
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        emulator = DeviceFlags.isEmulator();
        rooted = EmulatorUtils.isRooted(context);

        // This returns immediately. adId, adIdSecondary and enabledFlag change later on the
        // executor thread.
        fetchAdIdInBackground(context);
        referrerInfo = ActivityFilter.getReferrerInfo(context);

        initialized = true;
    }

    /** The name of the game's config class, as initialize was given it. */
    public String getConfigClassPath() {
        return configClassPath;
    }

    public String getPtCode() {
        return ptCode;
    }
    public String getDeviceModel() {
        // The model is re-read on every call once appContext is set. Without appContext, this
        // returns the value saved by initialize.
        if (appContext != null) deviceModel = DeviceProps.getDeviceModel(appContext);
        return deviceModel;
    }
    public Context getAppContext() {
        // This can still return null when neither initialize nor setAppContext has run and no
        // activity is current.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null)
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        return appContext;
    }

    public void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 获取当前设备的广告ID
     *
     * @return 广告标识符
     */
    public String getAdvertisingId() {
        // Loads the stored custom user id only while the field is empty. If nothing is stored, the
        // result stays empty.
        if (StringUtils.isEmpty(advertisingId)) {
            advertisingId = sdkStore.getCustomUserId(getAppContext());
        }
        return advertisingId;
    }

    public String getEncryptedMacAddress() {
        return encryptedMacAddress;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAdIdSecondary() {
        return adIdSecondary;
    }

    /**
     * Synchronized with setAdId, so the lazy load from storage cannot interleave with a write.
     */
    public synchronized String getAdId() {
        if (StringUtils.isEmpty(adId)) {
            adId = sdkStore.getGpid(getAppContext());
        }
        return adId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取广告渠道信息
     *
     * @return 广告渠道信息
     */
    public String getReferrerInfo() {
        return referrerInfo;
    }

    /**
     * 获取当前系统设备使用的语言代码
     *
     * @return 语言代码
     */
    public String getLanguageTag() {
        return languageTag;
    }

    public String getNetworkType() {
        return networkType;
    }

    public DataBundle getSdkBundle() {
        // Double-checked on size, so the bundle is built only once even when several threads find
        // it empty. If the bundle stays empty after a build, a later call tries again.
        if (sdkBundle.size() == 0) {
            synchronized (lock) {
                if (sdkBundle.size() == 0) {
                    sdkBundle.putBundle(SdkBundleFactory.createBundle(getAppContext()));
                }
            }
        }
        return sdkBundle;
    }

    /**
     * 获取当前App的版本号信息
     *
     * @return
     */
    public String getAppVersion() {
        // Re-read from appContext on every call when it is set, so an app update is seen without
        // calling initialize again.
        if (appContext != null) appVersion = AppInfoUtils.getAppVersion(appContext);
        return appVersion;
    }

    /**
     * 获取国家代码
     *
     * @return
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Same as getCountryCode.
     */
    public String getCountry() {
        return getCountryCode();
    }

    /**
     * Same as getAppVersion, including the re-read.
     */
    public String getPackageVersion() {
        return getAppVersion();
    }

    /**
     * Same as getDeviceModel, including the re-read.
     */
    public String getPhoneModel() {
        return getDeviceModel();
    }

    public String getTimeZone() {
        // Read on every call from the JVM default, so a change of the device time zone shows up,
        // e.g. "Asia/Tokyo".
        return java.util.TimeZone.getDefault().getID();
    }

    public DataMap getConfigMap() {
        // Reloads from resources whenever the map is empty. loadSdkConfig is synchronized, so
        // concurrent reloads run one at a time.
        if (configMap.size() == 0)
            ConfigUpdater.loadSdkConfig(configMap);
        return configMap;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * After this, the next initializeIfNeeded call runs initialize and reloads the config again.
     */
    public void resetInitialized() {
        this.initialized = false;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isRooted() {
        return rooted;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setEnabledFlag(String enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    /**
     * Written both to memory and to sdkStore, which getAdvertisingId reads when the field is
     * empty.
     */
    public void setAdvertisingId(Context context, String advertisingId) {
        this.advertisingId = advertisingId;
        sdkStore.setCustomUserId(context, advertisingId);
    }

    /**
     * Kept in memory only, and context is not used, so the value is lost on restart.
     */
    public void setAdIdSecondary(Context context, String adIdSecondary) {
        this.adIdSecondary = adIdSecondary;
    }

    /**
     * Persisted through sdkStore, so getAdId can reload it after a restart.
     */
    public synchronized void setAdId(Context context, String adId) {
        this.adId = adId;
        sdkStore.setGpid(context, adId);
    }

    /**
     * 获取当前设备使用的语言
     *
     * @return
     */
    public String getLanguage() {
        return language;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public PlatformInfo.Platform getPlatform() {
        // Reads through getInstance rather than this. Only the exact strings "oneStore", "huawei",
        // "dmm" and "samsung" map to other platforms. Any other value, including an absent one,
        // gives GOOGLEPLAY; for example "OneStore" with a capital O yields GOOGLEPLAY.
        String store = SDKInformation.getInstance().getSdkBundle().getStringData("RiverSDK.PublishPlatform");
        LogHelper.i(TAG, "getPlatform store=" + store);
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(store)) {
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(store)) {
            platform = PlatformInfo.Platform.HUAWEI;
        } else if ("dmm".equals(store)) {
            platform = PlatformInfo.Platform.DMM;
        } else if ("samsung".equals(store)) {
            platform = PlatformInfo.Platform.SAMSUNG;
        }
        return platform;
    }

    /**
     * 获取屏幕分辨率
     * @return
     */
    public String getScreenResolution() {
        return screenResolution;
    }

    /**
     * 解析当前运行环境获取AdId
     *
     * @param context
     * @return
     */
    public String resolveAdId(Context context) {
        // On Huawei, this tries the Huawei id, then the generic ad id, then the SDK's own custom
        // user id, which is generated if absent. Every other platform returns
        // ActivityUtils.getAdId directly, which may be empty.
        PlatformInfo.Platform platform = getPlatform();
        String adIdValue;
        switch (platform) {
            case HUAWEI:
                adIdValue = ActivityUtils.getHuaweiAdId(context);
                if (StringUtils.isNotEmpty(adIdValue)) {
                    return adIdValue;
                }
                adIdValue = ActivityUtils.getAdId(context);
                if (StringUtils.isNotEmpty(adIdValue)) {
                    return adIdValue;
                }
                fetchAdIdIfAbsent(context);
                adIdValue = getAdvertisingId();
                break;
            default:
                adIdValue = ActivityUtils.getAdId(context);
                break;
        }
        return adIdValue;
    }

    /**
     * 后台异步拉取当前环境的AD ID
     *
     * @param context
     */
    private void fetchAdIdInBackground(final Context context) {
        // A stored id is used at once. The task then resolves a fresh id, but writes it to adId
        // only when nothing was stored, while adIdSecondary always gets the fresh value. For
        // example, with "g1" stored and "g2" resolved, getAdId returns "g1" and getAdIdSecondary
        // returns "g2".
        final String cachedAdId = sdkStore.getGpid(context);
        if (StringUtils.isNotEmpty(cachedAdId)) {
            adId = cachedAdId;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String adIdValue = resolveAdId(context);
                if (StringUtils.isEmpty(cachedAdId)) setAdId(context, adIdValue);
                setAdIdSecondary(context, adIdValue);
                String enabledFlag = getLimitAdTrackingFlag(context);
                setEnabledFlag(enabledFlag);
            }
        });
    }

    /**
     * getAdvertisingId first loads any stored custom user id. Only when that is empty is a new
     * CustomUserId generated and persisted.
     */
    private void fetchAdIdIfAbsent(Context context) {
        String adId = getAdvertisingId();
        if (StringUtils.isEmpty(adId)) {
            adId = new CustomUserId(context).getUserId().toString();
            setAdvertisingId(context, adId);
        } else {
            advertisingId = adId;
        }
    }

    /**
     * 根据当前设备配置, 返回是否支持广告追踪
     * @param context
     * @return 1:不支持广告追踪，0:支持广告追踪
     */
    public String getLimitAdTrackingFlag(Context context) {
        // 判断追踪信息开关是否开启
        boolean isLimitAdTrackingEnabled = ActivityUtils.isLimitAdTrackingEnabled(context);
        // 开关打开, 传日志上报服务器1, 关闭传0
        return isLimitAdTrackingEnabled ? "1" : "0";
    }

    /**
     * 使用此惰性初始化基础环境的数据，简化SDK的使用，用于处理通过注册ActivityLifecycleCallbacks
     * 得到的Activity在特定时期依赖的数据还没有初始化
     * @param context
     * @param configClassPath
     */
    public void initializeIfNeeded(Context context, String configClassPath) {
        if (!this.initialized) {
            this.initialize(context, configClassPath);
            // Runs after initialize, so each non-empty resource value is written into configMap
            // again on top of the values loaded in the static block.
            ConfigUpdater.loadSdkConfig(configMap);
        }
    }
}

/*
 * Names of the settings the SDK reads about itself, as String constants. ConfigUpdater passes this
 * class's name to ConfigReflector.getConstants. Each returned value is then used both as a
 * string-resource name and as the key stored in the config map. A setting loads only when a string
 * resource with that exact name exists and is non-empty.
 */
package com.lanrato.riversdk.core.model;

/**
 * <p>
 * Description: SDK里需要读到SDK自身读取的配置参数定义
 */

public final class SDKConfigKey {
    /**
     * 登录关闭
     */
    public static final String LoginClose = "RiverSDK.LoginClose";
    /**
     * 调试模式
     */
    public static final String debugMode = "RiverSDK.DebugMode";
    /**
     * 日志打印模式
     */
    public static final String logMode = "RiverSDK.LogMode";
    /**
     * 是否显示调试浮窗
     */
    public static final String showFloatView = "RiverSDK.ShowFloatView";
    /**
     * SDK的发布渠道
     */
    public static final String publishPlatform = "RiverSDK.PublishPlatform";

    public static final String version = "RiverSDK.Version";

    public static final String hideSdkLogo = "RiverSDK.HideSDKLogo";
    /**
     * 表示当前内购使用的SDK是否是沙盒SDK
     */
    public static final String sandboxPurchase = "RiverSDK.Sandbox.Purchase";
    public static final String isLandscape = "RiverSDK.IsLandscape";

    /**
     * This is separate from publishPlatform. SDKInformation.getPlatform reads the literal
     * "RiverSDK.PublishPlatform", so changing that constant's value would not change what
     * getPlatform reads.
     */
    public static final String store = "RiverSDK.Store";
    public static final String deepLink = "RiverSDK.DeepLink";
    public static final String sld = "RiverSDK.SLD";
    public static final String tld = "RiverSDK.TLD";

    public static final String closeUpdate = "RiverSDK.CloseUpdate";

    public static final String preRegisterId = "RiverSDK.PreRegisterId";

    public static final String pid = "RiverSDK.Pid";

    /**
     * Unlike the others, this value has no RiverSDK. prefix, so the resource it loads from is
     * named by this whole string.
     */
    public static final String huaweiAppId = "com.huawei.hms.client.appid";

    /**
     * 是否隐藏错误弹窗
     */
    public static final String hideErrorDialog = "RiverSDK.HideErrorDialog";

    /**
     * 弹窗背景透明度
     */
    public final static String welcomeDialogAlpha = "RiverSDK.WelcomeDialogAlpha";

    /**
     * 是否显示登录前视图
     */
    public static final String showPreLoginView = "RiverSDK.ShowPreLoginView";
    /**
     * 显示隐藏虚拟按键
     */
    public static final String hideNavigationBar = "RiverSDK.HideNavigationBar";

    /**
     * 适配刘海屏
     */
    public static final String adaptCutout = "RiverSDK.AdaptCutout";

    /**
     * 登录页是否使用AppCache缓存
     */
    public static final String openLoginCache = "RiverSDK.OpenLoginCache";
    /**
     * 游戏服相关信息是否使用Cache
     */
    public static final String openServerCache = "RiverSDK.OpenServerCache";

    /**
     * 是否隐藏公告弹窗
     */
    public static final String hideNoticeDialog = "RiverSDK.HideNoticeDialog";

    /**
     * 打包配置自定义字段
     */
    public static final String customTag = "RiverSDK.CustomTag";
}

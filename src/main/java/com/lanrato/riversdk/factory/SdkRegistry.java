/*
 * Maps channel keys to fully qualified class names in two DataBundles, filled once by the static
 * initializer, then builds SDK objects by reflection. createApi looks up the Api class,
 * instantiates it and wraps it in ApiWrapper. createApplication returns the created
 * ApplicationProxy unwrapped. Both tables list the same eight keys, so supporting a channel
 * through both factories means adding a line to each register method.
 */
package com.lanrato.riversdk.factory;

import com.lanrato.riversdk.api.ApiWrapper;
import com.lanrato.riversdk.api.ApplicationProxy;
import com.lanrato.riversdk.api.BaseApi;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;

/**
 * <p/>
 * SDK注册中心
 * 所有api必须注册到这里，才可使用。
 */
public class SdkRegistry {

    /**
     * Declared above the static block so they are initialized before it runs; Java runs static
     * initializers in textual order, and moving them below would leave them null when the register
     * methods execute.
     */
    private static final DataBundle apis = new DataBundle();
    private static final DataBundle applications = new DataBundle();

    static {
        // 注册所有接入第三方的Api到这里
        registerApis();
        // 注册所有接入第三方的Application到这里
        registerApplications();
    }

    /**
     * 注册所有接入的第三方的Api类
     */
    private static void registerApis() {
        apis.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        apis.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        apis.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        apis.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        apis.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        apis.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        apis.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        apis.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }

    /**
     * 注册所有接入的第三方实现的ApplicationProxy类
     */
    private static void registerApplications() {
        applications.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        applications.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        applications.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        applications.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        applications.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        applications.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        applications.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        applications.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }

    /**
     * 参数对应第三方名称
     *
     * @return 包装后的Api
     */
    public static BaseApi createApi(String channel) {
        // For example, createApi("kr37") resolves to com.lanrato.riversdk.kr37.KoreaSDKApi,
        // instantiates it and returns it inside an ApiWrapper.
        String className = apis.getStringData(channel);
        Object obj = ReflectUtils.createInstance(className);
        // A null from reflective creation becomes a RuntimeException carrying both the class name
        // and the channel; a class that is not a BaseApi fails at the cast below with
        // ClassCastException instead.
        if (obj == null) {
            throw new RuntimeException(className + " RiverSDK:Create " + channel + " RiverSDKBaseApi Object Failed");
        }
        BaseApi api = (BaseApi) obj;
        //返回处理后的api
        return new ApiWrapper(api);
    }

    /**
     * 参数对应第三方名称
     *
     * @return Application实例
     */
    public static ApplicationProxy createApplication(String channel) {
        String className = applications.getStringData(channel);
        Object obj = ReflectUtils.createInstance(className);
        if (obj == null) {
            throw new RuntimeException(className + " RiverSDK:Create " + channel + " Application " + "Object Failed");
        }
        // No wrapper here, unlike createApi; a class that does not implement ApplicationProxy
        // throws ClassCastException.
        return (ApplicationProxy) obj;
    }
}

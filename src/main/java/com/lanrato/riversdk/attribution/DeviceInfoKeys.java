package com.lanrato.riversdk.attribution;

/**
 * 传递给归因平台的设备数据对应的key名称
 *
 */
public class DeviceInfoKeys {

    /**
     * Android ID
     */
    public static final String ANDROID_ID = "androidId";

    /**
     * Google Play id
     */
    public static final String GP_ID = "gpId";

    /**
     * 发行设备型号，如：SM-N9200 N920F
     */
    public static final String DEVICE_MODEL = "deviceModel";

    /**
     * Apps Flyer generated unique id
     */
    public static final String APPS = "apps";

    /**
     * These strings are the field names the attribution platform receives; the DEVICE_TYPE entry
     * carries the SDK device id.
     */
    public static final String DEVICE_TYPE = "deviceType";

    public static final String BRAND = "brand";
}

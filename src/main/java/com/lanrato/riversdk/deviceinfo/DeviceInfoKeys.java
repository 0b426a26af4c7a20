/*
 * Defines the JSON field names for the device report request, keyed by the property each one
 * carries; reportDeviceInfo uses all 44 of these constants as map keys. Changing a string renames
 * that field in every request sent.
 */
package com.lanrato.riversdk.deviceinfo;

public class DeviceInfoKeys {
    /**
     * Install, identity, integrity and environment flags; collectDeviceInfo fills most of the
     * matching fields, and the last few fields come from the Firebase and integrity token
     * callbacks.
     */
    public static final String CARRIER_KEY = "carrier";
    public static final String ATT_KEY = "att";
    public static final String WIFI_KEY = "wifi";
    public static final String IS_EMULATOR_KEY = "isEmulator";
    public static final String DEBUG_MODE_KEY = "debugMode";
    public static final String CONNECT_USB_KEY = "connectUsb";
    public static final String IS_ROOT_KEY = "isRoot";
    public static final String INSTALL_UNIQUE_ID_KEY = "installUniqueID";
    public static final String DEVICE_UNIQUE_ID_KEY = "deviceUniqueID";
    /**
     * trackReportResult reads "deviceLegality", "packageIntegrity" and "appOwner" from the
     * server's data object as literal strings, so renaming these constants does not change what is
     * read back.
     */
    public static final String DEVICE_LEGALITY_KEY = "deviceLegality";
    public static final String NONCE_KEY = "nonce";
    public static final String INTEGRITY_TOKEN_KEY = "integrityToken";
    public static final String VERSION_NUM_KEY = "versionNum";
    public static final String INSTALL_SOURCE_KEY = "installSource";
    public static final String PACKAGE_INTEGRITY_KEY = "packageIntegrity";
    public static final String APP_OWNER_KEY = "appOwner";
    public static final String INSTALL_TIME_KEY = "installTime";
    public static final String FIREBASE_INSTANCE_ID_KEY = "firebaseInstanceId";
    /**
     * Hardware, display, system and locale properties, sent under these keys in the same request.
     */
    public static final String PHONE_BRAND_KEY = "phoneBrand";
    public static final String PHONE_MODEL_KEY = "phoneModel";
    public static final String PHONE_TABLET_KEY = "phoneTablet";
    public static final String CPU_NAME_KEY = "cpuName";
    public static final String CPU_NUM_KEY = "cpuNum";
    public static final String CPU_ARCHITECTURE_KEY = "cpuArchitecture";
    public static final String MEMORY_KEY = "memory";
    public static final String STORAGE_KEY = "storage";
    public static final String AVAILABLE_STORAGE_KEY = "availableStorage";
    public static final String BATTERY_KEY = "battery";
    public static final String GRAPHICS_CARD_KEY = "graphicsCard";
    public static final String OPEN_GL_KEY = "openGL";
    public static final String REFRESH_RATE_KEY = "refreshRate";
    public static final String SCREEN_SIZE_KEY = "screenSize";
    public static final String RATIO_KEY = "ratio";
    public static final String DPI_KEY = "dpi";
    public static final String WEBVIEW_KEY = "webview";
    public static final String GMS_KEY = "gms";
    public static final String SYSTEM_VERSION_KEY = "systemVersion";
    public static final String DEVICE_SENSOR_KEY = "deviceSensor";
    public static final String DRM_ID_KEY = "drmID";
    public static final String USER_AGENT_KEY = "userAgent";
    public static final String LANGUAGE_KEY = "language";
    public static final String AREA_KEY = "area";
    public static final String TIME_ZONE_KEY = "timeZone";
    public static final String OPERATOR_KEY = "operator";
}

/*
 * Gathers a snapshot of device properties and sends it through RiverDataMonitor.trackEvent with
 * "custom_sdk_statistics" and "device_info". trackDeviceInfo reads GPU, WebView, screen, storage,
 * CPU, battery and memory values from the common utility classes and stores them in a HashMap
 * under the public key constants. It adds the refresh rate only when a current Activity exists,
 * and the CPU name only when the CPU info has a Hardware entry, before tracking the map. A failure
 * in any step is caught and printed, and then nothing is sent.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.CpuInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceProps;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceInfoReporter {
    public static final String TAG = "DeviceInfoReporter";

    /**
     * Keys of the device_info payload; each value travels under the string shown, so REFRESH_RATE,
     * for instance, arrives as refreshSize.
     */
    public static final String OPEN_GL = "openGL";
    public static final String WEBVIEW_VERSION = "webviewVersion";
    public static final String MANUFACTURER = "manufacturer";
    public static final String DPI = "dpi";
    public static final String AVAILABLE_STORAGE = "availableStorage";
    public static final String TOTAL_STORAGE = "totalStorage";
    public static final String CPU_ABI = "cpuAbi";
    public static final String BATTERY_CAPACITY = "batteryCapacity";
    public static final String RAM_SIZE = "ramSize";
    public static final String REFRESH_RATE = "refreshSize";
    public static final String CPU_CORE = "cpuCore";
    public static final String CPU_NAME = "cpuName";


    public static void trackDeviceInfo(Context context) {
        try {
            int glVersion = DeviceProps.getGlVersion(context);
            String webViewVersion = DeviceProps.getWebViewVersion(context);
            String manufacturer = DeviceProps.getManufacturer();
            int dpi = DisPlayUtil.getScreenDensityDpi();
            // Storage values are sent as the String that FileUtils.formatSize returns, not as raw
            // byte counts.
            String availableStorage = FileUtils.formatSize(FileUtils.getAvailableStorageBytes());
            String totalStorage = FileUtils.formatSize(FileUtils.getTotalStorageBytes());
            String cpuAbi = CpuInfoUtils.getCpuAbi();
            int cpuCore = CpuInfoUtils.getCpuCoreCount();
            double batteryCapacity = DeviceProps.getBatteryCapacity(context);
            String ramSize = DeviceProps.getRamSize(context);
            Map<String, Object> deviceProperty = new HashMap<>();
            deviceProperty.put(OPEN_GL, glVersion);
            deviceProperty.put(WEBVIEW_VERSION, webViewVersion);
            deviceProperty.put(MANUFACTURER, manufacturer);
            deviceProperty.put(DPI, dpi);
            deviceProperty.put(AVAILABLE_STORAGE, availableStorage);
            deviceProperty.put(TOTAL_STORAGE, totalStorage);
            deviceProperty.put(CPU_ABI, cpuAbi);
            deviceProperty.put(CPU_CORE, cpuCore);
            deviceProperty.put(BATTERY_CAPACITY, batteryCapacity);
            deviceProperty.put(RAM_SIZE, ramSize);
            // The refresh rate is read from the current Activity, so without one the key is left
            // out.
            if(RiverSDKApplicationProxy.getCurrentActivity()!=null){
                deviceProperty.put(REFRESH_RATE, DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
            }
            Map<String, String> cpuInfoMap = CpuInfoUtils.getCpuInfo();
            Set<String> cpuKeys = cpuInfoMap.keySet();
            // Only the Hardware entry of the CPU info is used; if it is absent, CPU_NAME is not
            // set.
            for (String key : cpuKeys) {
                if ("Hardware".equals(key)) {
                    String cpuName = cpuInfoMap.get(key);
                    deviceProperty.put(CPU_NAME, cpuName);
                    break;
                }
            }
            // custom_sdk_statistics matches one of the event names that handleConditions in
            // FirebaseConditionEventListener ignores.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "device_info", deviceProperty);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

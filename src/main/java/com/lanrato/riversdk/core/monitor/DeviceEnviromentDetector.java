/*
 * Asks SafetyNet once for an attestation of the device and reports two of its verdict flags as a
 * "safetynet_attestation" statistics event. requestSafetyNetAttestationResult returns early when
 * Play services are unavailable or when DeviceSafetyDao says a request was already made. Otherwise
 * it calls SafetyNetWrapper.attest2. Both the success and failure callbacks mark the request as
 * made. On success, report decodes the result's middle dot-separated segment as Base64 JSON, reads
 * ctsProfileMatch and basicIntegrity, and sends them as "1"/"0" strings.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64Decoder;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.safetynet.SafetyNetWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 检测设备的安全与谷歌市场要求的安全性相符
 */

public class DeviceEnviromentDetector {

    public static final String TAG = "DeviceEnviromentDetector";

    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String BASIC_INTEGRITY = "basicIntegrity";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";

    private static void report(String result) {
        try {
            // startIndex is one past the first dot, or 0 when there is no dot. For "a.b.c",
            // startIndex=2 and endIndex=3, giving payload "b".
            int startIndex = result.indexOf('.') + 1;
            // With no second dot, endIndex is -1 and substring throws. The catch below swallows
            // it, so no event is sent.
            int endIndex = result.indexOf('.', startIndex);
            String payload = result.substring(startIndex, endIndex);
            byte[] decodePayload = Base64Decoder.decode(payload);
            String payloadJson = new String(decodePayload);
            JSONObject jsonPayload = new JSONObject(payloadJson);
            // A missing or non-boolean key reads as false and is reported as "0".
            boolean ctsProfileMatch = jsonPayload.optBoolean(CTS_PROFILE_MATCH, false);
            boolean basicIntegrity = jsonPayload.optBoolean(BASIC_INTEGRITY, false);

            LogHelper.e(TAG, "ctsProfileMatch=" + ctsProfileMatch + ",basicIntegrity=" + basicIntegrity);

            Map<String, Object> options = new HashMap<>();
            // Flags go into the event as the strings "1" and "0", not as booleans.
            String ctsProfileMatchStatus = ctsProfileMatch ? "1" : "0";
            options.put(CTS_PROFILE_MATCH, ctsProfileMatchStatus);
            //安全网络认证是否通过：设备安全情况：没有ROOT，没有被攻击破解等
            String basicIntegrityStatus = basicIntegrity ? "1" : "0";
            options.put(BASIC_INTEGRITY, basicIntegrityStatus);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "safetynet_attestation", options);
        } catch (Exception e) {
            // Any failure here, such as bad Base64, bad JSON or a missing dot, is only printed,
            // and no event is tracked.
            e.printStackTrace();
        }
    }


    /**
     * Fires one attestation and returns at once; results arrive only through the callback. An
     * early return gives no callback at all.
     */
    public static void requestSafetyNetAttestationResult(final Activity activity, String apiKey) {
        //谷歌服务不可用的手机直接跳过
        if (!SafetyNetWrapper.isPlayServicesAvailable(activity)) {
            return;
        }
        // The callbacks use the application context for DAO writes, not the activity.
        final Context context = activity.getApplicationContext();
        final DeviceSafetyDao deviceSafetyDao = new DeviceSafetyDao();
        if (deviceSafetyDao.hasRequestSafetyNet(context)) {
            return;
        }
        SafetyNetWrapper.attest2(activity, apiKey, new SafetyNetWrapper.AttestationCallback() {

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + code + ", msg=" + msg);
                // Marking on failure too means a failed attempt is not retried by later calls.
                deviceSafetyDao.setRequestedSafetyNet(context);
            }

            @Override
            public void onSuccess(String result) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + result);
                report(result);
                // report catches its own exceptions, so the request is marked as made even when
                // the result could not be parsed.
                deviceSafetyDao.setRequestedSafetyNet(context);
            }

        });
    }

}

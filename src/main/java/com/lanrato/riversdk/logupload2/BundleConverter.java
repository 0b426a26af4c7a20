/*
 * Builds request parameters, calls the log-center endpoints that start and resume a chunked log
 * upload, and turns their JSON replies into results the upload handlers act on. createBaseBundle
 * supplies the shared fields (timestamp, game code, game id, channel code, device id) that every
 * request here starts from. postAndParse sends the form synchronously and returns null on any I/O
 * or JSON failure. The parse methods turn that null into failure values: code -1 with a network
 * error message for createUpload, and -1 for getUploadedPartCount. calculatePartCount and
 * DEFAULT_PART_SIZE set how a file is split into numbered parts.
 */
package com.lanrato.riversdk.logupload2;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.config.HostDRManager;
import com.lanrato.riversdk.upload.InitRequestResult;
import com.lanrato.riversdk.upload.UploadConfig;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleConverter {
    private static final String TAG = "LogRequestUtils";
    /**
     * Part size in bytes (262,144), used when the upload config gives no positive slice size.
     */
    public static final int DEFAULT_PART_SIZE = 256 * 1024;

    public static Bundle createBundleWithUploadId(String uploadId) {
        Bundle bundle = BundleConverter.createBaseBundle();
        bundle.putString("uploadId", uploadId);
        return bundle;
    }

    /**
     * Asks the server how far an upload got. Returns -1 when the request or reply fails, 0 when
     * the server lists no parts, and otherwise the last number in its parts string.
     */
    public static int getUploadedPartCount(String uploadId) {
        Bundle bundle = BundleConverter.createBaseBundle();
        bundle.putString("uploadId", uploadId);
        JSONObject resultJson = postAndParse("https://logcenter.example/sdkLog/resumeUpload", RequestEntity.obtain(bundle));
        return parseUploadedPartCount(resultJson);
    }

    /**
     * The host here is resolved through HostDRManager, while the resume and part-upload URLs are
     * fixed strings.
     */
    private static InitRequestResult requestCreateUpload(String uploadId) {
        Bundle bundle = BundleConverter.createBaseBundle();
        bundle.putString("uploadId", uploadId);
        Map<String, String> args = RequestEntity.obtain(bundle);

        String fullUrl = HostDRManager.getInstance().getUrl(7, "sdkInit/createUpload");
        JSONObject resultJson = postAndParse(fullUrl, args);
        return parseCreateUploadResult(resultJson);
    }

    public static InitRequestResult createUpload(String uploadId) {
        return requestCreateUpload(uploadId);
    }

    /**
     * The result starts with code -1 and a network error message, so a null reply comes back as a
     * failure. The do/while(false) block lets each check break out early, keeping whatever fields
     * are set so far.
     */
    public static InitRequestResult parseCreateUploadResult(JSONObject resultJson) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringUtils.jsonToString(resultJson));
        InitRequestResult requestResult = new InitRequestResult();
        requestResult.setMsg("network error!!");
        requestResult.setCode(-1);
        do {
            if (resultJson == null) {
                break;
            }
            int code = resultJson.optInt("code");
            requestResult.setCode(code);
            requestResult.setMsg(resultJson.optString("msg"));
            requestResult.setResult(resultJson.optInt("result"));
            // Any code other than 1 stops before the data object is read, so allowed, token,
            // uploadId and config stay unset.
            if (code != 1) {
                break;
            }
            JSONObject dataJson = resultJson.optJSONObject("data");
            int isAllowed = dataJson.optInt("isAllowed");
            requestResult.setAllowed(isAllowed);
            if (isAllowed == 1) {
                String token = dataJson.optString("token");
                String uploadId = dataJson.optString("uploadId");
                requestResult.setToken(token);
                requestResult.setUploadId(uploadId);
            } else {
                requestResult.setMsg("permission denied!!");
            }

            String configStr = dataJson.optString("config");
            if (!TextUtils.isEmpty(configStr)) {
                UploadConfig uploadConfig = GsonHolder.getGson().fromJson(configStr, UploadConfig.class);
                requestResult.setUploadConfig(uploadConfig);
            } else {
                requestResult.setUploadConfig(new UploadConfig());
            }
        } while (false);

        return requestResult;
    }

    private static int parseUploadedPartCount(JSONObject resultJson) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.jsonToString(resultJson));

        if (resultJson == null || resultJson.optInt("code") != 1) {
            return -1;
        }

        JSONObject dataJson = resultJson.optJSONObject("data");
        String parts = dataJson.optString("parts");
        // An empty parts string means nothing has been stored yet, so it counts as 0 parts.
        return TextUtils.isEmpty(parts) ? 0 : parseLastPartNumber(parts);
    }

    /**
     * Takes the last run of digits in the string and skips any trailing non-digits. For "1,2,3",
     * end stops at 5 and start at 4, giving 3. For "[4,12]", the bracket is skipped and "12" is
     * parsed. A string with no digits gives 0.
     */
    private static int parseLastPartNumber(String parts) {
        int end = parts.length();
        while (end > 0 && !Character.isDigit(parts.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && Character.isDigit(parts.charAt(start - 1))) {
            start--;
        }
        return start == end ? 0 : Integer.parseInt(parts.substring(start, end));
    }

    /**
     * Calculates upload log's part count by partSize
     */
    public static int calculatePartCount(long fileSize, long partSize) {
        // Anything up to one part, including an empty file, counts as a single part.
        if (fileSize <= partSize) return 1;
        // Rounds up: 614,400 bytes in 262,144-byte parts gives 2 full parts plus a 90,112-byte
        // remainder, so 3 parts.
        long residual = fileSize % partSize;
        long count = fileSize / partSize;
        return (int) (residual != 0 ? count + 1 : count);
    }

    /**
     * Create a basic bundle
     */
    public static Bundle createBaseBundle() {
        // Every request starts from these fields, and callers add their own keys, such as uploadId
        // and token, on top.
        String timeStr = ActivityUtils.getTimeStamp();
        String riverGameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String riverGameChannel = SDKInformation.getInstance().getConfigMap().getStringData("PTCODE");
        String riverGameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        // If no advertising id is cached, it is resolved from the application context when one
        // exists; otherwise the cached value is sent as it is.
        String deviceId = SDKInformation.getInstance().getAdId();
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = SDKInformation.getInstance().resolveAdId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStr);
        bundle.putString("gameCode", riverGameCode);
        bundle.putString("gameId", riverGameId);
        bundle.putString("ptCode", riverGameChannel);
        bundle.putString("deviceId", deviceId);
        return bundle;
    }

    /**
     * Blocks until the POST completes. Returns null on an I/O failure or on a body that is not a
     * JSON object, and the parse methods treat null as failure.
     */
    private static JSONObject postAndParse(String url, Map<String, String> args) {
        try {
            NetResponse response = DoRequestUtil.getInstance().postSync(url, args);
            return new JSONObject(response.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

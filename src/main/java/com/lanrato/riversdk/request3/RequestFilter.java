/*
 * Static, process-wide configuration that decides which requests are encrypted, which parameter
 * keys are left out of signatures and payloads, what key material is used, and which callback
 * processor a path gets. The sets are filled through the add methods and read by the encryption
 * services on each request.
 */
package com.lanrato.riversdk.request3;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.processor.CallbackProcessor;
import com.lanrato.riversdk.processor.CallbackProcessorRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestFilter implements CallbackProcessorRegistry.ProcessorHook{
    public static final String POST_METHOD = "POST";

    private static final Set<String> includeUrls = new HashSet<>();
    private static final Set<String> excludeUrls = new HashSet<>();

    private static final Set<String> ignoredParams = new HashSet<>();

    private static final Map<String, String> processorMap = new HashMap<>();

    private static String aesKey;

    static {
        processorMap.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }

    public static void addIgnoredParam(String paramsKey) {
        if (StringUtils.isValid(paramsKey)) {
            ignoredParams.add(paramsKey);
        }
    }

    public static void addExcludedUrl(String url) {
        if (StringUtils.isValid(url)) {
            excludeUrls.add(url);
        }
    }

    public static void addIncludedUrl(String url) {
        if (StringUtils.isValid(url)) {
            includeUrls.add(url);
        }
    }

    public static boolean isIgnoredParam(String paramsKey) {
        return TextUtils.isEmpty(paramsKey)
                || ignoredParams.contains(paramsKey);
    }

    public static String getSecretKey() {
        return SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
    }

    /**
     * Derives the key once from the first 16 characters of the configured secret and caches it. A
     * secret shorter than 16 characters makes substring throw, and later changes to the secret are
     * not picked up.
     */
    public static String getAesKey() {
        if (TextUtils.isEmpty(aesKey)) {
            String secretKey = getSecretKey();
            aesKey = secretKey.substring(0, 16);
        }
        return aesKey;
    }

    /**
     * Exclusion wins over inclusion, and a URL in neither set is not encrypted; for example, a
     * "post" request to a URL in both sets returns false.
     */
    public static boolean isEncryptRequest(String url, String method) {
        if (!POST_METHOD.equalsIgnoreCase(method)) {
            //只对post请求加密
            return false;
        }

        if (excludeUrls.contains(url)) {
            //被配置成不加密的请求
            return false;
        }

        // 只有配置成加密的url才加密
        return includeUrls.contains(url);
    }

    /**
     * Looks up the processor name by path only; any path other than /google_play/callback passes
     * null to the registry.
     */
    public static CallbackProcessor getProcessor(String url, String path) {
        return CallbackProcessorRegistry.getProcessor(processorMap.get(path));
    }
}

/*
 * Builds URLs for web pages from a Map or Bundle and opens them in WebViewActivity or an external
 * browser. It also maps a resource URL to its file path in FileUrlCache. The URL builders share
 * one pattern. Each picks "?" or "&" depending on whether the base already has a query, then
 * appends key=value&. Values are URL-encoded but keys are not. Finally each drops the last
 * character. The build* variants take the base from the URL key, remove that key from the caller's
 * map or bundle, and reattach any "#" fragment at the end.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.config.HostDRManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.FileUrlCache;
import com.lanrato.riversdk.core.webveiew.model.ParamKeys;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

/**
 * WebView 相关辅助功能
 */
public abstract class WebViewUtil {

    public static final String CONTACT_PATH  = "contact";

    public static final String FAQ_PATH = "FAQ";

    public enum WebType {
        CUSTOM,//自定义类型
        FAQ,
        RECHARGE,
        SELECT_RECHARGE,
        ACCOUNT,
        UPDATE,
        AUTOCHAT,
        FIND_PWD,
        CHATVIP,
        ANNOUNCEMENT,
        USERCENTER_BIND,
        FLOATVIEW_MENU,
        NOTIFICATION_FUNCTION,
        SERVICE,
        PRIVACY,
        BBS,
        WRITE_USER_INFO
    }

    public static final String TAG = "WebViewUtil";

    public static final String SUBMIT_PATH = "submit";

    public static final String RESULTS_PATH = "results";

    /**
     * 拼接参数到url中
     */
    public static String appendParams(String url, Map<String, Object> params) {
        // An empty or null URL yields "" rather than null.
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        if (params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(
                        entry.getValue().toString(), "UTF-8"))
                    .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing "&"; the map is non-empty here, so at least one entry was appended.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 创建url String
     */
    public static String buildUrl(Map<String, String> params) {

        if (params == null || params.isEmpty() || !params.containsKey(ParamKeys.URL)) {
            return "";
        }

        // remove takes the URL key out of the caller's map so it is not appended as a parameter. A
        // null URL value is left in place and leads to the "" return below.
        String url = params.get(ParamKeys.URL) == null ? "" : params.remove(ParamKeys.URL);
        // 通过#进行分割，BUILD新的URL
        String path = "";
        if (url.contains("#")) {
            int location = url.indexOf("#");
            path = url.substring(location);
            url = url.substring(0, location);
        }
        if (StringUtils.isEmpty(url)) {
            // A value such as "#/home" with nothing before the fragment leaves an empty base, so
            // the result is "".
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {

            try {
                sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(
                        entry.getValue(), "UTF-8"))
                    .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append(path);

        return sb.toString();
    }

    /**
     * 拼接参数到url中
     */
    public static String buildUrlFromMap(Map<String, Object> params) {

        if (params == null
            || params.isEmpty()
            || !params.containsKey(ParamKeys.URL)) {
            return "";
        }

        // Same as buildUrl except that values of any type are turned into strings with toString,
        // and the URL value is too.
        String url = params.get(ParamKeys.URL) == null ? "" :
            params.remove(ParamKeys.URL).toString();
        // 通过#进行分割，BUILD新的URL
        String path = "";
        if (url.contains("#")) {
            int location = url.indexOf("#");
            path = url.substring(location);
            url = url.substring(0, location);
        }
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {

            try {
                sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(
                        entry.getValue().toString(), "UTF-8"))
                    .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append(path);

        return sb.toString();
    }

    /**
     * 打开webview
     */
    public static void openWebView(Activity activity, String url) {

        LogHelper.i(TAG, "openWebView activity=" + activity + " url = " + url);

        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        // Passes the URL with empty values for the JS method class path and inject object name
        // extras.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "");
        intent.putExtra("INJECT_OBJECT_NAME", "");
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }


    /**
     * 拼接参数到url中
     */
    public static String appendBundleParams(String url, Bundle bundle) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        if (bundle == null || bundle.isEmpty()) {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        // Values of any type are encoded through toString, e.g. an int 5 becomes "5".
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                sb.append(key)
                    .append("=")
                    .append(value == null ? "" : URLEncoder.encode(
                        value.toString(), "UTF-8"))
                    .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    /**
     * 创建url String
     */
    public static String buildUrlFromBundle(Bundle bundle) {

        if (bundle == null || bundle.isEmpty() || !bundle.containsKey(ParamKeys.URL)) {
            return "";
        }

        String url = bundle.get(ParamKeys.URL) == null ? "" : bundle.get(ParamKeys.URL).toString();
        // Removing the key changes the caller's bundle, so URL is not emitted as a parameter.
        bundle.remove(ParamKeys.URL);
        // 通过#进行分割，BUILD新的URL
        String path = "";
        if (url.contains("#")) {
            int location = url.indexOf("#");
            path = url.substring(location);
            url = url.substring(0, location);
        }
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                sb.append(key)
                    .append("=")
                    .append(value == null ? "" : URLEncoder.encode(
                        value.toString(), "UTF-8"))
                    .append("&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.deleteCharAt(sb.length() - 1);

        sb.append(path);

        return sb.toString();
    }

    /**
     * 将Map中的键值以String类型放入Bundle
     */
    public static Bundle mapToBundle(Map<String, String> jsonMap, Bundle extras) {
        // With no entries the given extras are returned unchanged, even if null. Otherwise a new
        // Bundle is created when needed, and existing keys are overwritten.
        if (jsonMap == null || jsonMap.isEmpty()) {
            return extras;
        }

        if (extras == null) {
            extras = new Bundle();
        }

        for (String key : jsonMap.keySet()) {
            extras.putString(key, jsonMap.get(key));
        }
        return extras;
    }


    /**
     * 直接打开第三方浏览器
     */
    public static void openBrowser(Activity activity, String url) {

        LogHelper.i(TAG, "openBrowser activity=" + activity + " url = " + url);
        try {

            // The link is passed through HostDRManager before launch. Only
            // ActivityNotFoundException is caught, so other exceptions reach the caller; an empty
            // result or null activity opens nothing.
            String businessUrl = HostDRManager.getInstance().replaceWebLink2BrandHost(url);
            if (StringUtils.isNotEmpty(businessUrl) && activity != null) {
                Uri uri = Uri.parse(businessUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取API的版本标识
     */
    public static String getApiFlag() {
        String apiFlag = "0";
        // "1" for API level 21 and above, "0" below.
        if (Build.VERSION.SDK_INT < 21) {
            apiFlag = "0";
        } else {
            apiFlag = "1";
        }
        return apiFlag;
    }

    /**
     * 获取缓存路径
     * @param urlStr 资源URL
     * @return 缓存路径
     */
    public static String getCachePath(String urlStr) {
        String targetname;
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        targetname = urlStr.substring(urlStr.lastIndexOf("/") + 1);

        return FileUrlCache.getInstance().getRootPath() + File.separator + targetname;
    }
}

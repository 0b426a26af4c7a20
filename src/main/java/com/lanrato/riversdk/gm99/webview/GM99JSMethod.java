/*
 * Holds the methods that a web page calls by name through the SDK's JavaScript bridge (the
 * SDKJSMethod base). Each method acts on the page's request in one of three ways. Some post a call
 * to the shared presenter onto the UI thread. Some hand the raw string to WebOperationTrackManager
 * or RiverDataMonitor. Others parse JSON before reporting it. initPopupInfo and fbShare pass a
 * callback, and that callback returns a method name and result to the page through invokeJSMethod.
 * Methods that need the host activity do nothing when getActivity() is null.
 */
package com.lanrato.riversdk.gm99.webview;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.i;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.r1$c.b;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.r1$Z.c;

import java.util.Map;

@Keep
public class GM99JSMethod extends SDKJSMethod {
    public static final String TAG = "GM99JSMethod";
    /**
     * One presenter is created per bridge object and shared by every call below; the a/b overload
     * used is picked by argument types.
     */
    private c mPresenter = new c();

    public GM99JSMethod() {
        super();
    }


    //对应JS中的openWebView方法
    public void openWebView(final String url) {
        LogHelper.i(TAG, "openWebView=" + url);
        // The call is skipped when no activity is attached; otherwise it is posted to the UI
        // thread rather than run on the bridge's calling thread.
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.a(getActivity(), url, false);
                }
            });

        }
    }

    public void openBrowser(final String url) {
        LogHelper.i(TAG, "openWebView=" + url);

        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is the same presenter call as openWebView, except the third argument is
                    // true instead of false.
                    mPresenter.a(getActivity(), url, true);
                }
            });

        }
    }

    //对应JS中的changeStoreStatus方法
    public void changeStoreStatus(String status) {
        LogHelper.i(TAG, "changeStoreStatus=" + status);
        // The status text from the page is forwarded unchanged as the third-party payment result.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(status);
    }

    //对应JS中的openChatInBrowser方法
    @JavascriptInterface
    public void openChatInBrowser(final String url, final String smartid) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This uses overload a with the two strings; openVIPChatInBrowser passes the
                    // same arguments to overload b.
                    mPresenter.a(getActivity(), url, smartid);
                }
            });
        }
    }

    //对应JS中的openVIPChatInBrowser方法
    @JavascriptInterface
    public void openVIPChatInBrowser(final String url, final String smartid) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.b(getActivity(), url, smartid);
                }
            });
        }
    }

    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.b(getActivity());
                }
            });
        }
    }

    //关闭webview
    @JavascriptInterface
    public void closeWebview() {
        LogHelper.d(TAG, "closeWebview");
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The close goes through the presenter with only the activity, so nothing
                    // happens while getActivity() returns null.
                    mPresenter.a(getActivity());
                }
            });
        }
    }

    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.b(getActivity(), url);
                }
            });
        }
    }

    //对应JS中的pushOpStack方法
    public void pushOpStack(String json) {
        LogHelper.i(TAG, "pushOpStack=" + json);
        // The JSON is not parsed here; the string is handed to the track manager exactly as
        // received.
        WebOperationTrackManager.getInstance().addOperation(json);
    }

    /**
     * 通知已访问
     */
    public void notifyVisit(String params) {
        LogHelper.i(TAG, "notifyVisit params = " + params);
        // The params string is forwarded unchanged.
        com.lanrato.riversdk.gm99.r1$a.a.c().b(params);
    }


    /**
     * 初始化弹窗信息
     */
    public void initPopupInfo(String params) {
        LogHelper.i(TAG, "initPopupInfo params = " + params);
        // This runs directly on the calling thread rather than being posted. Whatever method name
        // and result the callback receives go straight back to the page.
        mPresenter.b(getActivity(), params, new b.a() {
            @Override
            public void onFinished(String method, String result) {
                invokeJSMethod(method, result);
            }
        });
    }

    /**
     * Web上弹窗展示结束
     */
    public void onPopupWindowFinished(String params) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        // Without a WebView the call is skipped, and params is not read in either case.
        if (getWebView() != null) {
            com.lanrato.riversdk.gm99.r1$a.a.c().a(getActivity(), getWebView());
        }
    }


    /**
     * 在指定天数内不再显示弹窗
     */
    public void hideWindowWithinDays(String params) {
        LogHelper.i(TAG, "hideWindowWithinDays params = " + params);
        // The activity is passed without a null check, together with the raw params.
        mPresenter.a(getActivity(), params);
    }

    /**
     * 打开分享
     */
    public void fbShare(String params) {
        LogHelper.i(TAG, "fbShare params = " + params);
        // Like initPopupInfo, the share outcome reaches the page only through the callback's
        // invokeJSMethod.
        mPresenter.a(getActivity(), params, new b.a() {
            @Override
            public void onFinished(String method, String result) {
                invokeJSMethod(method,result);
            }
        });
    }

    /**
     * 跟踪上报，参数为包含 eventName、eventKey、eventValue 的 JSON
     */
    public void trackEvent(String params) {
        LogHelper.i(TAG, "trackEvent params = " + params);
        // For example, {"eventName":"login","eventKey":"k","eventValue":{"a":"1"}} becomes
        // trackEvent("login","k",{a=1}). A missing key is passed on as null. Bad JSON or a value
        // of the wrong type for a cast is caught and printed, and the page is not told.
        try {
            Map<String, Object> map = i.a().fromJson(params, Map.class);
            String eventName = (String) map.get("eventName");
            String eventKey = (String) map.get("eventKey");
            Map<String, String> eventValue = (Map<String, String>) map.get("eventValue");
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackLoadTime(String params) {
        LogHelper.i(TAG, "trackLoadTime params = " + params);
        // For example, {"cost":300} becomes {cost=300, url=<current page URL>} before it is
        // reported. A url key whose value is null is also replaced. Any exception while parsing or
        // reading the URL is printed and nothing is reported.
        try {
            Map<String, Object> map = i.a().fromJson(params, Map.class);
            if (map.get("url") == null) {
                map.put("url", mWebViewWF.get().getUrl());
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

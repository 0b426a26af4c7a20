/*
 * Keeps a process-wide queue of ready-built web views so a page can get one without constructing
 * it on demand. Each view is created on a MutableContextWrapper over the application context.
 * obtainView swaps the wrapper's base to the caller's context when it hands a view out, and
 * recycle swaps it back to the application context when a view is returned. preCreateOnIdle tops
 * the queue up during idle looper cycles, obtainView prefers a pooled view with a matching tag and
 * otherwise takes the oldest, and setWebViewClass decides which subclass later creations build.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * webview pool
 */
public class WebViewPool<T extends SDKWebView> {
    public static final String TAG = "WebViewPool";
    private static final int POOL_SIZE = 2;
    /**
     * Static, so every WebViewPool instance shares this one queue; offer adds at the tail and poll
     * takes from the head, giving first-in first-out reuse.
     */
    private static final Deque<SDKWebView> pool = new ArrayDeque<>();
    private Class<T> webViewClass;


    public void setWebViewClass(Class<T> webViewClass) {
        this.webViewClass = webViewClass;
    }

    /**
     * pre-create webview on idle
     */
    public void preCreateOnIdle() {
        // Must be called on a thread that has a Looper, because myQueue reads the current thread's
        // queue. Returning true keeps the handler registered, so it fires on every idle period and
        // adds one view each time until the pool holds two. recycle and registerView can still
        // push the pool above two.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (pool.size() < POOL_SIZE) {
                    LogHelper.i(TAG, "precreate webview when the main thread is idle.");
                    T webView = createWebView(webViewClass);
                    if (webView != null) {
                        pool.offer(webView);
                    }
                }
                return true;
            }
        });
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built when getInstance first touches this class, and class
         * initialization runs only once.
         */
        private static final WebViewPool INSTANCE = new WebViewPool();
    }

    private WebViewPool() {
        // With this default, createWebView takes the plain constructor branch until
        // setWebViewClass supplies a subclass.
        webViewClass = (Class<T>) SDKWebView.class;
    }

    /**
     * get webview pool instance
     *
     * @return webview pool instance
     */
    public static WebViewPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * register webview to pool
     */
    public SDKWebView registerView(Context context, String tag) {
        // The view is pooled and also returned, so the caller and the pool hold the same instance,
        // and a later obtainView with the same tag can hand it out again.
        SDKWebView webView = obtainView(context.getApplicationContext(), tag);
        pool.offer(webView);
        return webView;
    }

    private T createWebView(Class<T> webViewClass) {
        LogHelper.i(TAG, "createWebView.");
        MutableContextWrapper contextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        T webView = null;

        if (webViewClass == SDKWebView.class) {
            webView = (T) new SDKWebView(contextWrapper);
        } else {
            try {
                // A custom class needs a public constructor declared with exactly
                // MutableContextWrapper as its parameter; any reflection failure is printed and
                // the method returns null.
                webView = webViewClass.getConstructor(new Class[]{MutableContextWrapper.class})
                        .newInstance(contextWrapper);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return webView;
    }

    /**
     * recycle webview
     */
    public void recycle(SDKWebView webView) {
        if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(RiverSDKApplicationProxy.getContext());
        }
        // A null argument skips the context reset but still reaches offer, where ArrayDeque throws
        // NullPointerException.
        pool.offer(webView);
    }

    /**
     * get webview
     */
    public SDKWebView obtainView(Context context) {
        return obtainView(context, "");
    }

    /**
     * get webview by tag
     */
    public SDKWebView obtainView(Context context, String tag) {
        final Deque<SDKWebView> webViewsPool = pool;
        if (webViewsPool == null || webViewsPool.isEmpty()) {
            T webView = createWebView(this.webViewClass);
            if (webView != null && !TextUtils.isEmpty(tag)) {
                webView.setTag(tag);
            }
            if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
                MutableContextWrapper webWrapper = (MutableContextWrapper) webView.getContext();
                webWrapper.setBaseContext(context);
            }
            return webView;
        }

        SDKWebView target = null;

        if (!TextUtils.isEmpty(tag)) {
            Iterator<SDKWebView> iterator = webViewsPool.iterator();
            while (iterator.hasNext()) {
                SDKWebView webView = iterator.next();
                if (tag.equals(webView.getTag())) {
                    iterator.remove();
                    target = webView;
                    break;
                }
            }
        }

        // With no tag or no match, the head view is taken and its tag overwritten; for example, a
        // pool of A tagged "x" then B, asked for "y", returns A retagged "y".
        if (target == null) {
            target = webViewsPool.poll();
            target.setTag(tag);
        }

        LogHelper.i(TAG, "get webview from memory.");
        //replace the webview context 
        if (target.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper webWrapper = (MutableContextWrapper) target.getContext();
            webWrapper.setBaseContext(context);
        }

        return target;
    }
}

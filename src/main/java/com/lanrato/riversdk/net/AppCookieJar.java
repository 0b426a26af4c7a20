/*
 * Singleton OkHttp cookie jar that keeps cookies in memory and copies each cookie from a response
 * into the Android WebView cookie store. It wraps a PersistentCookieJar whose persistor does
 * nothing, so cookies last only as long as the process. Both callbacks are synchronized on the
 * single instance.
 */
package com.lanrato.riversdk.net;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class AppCookieJar implements CookieJar {

    private static final AppCookieJar INSTANCE = new AppCookieJar();

    private PersistentCookieJar persistentJar;


    private AppCookieJar() {
        // With the no-op persistor nothing is loaded at start or written to disk; SetCookieCache
        // alone holds the cookies.
        persistentJar =
            new PersistentCookieJar(new SetCookieCache(), new NoOpCookiePersistor());
    }

    public static AppCookieJar get() {
        return INSTANCE;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return persistentJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        persistentJar.saveFromResponse(url, cookies);
        // Each cookie is set in CookieManager under the full request URL, so WebView requests to
        // that URL carry the same cookies.
        for (Cookie cookie : cookies) {
            //设置cookie
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    private static class NoOpCookiePersistor implements CookiePersistor {
        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {
        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {
        }

        @Override
        public void clear() {
        }
    }
}

/*
 * Stand-in for PersistentCookieJar's persistor (the library is served as an AAR outside Maven
 * Central): where the jar keeps its cookies across processes.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}

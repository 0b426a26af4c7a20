/*
 * Stand-in for PersistentCookieJar's in-memory cache: one cookie per name, domain and path, the
 * newest winning.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path() + "|" + cookie.secure() + "|" + cookie.hostOnly();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    /**
     * Iterates a copy, so the iterator's remove leaves the cache unchanged, unlike the library's
     * live iterator; remove(Cookie) does that here.
     */
    @Override
    public Iterator<Cookie> iterator() {
        return new ArrayList<>(cookies.values()).iterator();
    }

    public void remove(Cookie cookie) {
        cookies.remove(key(cookie));
    }
}

/*
 * The extension is cut from the path once query and fragment are removed, in lower case;
 * getMimeType looks it up in the platform's MimeTypeMap and gives "" when there is none.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.webkit.MimeTypeMap;

/**
 * File extension and MIME type of a URL's path.
 */
public class UrlUtils {

    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
    }

    public static String getMimeType(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
        return type == null ? "" : type;
    }
}

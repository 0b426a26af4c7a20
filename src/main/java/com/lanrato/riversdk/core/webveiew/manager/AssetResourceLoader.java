/*
 * Indexes the files under an assets folder as end-anchored regular expressions and opens the asset
 * whose path ends a requested URL. attach must run first, because it stores the Context that the
 * scan and the opens use and it resets the pattern set. loadAssetDir then records the folder and
 * fills the set, and openForUrl returns null until that has happened.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * load资源到内存
 */
public class AssetResourceLoader {
    private static final String TAG = "r1$d";
    private static volatile AssetResourceLoader instance;
    private String assetDir = "";
    private HashSet<Pattern> assetPatterns;
    private Context context;

    private AssetResourceLoader() {

    }

    public static AssetResourceLoader getInstance() {
        if (instance == null) {
            synchronized (AssetResourceLoader.class) {
                if (instance == null) {
                    instance = new AssetResourceLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 扫描目录
     *
     * @param dir dir
     * @return AssetResourceLoader
     */
    private AssetResourceLoader scanAssets(String dir) {
        try {
            // AssetManager.list returns an empty array for a plain file, so an entry with no
            // children is indexed and any other entry is scanned recursively. An IOException ends
            // the scan of that folder only and keeps the patterns already added.
            for (String subDir : context.getAssets().list(dir)) { // 过滤无子文件名夹
                String assetChild = dir + File.separator + subDir;

                if (context.getAssets().list(assetChild).length == 0) {
                    if (!TextUtils.isEmpty(assetDir)) {
                        assetChild = assetChild.replace(assetDir + File.separator, "");
                        LogHelper.i(TAG, "sub Dir=" + assetChild);
                    }
                    // Example: with assetDir "web", the file web/css/a.css becomes the pattern
                    // css/a.css$.
                    assetPatterns.add(Pattern.compile(assetChild + "$"));
                } else {
                    scanAssets(assetChild);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 从asset目录加载资源
     *
     * @param url url
     * @return InputStream
     */
    public InputStream openForUrl(String url) {
        if (assetPatterns != null) {
            for (Pattern pattern : assetPatterns) {
                Matcher m = pattern.matcher(url);
                if (m.find() && (m.start() == 0 || url.charAt(m.start() - 1) == '/')) {
                    String assetPath;
                    if (TextUtils.isEmpty(assetDir)) {
                        assetPath = pattern.pattern();
                    } else {
                        assetPath = assetDir + File.separator + pattern.pattern();
                    }
                    return openAsset(assetPath.substring(0, assetPath.length() - 1));
                }
            }
        }
        return null;
    }

    /**
     * load asset dir
     *
     * @param assetDir asset dir
     * @return AssetResourceLoader
     */
    public AssetResourceLoader loadAssetDir(String assetDir) {
        this.assetDir = assetDir;
        scanAssets(assetDir);
        return this;
    }

    /**
     * Sets the context and resets the asset patterns
     *
     * @return AssetResourceLoader
     */
    public AssetResourceLoader attach(Context context) {
        this.context = context;
        assetPatterns = new HashSet<>();
        return this;
    }

    public InputStream openAsset(String filePath) {
        try {
            return context.getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

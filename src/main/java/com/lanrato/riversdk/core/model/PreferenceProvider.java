/*
 * Typed reads and writes of the SDK's stored settings, with every call taking a Context and a key.
 * Each getter takes a fallback defValue. In the setters, the parameter named defValue is the value
 * to store. setBundle writes several entries in one call.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * <p>
 * Description: SDK配置存储的接口
 */

public interface PreferenceProvider {

    boolean getBool(Context context, String key, boolean defValue);
    int getInt(Context context, String key, int defValue);
    long getLong(Context context, String key, long defValue);
    String getString(Context context, String key, String defValue);

    void setBool(Context context, String key, boolean defValue);
    void setInt(Context context, String key, int defValue);
    void setLong(Context context, String key, long defValue);
    void setString(Context context, String key, String defValue);
    /**
     * 直接设置一个Bundle属性的值
     * 注意: 使用此方法时,若其中的key是非法字段, 则可能会污染缓存
     * @param context
     * @param bundle
     */
    void setBundle(Context context, Bundle bundle);
}

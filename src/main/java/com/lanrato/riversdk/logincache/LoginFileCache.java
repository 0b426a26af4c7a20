/*
 * Persists one encrypted login cache file per user type under the river_sdk directory. Saving adds
 * USER_TYPE and LOGIN_UNIQUEID to the login result JSON, encrypts its text with CryptoHelper and
 * writes it on the TaskExecutor. Loading reads the file synchronously, decrypts it and rebuilds a
 * LoginCache whose result is the whole decrypted object, so the nested data block with the token
 * and timestamp comes back unchanged. Save, load and both deletes derive the path from
 * getFilePath, so they all touch the same file for a given type.
 */
package com.lanrato.riversdk.logincache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.CryptoHelper;

import java.io.File;

import org.json.JSONObject;

public class LoginFileCache {
    public static final String TAG = "LoginFileCacheUtils";

    private static final String FILE_NAME_PREFIX = "river_login_cache";
    private static final String FILE_DIR_NAME = "river_sdk";

    /**
     * Deletes the type's file on the executor without reading it first; the caller returns before
     * the deletion happens.
     */
    public static void deleteCacheAsync(final Context context, final UserType loginType) {
        LogHelper.d("FileCacheUtils", "deleteCacheAsync context=" + context + " loginType=" + loginType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = getFilePath(context,loginType);
                LogHelper.i(TAG,"deleteCache filePath = " + filePath);
                FileUtils.deleteFile(filePath);
            }
        });
    }

    /**
     * Unlike deleteCacheAsync, this loads and decrypts the file first and deletes it only when it
     * parses and its stored USER_TYPE equals the requested type; an unreadable or undecryptable
     * file is left in place.
     */
    public static void deleteCacheByLoginType(final Context context, final UserType loginType) {
        LogHelper.d("FileCacheUtils", "deleteCacheByLoginType context=" + context + " loginType=" + loginType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginCache cache = getLoginCacheSync(context,loginType);
                LogHelper.i(TAG,"deleteCacheByLoginType cache loaded = " + (cache != null));
                if (cache == null || cache.getLoginType() == null || !cache.getLoginType().equals(loginType)) {
                    return;
                }
                String filePath = getFilePath(context,loginType);
                LogHelper.i(TAG,"deleteCacheByLoginType filePath = " + filePath);
                FileUtils.deleteFile(filePath);
            }
        });
    }

    /**
     * Builds "<dir>/river_login_cache_<userType>" from the type's toString; userType must be
     * non-null because toString is called on it.
     */
    private static String getFilePath(Context context, UserType userType) {
        LogHelper.d("FileCacheUtils", "getFilePath context=" + context + " userType=" +userType);
        return FileUtils.getDirectory(context, FILE_DIR_NAME).getAbsolutePath() + "/" + FILE_NAME_PREFIX + "_" + userType.toString();
    }

    public static LoginCache getLoginCacheSync(Context context,UserType userType) {
        LogHelper.d("FileCacheUtils", "getLoginCacheSync context=" + context + " userType="+userType);
        String directoryPath = getFilePath(context, userType);
        File file = new File(directoryPath);
        // A missing file, an empty file, or any failure in decryption, JSON parsing or type lookup
        // gives null.
        if (!file.exists()) {
            return null;
        }

        String data = FileUtils.readFile(file);
        LogHelper.i(TAG, "getLoginCache data=" + data);
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        LoginCache cache = null;
        try {
            String decryptData = CryptoHelper.getInstance().decrypt(data);
            LogHelper.i(TAG, "getLoginCache decryptData loaded");
            JSONObject jsonObject = new JSONObject(decryptData);
            // UserType.valueOf throws when USER_TYPE is absent (optString yields "") or names no
            // constant, and the catch turns that into a null cache.
            UserType loginType=UserType.valueOf(jsonObject.optString("USER_TYPE"));
            String loginUniqueId = jsonObject.optString("LOGIN_UNIQUEID");
            // The full decrypted object, including the added USER_TYPE and LOGIN_UNIQUEID keys,
            // becomes the login result, so getLoginToken and isExpired read its data block as
            // before.
            cache=new LoginCache.Builder().setLoginType(loginType).setLoginUniqueId(loginUniqueId).setLoginResult(jsonObject).build();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getLoginCache error:" + e);
        }
        return cache;
    }

    public static void saveCacheInFileAsync(final Context context, final LoginCache loginCache) {
        LogHelper.d("FileCacheUtils", "saveCacheInFileAsync context=" + context + " loginType=" + (loginCache == null ? null : loginCache.getLoginType()));
        if (context == null || loginCache == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String encryptData = "";
                try {
                    // The keys are put into the cache's own result object, so that object gains
                    // USER_TYPE and LOGIN_UNIQUEID once the save runs.
                    JSONObject jsonObject = loginCache.getLoginResult();
                    // name() is written so that UserType.valueOf can read it back on load.
                    jsonObject.put("USER_TYPE",loginCache.getLoginType().name());
                    jsonObject.put("LOGIN_UNIQUEID",loginCache.getLoginUniqueId());
                    LogHelper.i(TAG, "saveDataInFile data prepared");
                    encryptData = CryptoHelper.getInstance().encrypt(jsonObject.toString());
                    LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "saveDataInFile error:" + e);
                }
                // If preparing or encrypting the data failed, encryptData stays empty and nothing
                // is written, so any previous file is left untouched.
                if (StringUtils.isNotEmpty(encryptData)) {
                    FileUtils.writeFile(getFilePath(context, loginCache.getLoginType()), encryptData);
                }
            }
        });
    }

}

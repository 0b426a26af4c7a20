/*
 * Decrypts response bodies for requests that RequestFilter marks as encrypted POSTs, reversing the
 * encryption applied to outgoing parameters. decrypt screens out empty bodies and unencrypted
 * requests, then delegates to decryptBody; whenever nothing can be decrypted, the original body is
 * returned unchanged.
 */
package com.lanrato.riversdk.encryption;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.crypto.CipherUtil;
import com.lanrato.riversdk.request3.RequestFilter;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetDecryptService implements NetDecryptService {

    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String url, String host, String path, String method, String body) {
        if (TextUtils.isEmpty(body)) {
            // 解密数据不能为空
            return body;
        }

        if (!RequestFilter.isEncryptRequest(url, method)) {
            // 无需解密的请求
            return body;
        }

        // Any parse, decode or decrypt failure is swallowed, so the caller gets the raw body
        // rather than an exception.
        try {
            return decryptBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Expects a JSON object whose params field holds the encrypted text; bodies where params is
     * missing or empty come back as is. The text goes through CipherUtil.decode, is then decrypted
     * with RequestFilter's AES key, and the result is read as UTF-8.
     */
    protected String decryptBody(String body) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject root = new JSONObject(body);
        String encryptParams = root.optString("params");
        if (TextUtils.isEmpty(encryptParams)) {
            return body;
        }
        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);
        byte[] data = encryptParams.getBytes("UTF-8");
        byte[] base64Data = CipherUtil.decode(data);
        LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(base64Data, "UTF-8"));
        byte[] decryptBytes = CipherUtil.decrypt(base64Data, RequestFilter.getAesKey());
        LogHelper.d(TAG, "decrypt decryptStr:" + new String(decryptBytes, "UTF-8"));
        return new String(decryptBytes, "UTF-8");
    }
}

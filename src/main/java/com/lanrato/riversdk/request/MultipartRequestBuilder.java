/*
 * Sends a multipart form upload in which each string param becomes a form part and the file pair
 * becomes a file part. The MultipartBody is wrapped by ProgressBodyFactory so the ProgressCallback
 * can follow the upload. It is posted asynchronously on a copy of the client with longer timeouts.
 * Unlike the other builders, the whole request is assembled inside execute, so buildRequest
 * returns null.
 */
package com.lanrato.riversdk.request;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressBodyFactory;
import com.lanrato.riversdk.progress.ProgressCallback;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 封装一次文件上传请求（可以有 head、formParam、多文件）
 * </pre>
 */
public class MultipartRequestBuilder<T> extends RequestBuilder<T> {

    /**
     * Used for both the write and the read timeout of upload calls, counted in minutes.
     */
    private static final int WRITE_TIMEOUT_MINUTES = 15;

    public MultipartRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    /**
     * Looks up a MIME type from the file name's extension in the JDK file name map, and falls back
     * to application/octet-stream when the extension is unknown.
     */
    private String getContentType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(path);
        return null == contentType ? "application/octet-stream" : contentType;
    }

    /**
     * 通过执行一步请求的方式来执行请求，强制转化回调函数为ProgressCallback
     */
    @Override
    public Call execute(Callback resultCallback) {
        // Any other Callback type throws ClassCastException here, and the same object then serves
        // both as the progress listener and as the enqueue callback.
        ProgressCallback progressCallback = (ProgressCallback) resultCallback;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFormParams(builder, params);
        // The single file pair is passed as a one-element varargs array.
        addFiles(builder, file);
        Request.Builder reqBuilder = new Request.Builder();
        addHeaders(reqBuilder, headers);
        Request request = reqBuilder.url(url)
                .post(ProgressBodyFactory.create(builder.build(), progressCallback))
                .build();

        /* 本次文件上传, 需要修改默认超时时间, 避免长时间上传超时 */
        OkHttpClient.Builder okHttpBuilder = client.newBuilder();
        // newBuilder derives a client that keeps the original's settings. Only this call gets the
        // 10 s connect timeout and the 15-minute read and write timeouts, and the shared client is
        // unchanged.
        okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                .readTimeout(WRITE_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        Call call = okHttpBuilder.build().newCall(request);
        call.enqueue(progressCallback);
        return call;
    }

    private void addFormParams(MultipartBody.Builder builder, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each field becomes its own part whose Content-Disposition names the key, and the
                // null media type leaves the part without a Content-Type header.
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }
    }

    /**
     * In each pair, first is the form field name and second is the file, and the part header
     * carries the file's name and its guessed MIME type.
     */
    private void addFiles(MultipartBody.Builder builder, Pair<String, File>... files) {
        if (files == null) {
            throw new IllegalArgumentException("File can not be null");
        }
        for (int i = 0; i < files.length; i++) {
            Pair<String, File> pair = files[i];
            String keyStr = pair.first;
            File file = pair.second;
            String fileName = file.getName();
            RequestBody fileBody = RequestBody.create(MediaType.parse(getContentType(fileName)), file);

            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + keyStr + "\"; filename=\"" + fileName + "\""),
                    fileBody);
        }
    }

    /**
     * The request is assembled in execute, so this override only returns null.
     */
    @Override
    Request buildRequest() {
        // 本部分上传是在execute方法中
        return null;
    }
}

/*
 * Adapts OkHttp's Callback to a two-outcome API. onResponse runs the body through a
 * ResponseParser. Each outcome is handed to TaskExecutor's post and ends in a call to
 * onSuccess(code, t) or onFailure(Throwable): a network IOException, a thrown parse error, an
 * unsuccessful status or a null result.
 */
package com.lanrato.riversdk.callback;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求的回调处理
 *
 * @param <T>
 */
public abstract class ResponseCallback<T> implements Callback {
    private ResponseParser<T> parser;

    /**
     * A parser is mandatory because onResponse dereferences it for every response.
     */
    public ResponseCallback(ResponseParser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    public void onStart() {
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The single-argument call resolves to the abstract onFailure(Throwable), not back
                // to this method.
                ResponseCallback.this.onFailure(exception);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        // Anything thrown by parse or getCode lands in the catch below and is reported through
        // onFailure.
        try {
            final T t = parser.parse(response);
            final int code = parser.getCode();
            // Success needs both a 2xx status and a non-null parse result. For example, parser
            // code 404 with message Not Found reaches onFailure as the text 404:Not Found.
            if (response.isSuccessful() && t != null) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseCallback.this.onSuccess(code, t);
                    }
                });
            } else {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseCallback.this.onFailure(new Exception(code + ":" + response.message()));
                    }
                });
            }
        } catch (final Exception e) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ResponseCallback.this.onFailure(e);
                }
            });
        }
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(Throwable t);
}

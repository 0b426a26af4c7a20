/*
 * Wraps OkHttp bodies so that a ProgressListener hears about each batch of bytes. An upload wraps
 * one RequestBody through create. For downloads, withProgress derives a new client whose network
 * interceptor swaps every response body for a counting one, and the given client stays unchanged.
 * Each report is made on the thread that reads the body.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.listener.ProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Bodies that report their progress: a request body as it is sent, or every response body of a
 * client as it is read.
 */
public class ProgressBodyFactory {

    public static RequestBody create(RequestBody body, ProgressListener listener) {
        return new RequestProgressBody(body, listener);
    }

    /** A client like the given one whose response bodies report to the listener. */
    public static OkHttpClient withProgress(OkHttpClient client, final ProgressListener listener) {
        return client.newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // The wrapped body takes the place of the server's body before any caller reads it, so
            // every byte the caller reads passes through the counting source.
            return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
        }).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is built once and then reused, so the running count carries across
            // repeated source() calls; a second wrapper would start again at zero.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // End of stream (-1) adds nothing to the count. Example: a 10,000-byte
                        // body read as 8,192 and then 1,808 bytes reports 8192, then 10000, then
                        // 10000 with done set.
                        read += n == -1 ? 0 : n;
                        // totalBytes is contentLength, which OkHttp gives as -1 when the length is
                        // unknown, so listeners can get a total of -1.
                        listener.onProgress(new Progress(read, body.contentLength(), n == -1));
                        return n;
                    }
                });
            }
            return source;
        }
    }
}

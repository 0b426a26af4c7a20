/*
 * Uploads a file in chunks over OkHttp by supplying BaseTaskHandler's per-chunk steps. prepare
 * opens the file read-only at the task's start position, and readChunk fills a buffer and records
 * how many bytes were read. writeChunk posts those bytes as the multipart part "body" with a
 * Content-Range header and the task's form params and headers, and keeps the response text.
 * ProgressRequestBody streams the chunk and reports progress, and resetState closes the file and
 * clears per-chunk state.
 */
package com.lanrato.riversdk.upload2;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * 基于OkHttp的分块上传处理
 */
public class ChunkUploadHandler extends BaseTaskHandler {
    private static final String TAG = "DFHttpUploadHandler";
    private static final int UPLOAD_TIMEOUT_SECONDS = 120;

    /**
     * Opened in prepare and closed in resetState; while it is null, or if length() fails,
     * getTotalSize reports 0.
     */
    protected RandomAccessFile file;

    private ProgressRequestBody progressBody;
    protected String responseBody;

    private Call activeCall;

    /**
     * Bytes returned by the last read; this sets the length of the body sent for the chunk.
     */
    private int lastReadSize = 0;

    @Override
    protected long getTotalSize() {
        long size = 0;
        if (file != null) {
            try {
                size = file.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        file = new RandomAccessFile(task.getFilePath(), "r");
        file.seek(task.getStartPosition());
    }

    @Override
    protected byte[] readChunk(DownloadTask task) throws IOException {
        byte[] chunkDatas = new byte[getChunkSize()];
        // The buffer keeps its full length even when the read is short, such as on the final
        // chunk; only the first lastReadSize bytes are sent.
        lastReadSize = file.read(chunkDatas, 0, getChunkSize());
        return chunkDatas;
    }

    @Override
    protected long getInitialOffset() {
        if (null == progressBody) {
            return super.getInitialOffset();
        } else {
            // Adds the bytes already streamed by the current chunk's body to the base offset.
            return super.getInitialOffset() + progressBody.bytesWritten;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();

        try {
            file.close();
            file = null;
            progressBody = null;
            responseBody = null;
            lastReadSize = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelTask() {
        if (null != activeCall) {
            // Cancelling the active call makes a blocking execute in writeChunk end with an
            // IOException.
            activeCall.cancel();
        }
        super.cancelTask();
    }

    private String urlEncode(String fileName) {
        try {
            return URLEncoder.encode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void writeChunk(byte[] datas, DownloadTask task) throws Exception {
        progressBody = new ProgressRequestBody(datas);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("body", task.getFileName(), progressBody);

        Map<String, String> params = task.getFormParams();
        if(params != null){
            for(String key : params.keySet()){
                builder.addFormDataPart(key, params.get(key));
            }
        }

        RequestBody uploadBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Content-Range", "bytes " + task.getChunkStart() + "-" + (task.getChunkEnd() - 1) + "/" + file.length())
                .addHeader("Content-Disposition", "attachment; filename=" + urlEncode("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")
                .url(task.getUrl());

        Map<String, String> headers = task.getHeaders();
        if(headers != null){
            for(String key : headers.keySet()){
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        Request request = requestBuilder.post(uploadBody).build();
        activeCall = createHttpClient().newCall(request);

        responseBody = null;
        try {
            Response response = activeCall.execute();

            // On a non-2xx status the body is closed and the status message is thrown as
            // IllegalStateException.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IllegalStateException(response.message());
            }

            responseBody = response.body().string();

        } catch (IOException e) {
            // On an I/O failure the call is cancelled and the exception is rethrown to the base
            // handler.
            activeCall.cancel();
            throw e;
        }
    }

    @Override
    protected int getNextChunkSize() {
        return lastReadSize;
    }

    @Override
    protected int getTimeoutSeconds() {
        return UPLOAD_TIMEOUT_SECONDS;
    }

    @Override
    protected boolean isTransferSuccessful() {
        // Together with isChunkAccepted, this accepts every transfer without inspecting
        // responseBody.
        return true;
    }

    @Override
    protected boolean isChunkAccepted() {
        return true;
    }

    protected class ProgressRequestBody extends RequestBody {
        private ByteArrayInputStream input;
        private long bytesWritten;

        ProgressRequestBody(byte[] datas) {
            // Wraps only the bytes actually read, not the whole buffer.
            input = new ByteArrayInputStream(datas, 0, getNextChunkSize());
        }

        @Override
        public long contentLength() {
            return (long) getNextChunkSize();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A buffer the size of the chunk usually sends it in one write; each write is flushed
            // and added to progress.
            byte[] buffer = new byte[getNextChunkSize()];
            int read;
            while ((read = input.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sink.flush();

                // 上报进度
                bytesWritten += read;
                updateProgress((long) read);
            }

            // reset rewinds to the start and close has no effect on a ByteArrayInputStream, so the
            // same body can be written again if the request is retried.
            input.reset();
            input.close();
        }
    }
}

/*
 * Downloads a remote file over HTTP in byte ranges, keeping each range's progress in a database so
 * a later run can resume where the last one stopped. prepare builds the request URL from the
 * task's params, reads the remote size with a HEAD request, and picks the local file from a stored
 * status or the task's save directory; it must run before transferChunks, since it sets
 * requestUrl, remoteFileSize and localFile. transferChunks either splits the file into new chunks
 * or resumes stored ones. Each ChunkDownloadTask runs on the TaskExecutor, writes its range at its
 * own offset, and counts down a shared latch. The waiting thread then reads the two volatile flags
 * to decide whether to report completion.
 */
package com.lanrato.riversdk.download2;

import com.lanrato.riversdk.chunks.ChunkInfo;
import com.lanrato.riversdk.chunks.DownloadFileStatus;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDbManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MultiChunkDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";
    /**
     * 1 << 20 is 1,048,576 bytes; downloadChunk allocates one buffer this size per call, so each
     * running chunk holds its own.
     */
    private static final int BUFFER_SIZE = 1 << 20;
    private File localFile;
    /**
     * Filled from the HEAD request in prepare and set back to 0 by resetState.
     */
    private long remoteFileSize = 0;
    /**
     * Volatile because chunk threads write it and the handler thread reads it after the latch. Any
     * chunk that succeeds sets it true and any chunk that gives up sets it false; a chunk that
     * gives up also sets chunkFailed, which keeps the transfer unsuccessful.
     */
    private volatile boolean transferSuccessful = false;
    /**
     * Set by a chunk that runs out of retries or by an interrupted latch wait; cleared at the
     * start of each transferChunks call.
     */
    private volatile boolean chunkFailed = false;
    /**
     * The task URL with its query params added; only the Range requests use it, while database
     * rows stay keyed by task.getUrl().
     */
    private String requestUrl;

    @Override
    protected boolean isTransferSuccessful() {
        return transferSuccessful && !chunkFailed;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {

        String url = getTask().getUrl();
        Map<String, String> params = task.getParams();
        if (params != null) {
            StringBuilder urlSb = new StringBuilder(url);
            if (!url.contains("?")) {
                urlSb.append("?");
            }
            Set<String> paramsKeys = params.keySet();
            for (String key : paramsKeys) {
                urlSb.append(key).append("=").append(params.get(key)).
                        append("&");
            }
            urlSb.deleteCharAt(urlSb.length() - 1);
            url = urlSb.toString();
        }
        task.setRequestUrl(url);
        requestUrl = url;

        // getFileSize returns -1 on a non-2xx reply and throws when Content-Length is absent.
        remoteFileSize = getFileSize(url);
        // A Content-Length of 0, or a failed size lookup, is treated as a missing file.
        if (remoteFileSize <= 0) {
            throw new FileNotExistsException("file does not exist，please check your url！！");
        }
        // A stored status means an earlier run of this URL, so its saved path is reused and
        // resumed chunks write into the same file.
        DownloadFileStatus fileStatus = DownloadDbManager.getInstance().getFileStatus(task.getUrl());
        if (fileStatus != null) {
            localFile = new File(fileStatus.getFilePath());
        } else {
            localFile = new File(task.getSaveDir() + File.separator + task.getFileName());

            fileStatus = new DownloadFileStatus(task.getFileName(), localFile.getAbsolutePath(), task.getUrl(),
                    0, remoteFileSize, 0);
            DownloadDbManager.getInstance().insertFileStatus(fileStatus);//保存文件信息到数据库
        }

        FileUtils.createDirs(localFile.getParentFile().getAbsolutePath());//创建父目录
        // Completeness is judged only by a length equal to the remote size. The remoteFileSize !=
        // 0 test can't fail here, because sizes of 0 or less already threw above.
        if (localFile.length() == remoteFileSize && remoteFileSize != 0) {//本地文件已存在就不重新下载
            if (!task.isForceDownload()) {
                throw new FileAlreadyExistsException();
            } else {
                localFile.delete();//强制下载就删除本地文件和数据记录重新下载
                DownloadDbManager.getInstance().deleteByUrl(task.getUrl());//删除对应数据
            }
        }
    }

    @Override
    protected long getTotalSize() {
        return remoteFileSize;
    }

    @Override
    protected void transferChunks(DownloadTask task) throws IOException {
        // Cleared so that a failure from an earlier transfer doesn't make this one count as
        // failed.
        chunkFailed = false;

        if (DownloadDbManager.getInstance().isNotExists(task.getUrl())) {
            divideChunks(task.getUrl(), remoteFileSize);
            return;
        }
        List<ChunkInfo> chunkInfos = DownloadDbManager.getInstance().
                getChunkInfos(task.getUrl());
        if (chunkInfos == null || chunkInfos.size() == 0) {
            divideChunks(task.getUrl(), remoteFileSize);
            return;
        }
        // One invalid stored chunk is enough to throw away every stored chunk and split again from
        // byte 0.
        boolean isValid = true;
        for (ChunkInfo chunkInfo : chunkInfos) {
            if (!chunkInfo.isValid()) {
                isValid = false;
                break;
            }
        }
        if (!isValid) {
            DownloadDbManager.getInstance().deleteChunks(task.getUrl());
            divideChunks(task.getUrl(), remoteFileSize);
            return;
        }
        // Every stored chunk is valid, so the download resumes from the recorded progress.
        downloadChunks(task, chunkInfos);

    }

    @Override
    protected void writeChunk(byte[] datas, DownloadTask task) {
        // do nothing
    }

    /**
     * These base hooks return neutral values here; this handler reads and writes its data in
     * downloadChunk instead.
     */
    @Override
    protected int getNextChunkSize() {
        return 0;
    }

    @Override
    protected byte[] readChunk(DownloadTask task) {
        return null;
    }

    @Override
    protected boolean isChunkAccepted() {
        return false;
    }

    @Override
    protected void resetState() {
        super.resetState();
        // After this, prepare must run again before the next transfer, because localFile is null
        // and the size is 0.
        localFile = null;
        remoteFileSize = 0;
    }

    private void divideChunks(String fileUrl, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // Single-chunk path. It runs on the calling thread with no latch and no retry, so an
        // IOException from downloadChunk propagates out of transferChunks. Example: a 500-byte
        // file with a chunk size of 1000 gets id 1, start 0 and end 500.
        if (fileSize < getChunkSize()) {//一个chunk就能下载完
            ChunkInfo chunkInfo = new ChunkInfo(1, fileUrl, 0,
                    fileSize, 0);
            saveChunk(chunkInfo);
            downloadChunk(chunkInfo);
            // Only reached when downloadChunk returned without throwing; the stored records are
            // then deleted as the download is complete.
            transferSuccessful = true;
            DownloadDbManager.getInstance().deleteByUrl(task.getUrl());
            if (listener != null) {
                listener.onFinished(task);
            }
            return;
        }

        long chunkLength = getChunkSize();
        List<ChunkInfo> chunkInfos = new ArrayList<>();
        int n = 0;
        long start = 0;

        long divResult = fileSize % chunkLength;
        long divNum = fileSize / chunkLength;
        // This is the ceiling of fileSize / chunkLength and matches the number of loop passes
        // below. Example: 2500 bytes with 1000-byte chunks gives divNum 2 and divResult 500, so
        // the latch count is 3.
        long countLatch = divResult == 0 ? divNum : divNum + 1;
        CountDownLatch latch = new CountDownLatch((int) countLatch);
        while (fileSize - start > 0) {
            n++;
            ChunkInfo chunkInfo;
            // Continuing the example: the chunks are 0-999, 1000-1999 and 2000-2499. end is
            // clamped to fileSize and stored as the inclusive end - 1.
            long end = start + chunkLength;
            if (end > fileSize) {
                end = fileSize;
            }
            chunkInfo = new ChunkInfo(n, fileUrl, start,
                    end - 1, 0);
            chunkInfos.add(chunkInfo);
            start = start + chunkLength;
        }

        // The rows are inserted before any task starts, so persistProgress always has a row to
        // update.
        saveChunks(chunkInfos);
        for (ChunkInfo chunkInfo : chunkInfos) {
            ChunkDownloadTask downloadTask = new ChunkDownloadTask(chunkInfo, latch);
            TaskExecutor.getInstance().execute(downloadTask);
        }
        try {
            // Blocks until every chunk has either succeeded or run out of retries. If interrupted,
            // it returns without finishing.
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and chunkFailed makes the transfer unsuccessful. The
            // method returns without notifying the listener, and chunk tasks may still be running.
            e.printStackTrace();
            chunkFailed = true;
            Thread.currentThread().interrupt();
            return;
        }
        // The stored records are deleted only when a listener is set; with no listener they stay
        // in the database.
        if (isTransferSuccessful() && listener != null) {
            DownloadDbManager.getInstance().deleteByUrl(task.getUrl());
            listener.onFinished(task);
        }
    }

    private long getFileSize(String fileUrl) throws Exception {

        // The HEAD request goes through DoRequestUtil's shared client and carries none of the task
        // headers that downloadChunk sends.
        Request request = new Request.Builder().url(fileUrl).head().build();
        Call call = DoRequestUtil.getInstance().getOkHttpClient().newCall(request);
        Response response = call.execute();
        try {
            if (!response.isSuccessful()) {
                return -1;
            }
            String contentLength = response.header("Content-Length");
            if (contentLength == null) {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
            // Long.parseLong throws NumberFormatException if the header isn't a number, and that
            // propagates out of prepare.
            return Long.parseLong(contentLength);
        } finally {
            response.close();
        }
    }


    private void downloadChunk(ChunkInfo chunkInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + chunkInfo.toString());

        // HTTP ranges are inclusive: start 1000 and end 1999 request "bytes=1000-1999", which is
        // 1000 bytes. On resume, start has already been moved forward by the completed size.
        Request.Builder builder = new Request.Builder().url(requestUrl)
                .header("Range", "bytes=" + chunkInfo.getStartPosition() + "-" + chunkInfo.getEndPosition());

        Map<String, String> heads = task.getHeaders();
        if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                builder.addHeader(key, heads.get(key));
            }
        }
        Request request = builder.build();
        Call call = createHttpClient().newCall(request);
        Response response = call.execute();
        try {
            // A non-2xx status becomes an IOException, which ChunkDownloadTask catches and
            // retries.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }
            ResponseBody body = response.body();
            if (body != null) {
                InputStream is = body.byteStream();
                if (is == null) {
                    return;
                }

                // Mode "rw" creates the file if it is missing. Each chunk opens its own handle and
                // seeks to its start, so parallel chunks write separate regions of one file.
                RandomAccessFile fos = new RandomAccessFile(localFile, "rw");
                fos.seek(chunkInfo.getStartPosition());
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = is.read(buf)) != -1) {
                        fos.write(buf, 0, read);
                        // After every buffer read, the chunk's completed size grows and is written
                        // to the database, then the read count goes to updateProgress. That makes
                        // one database update per read.
                        chunkInfo.setCompletedSize(chunkInfo.getCompletedSize() + read);
                        persistProgress(chunkInfo);
                        updateProgress(read);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            response.close();
        }
    }

    private void saveChunk(ChunkInfo chunkInfo) {
        DownloadDbManager.getInstance().insertChunk(chunkInfo);
    }

    private void persistProgress(ChunkInfo chunkInfo) {
        DownloadDbManager.getInstance().updateChunkProgress(chunkInfo.getUrl(),
                chunkInfo.getChunkId(), chunkInfo.getCompletedSize());
    }

    private void saveChunks(List<ChunkInfo> chunkInfos) {
        DownloadDbManager.getInstance().insertChunks(chunkInfos);
    }

    private void downloadChunks(DownloadTask task, List<ChunkInfo> chunkInfos) {
        int size = chunkInfos.size();
        CountDownLatch countDownLatch = new CountDownLatch(size);
        for (int i = 0; i < size; i++) {
            ChunkInfo temp = chunkInfos.get(i);
            // resume from where the previous download of this chunk stopped
            temp.setStartPosition(temp.getStartPosition() + temp.getCompletedSize());
            ChunkDownloadTask chunkDownloadTask = new ChunkDownloadTask(temp, countDownLatch);
            TaskExecutor.getInstance().execute(chunkDownloadTask);
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            chunkFailed = true;
            Thread.currentThread().interrupt();
            return;
        }
        if (isTransferSuccessful() && listener != null) {
            DownloadDbManager.getInstance().deleteByUrl(task.getUrl());
            listener.onFinished(this.task);
        }
    }

    /**
     * The database receives only this read's byte count, not a running total, along with a literal
     * 0.
     */
    @Override
    protected void updateProgress(long progress) {
        super.updateProgress(progress);
        DownloadDbManager.getInstance().updateFileProgress(task.getUrl(),
                progress, 0);
    }

    /**
     * Downloads one chunk, making up to maxRetries + 1 attempts. It counts the latch down after a
     * successful attempt or when it gives up.
     */
    private class ChunkDownloadTask implements Runnable {

        private ChunkInfo chunkInfo;
        private CountDownLatch latch;
        private int retryCount = 0;
        private int maxRetries = 2;
        private long retryDelayMillis = 2000;
        /**
         * Each attempt resets completedSize to this value while startPosition stays put, so a
         * retry rewrites the chunk from its start.
         */
        private final long initialCompletedSize;

        public ChunkDownloadTask(ChunkInfo chunkInfo, CountDownLatch latch) {
            this.chunkInfo = chunkInfo;
            this.latch = latch;
            this.initialCompletedSize = chunkInfo.getCompletedSize();
        }

        @Override
        public void run() {
            runWithRetry();
        }

        private void runWithRetry() {
            try {
                download();
            } catch (Exception e) {
                // With maxRetries 2, a third failure brings retryCount to 3, which is greater than
                // 2, and hands the error to handleError.
                retryCount++;
                if (retryCount > maxRetries) {
                    handleError(e);
                } else {
                    waitAndRetry();
                }
            }
        }

        private void download() throws IOException {
            chunkInfo.setCompletedSize(initialCompletedSize);
            persistProgress(chunkInfo);
            MultiChunkDownloadHandler.this.downloadChunk(chunkInfo);
            transferSuccessful = true;
            DownloadDbManager.getInstance().deleteChunk(chunkInfo.getUrl(), chunkInfo.getChunkId());
            if (latch != null) {
                latch.countDown();
            }
        }

        private void waitAndRetry() {
            try {
                // Waits 2000 ms between attempts; an interrupt is swallowed and the retry still
                // runs.
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            task.setStatus(4);
            // Recursion is bounded by maxRetries, so the stack grows by at most a few frames.
            runWithRetry();
        }

        private void handleError(Exception e) {
            e.printStackTrace();
            chunkFailed = true;
            // Both flags are set, so isTransferSuccessful stays false even if other chunks later
            // succeed.
            transferSuccessful = false;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                // Each failing chunk reports its own error, so several failed chunks give several
                // onError calls.
                listener.onError(100003, task, e);
            }
        }
    }
}

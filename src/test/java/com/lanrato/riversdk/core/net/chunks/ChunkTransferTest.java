/*
 * Drives BaseTaskHandler through OneChunk, a subclass that reads and writes one 4-byte chunk, and
 * records each DownloadListener callback as a string in events. Each test checks the whole list,
 * so it fixes both which callbacks arrive and their order. A good transfer gives ready, start,
 * finished. A refused chunk gives error 100003, a zero total size gives error 100007, and a cancel
 * gives stop. Tests that run several tasks clear events between them.
 */
package com.lanrato.riversdk.core.net.chunks;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chunked transfer that the log upload runs on: what the listener is told, in which order,
 * and when a task may start again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChunkTransferTest {

    private final List<String> events = new ArrayList<>();

    /** One chunk of four bytes, sent on the calling thread. */
    private static class OneChunk extends BaseTaskHandler {
        long size = 4;
        boolean accepted = true;
        boolean cancelWhileReading;
        boolean readFails;
        private boolean sent;

        OneChunk() {
            // With no executor the whole transfer runs inside startTask, so each assertion can
            // follow it directly.
            setExecutor(null);
        }

        @Override
        protected void prepare(DownloadTask task) {
            // Resetting sent here lets the same handler send its chunk again when a task starts a
            // second time.
            sent = false;
        }

        @Override
        protected int getNextChunkSize() {
            // This returns 4 until the chunk is written and 0 after it, which the tests expect to
            // end the transfer.
            return sent ? 0 : 4;
        }

        @Override
        protected byte[] readChunk(DownloadTask task) throws Exception {
            // Cancels from inside the first read, as another thread might do mid-transfer; with
            // readFails set, the read then also throws, as a closed stream would.
            if (cancelWhileReading && !sent) {
                cancelTask();
                if (readFails) {
                    throw new IOException("closed");
                }
            }
            return new byte[4];
        }

        @Override
        protected void writeChunk(byte[] chunkByteArray, DownloadTask task) {
            sent = true;
        }

        @Override
        protected long getTotalSize() {
            return size;
        }

        @Override
        protected boolean isChunkAccepted() {
            return accepted;
        }
    }

    /**
     * Every task gets a listener that only appends to events; onProgress records nothing, so the
     * lists hold only lifecycle callbacks.
     */
    private DownloadTask taskOf(OneChunk handler) {
        return new DownloadTask.ChunkTaskBuilder()
                .setName("uploadLog")
                .setTargetUrl("https://logcenter.example/sdkLog/uploadPart")
                .setHandler(handler)
                .setTaskHandlerListener(new DownloadListener() {
                    public void onReady(DownloadTask task) {
                        events.add("ready");
                    }

                    public void onStart(DownloadTask task) {
                        events.add("start");
                    }

                    public void onProgress(long completedSize, long totalSize) {
                    }

                    public void onStop(DownloadTask task) {
                        events.add("stop");
                    }

                    public void onFinished(DownloadTask task) {
                        events.add("finished");
                    }

                    public void onError(int errorCode, DownloadTask task, Exception e) {
                        events.add("error " + errorCode);
                    }
                })
                .build();
    }

    @Test
    public void transferOnTheCallingThreadIsReadyStartedAndFinishedOnce() {
        OneChunk handler = new OneChunk();
        handler.startTask(taskOf(handler));
        // A cancel after the task has finished adds no stop event.
        handler.cancelTask();
        assertEquals(Arrays.asList("ready", "start", "finished"), events);
    }

    @Test
    public void rejectedOrCancelledTransferIsNotFinished() {
        OneChunk rejected = new OneChunk();
        rejected.accepted = false;
        rejected.startTask(taskOf(rejected));
        // A chunk that isChunkAccepted refuses ends in error 100003 and never reaches finished.
        assertEquals(Arrays.asList("ready", "start", "error 100003"), events);

        events.clear();
        OneChunk cancelled = new OneChunk();
        cancelled.cancelWhileReading = true;
        cancelled.startTask(taskOf(cancelled));
        assertEquals(Arrays.asList("ready", "start", "stop"), events);

        // The read that the cancel interrupts fails; the cancel has already been reported.
        events.clear();
        OneChunk failed = new OneChunk();
        failed.cancelWhileReading = true;
        failed.readFails = true;
        failed.startTask(taskOf(failed));
        assertEquals(Arrays.asList("ready", "start", "stop"), events);
    }

    @Test
    public void missingFileOrCancelledTaskCanStartAgain() {
        OneChunk handler = new OneChunk();
        handler.size = 0;
        DownloadTask task = taskOf(handler);
        handler.startTask(task);
        // A total size of 0 fails before start with error 100007 and status -1; the same task
        // object then starts normally once the size is 4.
        assertEquals(-1, task.getStatus());
        handler.size = 4;
        handler.startTask(task);
        assertEquals(Arrays.asList("ready", "error 100007", "ready", "start", "finished"), events);

        events.clear();
        OneChunk cancelled = new OneChunk();
        DownloadTask again = taskOf(cancelled);
        // A cancel before any start reports stop at once and does not stop the next startTask from
        // running to finished.
        cancelled.cancelTask();
        cancelled.startTask(again);
        assertEquals(Arrays.asList("stop", "ready", "start", "finished"), events);
    }
}

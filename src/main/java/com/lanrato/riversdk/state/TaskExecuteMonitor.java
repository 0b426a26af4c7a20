/*
 * Logs task durations: start stores the current time under the task name and end logs the elapsed
 * milliseconds, so both calls must use the same name.
 */
package com.lanrato.riversdk.state;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;

/**
 * 任务执行监视器，用于监听任务执行的耗时
 */
public class TaskExecuteMonitor {

    private static final String TAG = "TaskExecuteMonitor";
    private HashMap<String, Long> startTimes;

    public TaskExecuteMonitor() {
        this.startTimes = new HashMap<>();
    }

    /**
     * Does nothing without a prior start; the entry is kept afterwards, and a start at 1000 with
     * end at 1250 logs a cost of 250 ms.
     */
    public synchronized void end(String taskName){
        if(startTimes.containsKey(taskName)){
            long startTime = startTimes.get(taskName);
            long endTime = System.currentTimeMillis();
            LogHelper.i(TAG, taskName + " end time: " + endTime);
            LogHelper.i(TAG, taskName + " cost time: " + (endTime - startTime) + " ms.");
        }
    }

    public synchronized void start(String taskName){
        long startTime = System.currentTimeMillis();
        LogHelper.i(TAG, taskName + " start time:" + startTime);
        startTimes.put(taskName, startTime);
    }
}

/*
 * Callback invoked once a task has run, used by schedulers and projects to react to completions.
 */
package com.lanrato.riversdk.state;

/**
 * 任务完成监听
 */
public interface TaskExecuteListener {

    void onTaskFinished(Task2 task);
}

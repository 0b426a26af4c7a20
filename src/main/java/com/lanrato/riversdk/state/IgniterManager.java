/*
 * Builds a dependency graph of Task2 objects through a chained API and runs it: target(task)
 * selects the task being configured, dependsOn and dependsOnName hang it after earlier tasks, and
 * start commits the last target and dispatches ready work. Tasks without dependencies collect in
 * pendingTasks and move into readyQueue on start; every other task waits until its preTasks list
 * empties. The manager registers itself as each task's finish listener, so onTaskFinished informs
 * added listeners, drops the task from taskMap, releases its sorted successors and dispatches the
 * next ready task. Configuration must come before start, because dependsOn refuses tasks that are
 * finished or gone from taskMap.
 */
package com.lanrato.riversdk.state;

import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 点火器管理，用于管理点火器
 */
public class IgniterManager implements TaskExecuteListener {

    private static final String TAG = "IgniterManager";

    //任务执行监视器，主要关注任务执行的耗时
    private TaskExecuteMonitor monitor;
    private List<TaskExecuteListener> listeners; //存放TaskExecuteListener
    /**
     * 未设置依赖的目标任务，启动时放入准备就绪的队列
     */
    private List<Task2> pendingTasks;
    private ConcurrentLinkedQueue<Task2> readyQueue; //准备就绪的队列
    //是否有设置任务依赖的标记
    private AtomicBoolean hasDependencies;
    /**
     * Keyed by task name; entries are removed when a task finishes, so lookups only find tasks
     * still pending or running.
     */
    private ConcurrentHashMap<String, Task2> taskMap; //用于缓存保存的Task
    private Task2 targetTask; //当前设置的目标Task


    public IgniterManager() {
        listeners = new ArrayList<>();
        hasDependencies = new AtomicBoolean(false);
        pendingTasks = new ArrayList<>();
        readyQueue = new ConcurrentLinkedQueue<>();
        taskMap = new ConcurrentHashMap<>();
        monitor = new TaskExecuteMonitor();
    }

    /**
     * Polls at most one task per call, so with several roots only the head starts on start(); the
     * rest leave the queue as later tasks finish. Tasks flagged runOnUiThread are posted to the UI
     * thread, others go to TaskExecutor when called on the main thread and otherwise run inline,
     * in which case the task's finish callback re-enters onTaskFinished on this same thread before
     * this method returns.
     */
    private void dispatchNext() {
        if(readyQueue.isEmpty()){
            return;
        }
        Task2 task = readyQueue.poll();
        if(task != null){
            //根据runOnUiThread来决定是否放到主线程中执行
            if(task.runOnUiThread()){
                TaskExecutor.getInstance().runOnUiThread(task);
            }else{
                //根据当前线程来执行Task
                if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                    TaskExecutor.getInstance().execute(task);
                }else{
                    task.run();

                }
            }

        }
    }

    /**
     * 设置某个任务依赖指定的任务列表，即添加启动后的任务列表
     * @param tasks 设为依赖的任务列表
     */
    public IgniterManager dependsOn(Task2... tasks){
        if(targetTask == null){
            LogHelper.e(IgniterManager.TAG, "please add a task first!!!");
            return this;
        }
        if(tasks == null || tasks.length == 0){
            LogHelper.e(IgniterManager.TAG, "target tasks is empty!!!");
            return this;
        }
        Task2 task = null;
        for(int i=0, len=tasks.length; i<len; i++){
            task = tasks[i];
            // ConcurrentHashMap.contains checks values, so this asks whether the task object
            // itself is still registered, not its name.
            if(task == null || !taskMap.contains(task)){
                //因为会在任务完成后检查依赖，如果已经有任务完成了则依赖计数减不了，此时任务就无法开始了
                LogHelper.e(IgniterManager.TAG, "the dependsOn task[" + StringUtils.valueOf(task) + "] is null or" +
                        " finished!!!");
            }else if(!task.isFinished()){
                //将目标Task添加在指定依赖的后面
                task.addAfterTask(targetTask);
                hasDependencies.set(true);
            }
        }
        return this;
    }

    /**
     * 设置启动任务(意味着在该任务后添加过的任务都是在它的after中)
     * 可以直接传递链式调用
     * @param task 启动任务
     */
    public IgniterManager target(Task2 task){
        if(task == null){
            LogHelper.e(IgniterManager.TAG, "target task is null!!!");
            return this;
        }
        // The previous target is committed before it is replaced, so a task configured without any
        // dependsOn lands in pendingTasks as a root.
        commitTarget();
        task.registerTaskExecuteListener(this);
        task.setMonitor(monitor);
        // Each target starts with no dependencies; any successful dependsOn sets the flag, and
        // while it stays false commitTarget treats the target as a root.
        hasDependencies.set(false);
        //成为新启动的任务
        targetTask = task;
        //加入缓存列表中
        taskMap.put(task.getTaskName(), task);
        return this;
    }

    /** Renames the current target, so that it is found under the new name. */
    public IgniterManager setName(String name) {
        // The entry is moved to the new key so getTask and dependsOnName find the task under its
        // new name; without a target nothing changes.
        if (targetTask != null) {
            taskMap.remove(targetTask.getTaskName());
            targetTask.setTaskName(name);
            taskMap.put(name, targetTask);
        }
        return this;
    }

    /**
     * 设置某个任务依赖指定的任务，即添加启动后的任务
     * @param task 设为依赖的任务
     */
    public IgniterManager dependsOn(Task2 task){
        if(targetTask == null){
            LogHelper.e(IgniterManager.TAG, "please add a task first!!!");
            return this;
        }
        if(task == null){
            LogHelper.e(IgniterManager.TAG, "target task is null!!!");
            return this;
        }
        if(!taskMap.contains(task)){
            //因为会在任务完成后检查依赖，如果已经有任务完成了则依赖计数减不了，此时任务就无法开始了
            LogHelper.e(IgniterManager.TAG, "the dependsOn task[" + task.getTaskName() + "] is finished!!!");
            return this;
        }
        if(!task.isFinished()){
            //将目标Task添加在指定依赖的后面
            task.addAfterTask(targetTask);
            hasDependencies.set(true);
        }
        return this;
    }

    public void clear() {
        listeners.clear();
        taskMap.clear();
        readyQueue.clear();
    }

    /**
     * 启动第一个Task
     * 此处链式调用后，需要在commitTarget()中提交最后一个Target的
     */
    public void start() {
        // The last target has no following target call to commit it, so it is committed here;
        // clearing targetTask keeps a later commit from adding it twice.
        commitTarget(); //需要在最后提交target
        //准入准备就绪队列
        readyQueue.addAll(pendingTasks);
        pendingTasks.clear();
        targetTask = null;
        dispatchNext();
    }

    /**
     * 立即启动第一个Task
     */
    public void startNow() {
        commitTarget(); //需要在最后提交target
        readyQueue.addAll(pendingTasks);
        pendingTasks.clear();
        targetTask = null;
        dispatchNext();
    }

    public Task2 getTask(String targetTaskName) {
        if(TextUtils.isEmpty(targetTaskName) || !taskMap.containsKey(targetTaskName)){
            return null;
        }
        return taskMap.get(targetTaskName);
    }

    public void removeListener(TaskExecuteListener listener) {
        if(listener != null){
            if(listeners.contains(listener)){
                listeners.remove(listener);
            }
        }
    }

    /**
     * A target that got at least one dependency is reached through releaseAfterTask instead, so
     * adding it here as well would run it twice.
     */
    private void commitTarget(){
        //链式调用中任务未设置依赖就需要提交自己
        if(!hasDependencies.get()){
            if(targetTask != null){
                pendingTasks.add(targetTask);
            }

        }
    }

    /**
     * 按名称设置某个任务依赖指定的任务，即添加启动后的任务
     * @param targetTaskName 设为依赖的任务的名称
     */
    public IgniterManager dependsOnName(String targetTaskName){
        if(targetTask == null){
            LogHelper.e(IgniterManager.TAG, "please add a task first!!!");
            return this;
        }
        // An empty name, or one missing from taskMap because it was never registered or already
        // finished, leaves the target unlinked with only a warning.
        if(TextUtils.isEmpty(targetTaskName) || !taskMap.containsKey(targetTaskName)){
            LogHelper.w(IgniterManager.TAG, "taskName[" + targetTaskName + "] target task finished!!!");
            return this;
        }
        Task2 task = taskMap.get(targetTaskName);
        if(task != null && !task.isFinished()){
            //将目标Task添加在指定依赖的后面
            task.addAfterTask(targetTask);
            hasDependencies.set(true);
        }
        return this;
    }


    /**
     * 添加任务监听器
     */
    public void addListener(TaskExecuteListener listener) {
        listeners.add(listener);
    }

    /**
     * 任务完成的回调
     * @param task 完成回调的Task对象
     */
    @Override
    public void onTaskFinished(Task2 task) {
        LogHelper.e(TAG, "onTaskFinished task=" + task.getTaskName());
        if(!listeners.isEmpty()){
            for(TaskExecuteListener listener : listeners){
                listener.onTaskFinished(task);
            }
        }
        if(taskMap.containsKey(task.getTaskName())){
            taskMap.remove(task.getTaskName()); //完成了就不缓存了
        }

        //此处会按优先级对after中的任务进行排序
        if(task.hasNext()){
            // Successors are sorted by descending priority first, so among tasks released together
            // the higher-priority one is queued ahead.
            TaskSorter.sort(task.getAfterTasks());
            for(Task2 next : task.getAfterTasks()){
                releaseAfterTask(task, next);
            }
        }
        dispatchNext();
    }

    /**
     * 释放任务的依赖计数，依赖全部释放后放入准备就绪的队列
     */
    public synchronized void releaseAfterTask(Task2 task, Task2 afterTask) {

        // An already empty list means the task was queued before, and returning keeps it from
        // being queued again. Example: C with preTasks [A, B] keeps waiting after A finishes ([B])
        // and is offered once B finishes and the list becomes empty.
        if(afterTask.getPreTasks().isEmpty()){
            return;
        }
        afterTask.getPreTasks().remove(task);
        if(afterTask.getPreTasks().isEmpty()){
            readyQueue.offer(afterTask);
        }
    }
}

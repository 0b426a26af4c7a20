/*
 * Base unit of work for the scheduling graph: each task keeps lists of preceding and following
 * tasks, a priority used when ordering successors, a thread priority and whether it must run on
 * the UI thread. addAfterTask makes links in pairs, recording this task as the successor's
 * predecessor, and removeAfterTask undoes both sides. run drives the IDLE, RUNNING, FINISHED
 * sequence around execute, times it through the shared monitor, notifies listeners and then clears
 * its links.
 */
package com.lanrato.riversdk.state;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务基类，可用于任务集的嵌套使用
 */
public abstract class Task2 implements Runnable {
    private static final String TAG = "Task";
    private volatile ArrayList<Task2> afterTasks;
    private volatile ArrayList<Task2> preTasks;
    protected List<TaskExecuteListener> taskExecuteListeners;

    private String taskName;
    protected TaskExecuteMonitor monitor;

    private int taskPriority; //the higher the priority, the first to be executed。任务优先级，等级从1到4
    private int threadPriority; //setThreadPriority()中的优先级
    private boolean runOnUiThread; //是否运行在UI线程，true表示是运行在主线程
    private AtomicInteger taskState;

    public Task2(String name) {
        this(name, Phase.TWO, false);
    }

    /**
     * taskPriority is set to 2 and then overwritten by the argument; the one-argument constructor
     * passes Phase.TWO, so its default is the same value.
     */
    public Task2(String name, int taskPriority, boolean runOnUiThread) {
        this.preTasks = new ArrayList<>();
        this.afterTasks = new ArrayList<>();
        this.taskPriority = 2; //默认优先级为2
        this.threadPriority = Process.THREAD_PRIORITY_BACKGROUND; //线程优先级
        this.taskState = new AtomicInteger(State.IDLE);
        this.taskExecuteListeners = new ArrayList<>();
        //设置优先级
        this.taskPriority = taskPriority;
        this.taskName = name;
        this.runOnUiThread = runOnUiThread;
    }

    /**
     * 添加后续任务，并把自己登记为其前置任务
     */
    protected synchronized void addAfterTask(Task2 task){
        if(task != null){
            afterTasks.add(task);
            task.addPreTask(this);
        }
    }

    /**
     * Only records the back link; addAfterTask calls this so both lists stay in step.
     */
    protected synchronized void addPreTask(Task2 task) {
        preTasks.add(task);
    }

    protected synchronized void addAfterTask(Task2... tasks){
        if(tasks == null || tasks.length == 0){
            return;
        }
        for(int i=0, size = tasks.length; i<size; i++){
            addAfterTask(tasks[i]);
        }
    }

    public abstract void execute();

    public ArrayList<Task2> getAfterTasks() {
        return afterTasks;
    }

    public ArrayList<Task2> getPreTasks() {
        return preTasks;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    /**
     * 判断是否有下一个可执行Task节点
     */
    public synchronized boolean hasNext() {
        return afterTasks.size() > 0;
    }

    /**
     * True only after run or a project's finish callback switched the state to FINISHED; dependsOn
     * skips linking to such tasks.
     */
    public boolean isFinished() {
        return taskState.get() == State.FINISHED;
    }

    /**
     * 任务完成时的回调
     */
    protected void notifyFinished() {
        if (!taskExecuteListeners.isEmpty()) {
            for (TaskExecuteListener listener : taskExecuteListeners) {
                listener.onTaskFinished(this);
            }
        }
    }

    /**
     * 回收Task相关数据
     */
    protected void recycle() {
        afterTasks.clear();
        preTasks.clear();
    }

    /**
     * 添加任务监听器
     */
    public void registerTaskExecuteListener(TaskExecuteListener listener) {
        taskExecuteListeners.add(listener);
    }

    /**
     * Returns without change when the link is absent, so dropping the finish anchor from a task
     * that never had it does nothing.
     */
    protected synchronized void removeAfterTask(Task2 task) {
        if(task == null || !afterTasks.contains(task)){
            return;
        }
        afterTasks.remove(task);
        task.removePreTask(this);
    }

    protected synchronized void removePreTask(Task2 task) {
        if(task == null || !preTasks.contains(task)){
            return;
        }
        preTasks.remove(task);
    }

    @Override
    public void run() {
        String threadName = Thread.currentThread().getName();
        LogHelper.d(Task2.TAG, getTaskName() + " run on thread[" + threadName + "]");
        // Applies threadPriority to whichever thread runs the task, including the main thread or a
        // caller thread when dispatched inline.
        Process.setThreadPriority(threadPriority);
        switchState(State.IDLE);
        if(monitor != null){
            monitor.start(getTaskName());
        }
        switchState(State.RUNNING);
        execute();
        switchState(State.FINISHED);
        if(monitor != null){
            monitor.end(getTaskName());
        }
        // Listeners are notified before recycle because a scheduler reads getAfterTasks in
        // onTaskFinished; clearing first would leave the successors unreleased.
        notifyFinished();
        recycle();
    }

    public boolean runOnUiThread() {
        return runOnUiThread;
    }

    public void setMonitor(TaskExecuteMonitor monitor){
        this.monitor = monitor;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    /**
     * Despite the parameter name, any State value is accepted.
     */
    protected void switchState(int stateFinished) {
        this.taskState.set(stateFinished);
    }

    @Override
    public String toString() {
        return this.taskName + ":" + super.toString();
    }

    /**
     * Task priorities from 1 to 4; TaskSorter puts higher values first, so FOUR is queued ahead of
     * ONE among released siblings.
     */
    public static final class Phase {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;

    }

    /**
     * Values held by taskState; only FINISHED is read back, through isFinished.
     */
    public static final class State {

        public final static int IDLE = 0; //没有执行
        public final static int RUNNING = 1; //正在执行
        public final static int FINISHED = 2; //执行完成
    }
}

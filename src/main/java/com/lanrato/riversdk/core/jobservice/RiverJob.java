/*
 * Named unit of work that RiverJobManager runs when the system starts its job. The name's hash
 * code becomes the platform job id. The flag picks the worker or main thread, and the listener is
 * set just before dispatch. RiverJobService releases the system job only when onFinished is called
 * on that listener.
 */
package com.lanrato.riversdk.core.jobservice;

public abstract class RiverJob implements Runnable {

    private String jobName;

    private boolean workOnThreadFlag = true;

    private JobListener listener;

    public RiverJob(String name) {
        this.jobName = name;
    }

    public JobListener getListener() {
        return listener;
    }

    public String getName() {
        return jobName;
    }

    public boolean runOnWorkThread() {
        return workOnThreadFlag;
    }

    public void setListener(JobListener listener) {
        this.listener = listener;
    }

    /**
     * 是否在工作线程运行任务
     * @param flag
     */
    public void setRunOnWorkThread(boolean flag) {
        this.workOnThreadFlag = flag;
    }


    public interface ScheduleListener {
        void onScheduleFailed();
    }

    public interface JobListener {
        void onFinished();
    }
}

/*
 * Singleton that hands RiverJobs to the platform JobScheduler and runs them when RiverJobService
 * is started. schedule2 turns a JobInfo2 into a JobInfo keyed by the job name's hash code and
 * caches the RiverJob under that id. runJob later looks up that id and dispatches the job to the
 * main or worker thread. Context, scheduler and component come from init, or are built lazily from
 * the current activity when init stored nothing.
 */
package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * 系统服务任务调度管理
 *
 */
public class RiverJobManager {

    private final static String TAG = "RiverJobManager";


    //扔给系统调度的工作
    private SparseArray<RiverJob> pendingJobs = new SparseArray();

    private static volatile RiverJobManager instance;

    private Context context;

    private ComponentName jobComponent;

    private JobScheduler jobScheduler;


    private RiverJobManager() {}

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static RiverJobManager getInstance() {
        if (instance == null) {
            synchronized (RiverJobManager.class) {
                if (instance == null) {
                    instance = new RiverJobManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        //5.0以上才支持JobService
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.jobComponent = new ComponentName(this.context, RiverJobService.class);
    }

    private Context resolveContext() {
        // Fallback for when init was never called or returned early; it stays null if no activity
        // is current, and callers then give up.
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    private JobScheduler getJobScheduler() {
        if (jobScheduler == null && resolveContext() != null) {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return jobScheduler;
    }

    private ComponentName getJobComponent() {
        if (jobComponent == null && resolveContext() != null) {
            jobComponent = new ComponentName(resolveContext(), RiverJobService.class);
        }
        return jobComponent;
    }

    /**
     * API 21以上
     */
    public synchronized void  schedule2(JobInfo2 jobInfo2, RiverJob.ScheduleListener scheduleListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (jobInfo2 == null || jobInfo2.getJob() == null) {
            return;
        }

        if (getJobComponent() == null || getJobScheduler() == null) {
            return;
        }

        // For example, a job named "A" gets id 65. Two names with equal hash codes share one id,
        // so the second is skipped while the first is cached.
        int id = jobInfo2.getJob().getName().hashCode();
        if (pendingJobs.get(id) != null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(id, getJobComponent());

        if (jobInfo2.getDelayTime() != 0) {
            builder.setMinimumLatency(jobInfo2.getDelayTime());
        }

        if (jobInfo2.getDeadline() != 0) {
            builder.setOverrideDeadline(jobInfo2.getDeadline());
        }

        if (jobInfo2.getNetworkType() == 1) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }

        builder.setRequiresCharging(jobInfo2.isCharging());

        if (jobInfo2.getExtras() != null && jobInfo2.getExtras().size() > 0) {
            builder.setExtras(jobInfo2.getExtras());
        }

        //本地临时缓存
        pendingJobs.put(id, jobInfo2.getJob());

        //提交给系统进行调度
        LogHelper.d(TAG,"Scheduling job");
        //Use this "result" to decide whether to receive a "Scheduled failed" callback.
        int result = getJobScheduler().schedule(builder.build());
        if (result <= 0) {
            // A result of 0 (RESULT_FAILURE) or less means the job was not scheduled
            pendingJobs.remove(id);
            if (scheduleListener != null) {
                scheduleListener.onScheduleFailed();
            }
        }

    }

    /**
     * 系统调度执行该任务
     * @param jobParameters
     * @param listener
     */
    public void runJob(final JobParameters jobParameters, final RiverJob.JobListener listener) {
        final RiverJob pendingJob;
        // Only the lookup holds the lock; the job itself runs outside it, so scheduling is not
        // blocked.
        synchronized (this) {
            pendingJob = pendingJobs.get(jobParameters.getJobId());
        }
        // An id missing from the cache, for example after the process restarted, runs nothing and
        // never calls the listener.
        if (pendingJob == null) {
            return;
        }

        dispatchJob(pendingJob, listener);
    }

    private void dispatchJob(final RiverJob jobWrapper, final RiverJob.JobListener listener) {
        //task  是否跑在工作线程
        jobWrapper.setListener(listener);

        if (jobWrapper.runOnWorkThread()) {
            TaskExecutor.getInstance().executeOnWorkThread(jobWrapper);
        } else {
            TaskExecutor.getInstance().executeOnMainThread(jobWrapper);
        }
    }

    /**
     * Cancels every job this app has with JobScheduler, not only those in pendingJobs, and leaves
     * pendingJobs unchanged.
     */
    public void cancelAll2() {
        if (getJobScheduler() == null) {
            return;
        }

        try {
            getJobScheduler().cancelAll();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}

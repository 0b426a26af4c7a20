/*
 * System entry point for jobs scheduled by RiverJobManager. It forwards each start to runJob and
 * releases the job once the RiverJob reports it has finished.
 */
package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * 来自系统调度中，回发的任务
 */
public class RiverJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        RiverJobManager.getInstance().runJob(jobParameters, new RiverJob.JobListener() {
            @Override
            public void onFinished() {
                jobFinished(jobParameters, false);
            }
        });

        // Returning true keeps the job held until jobFinished is called from onFinished; false
        // there means no retry.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

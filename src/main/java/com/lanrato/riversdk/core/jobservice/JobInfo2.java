/*
 * Describes one job request: network and charging needs, deadline, delay, extras and the RiverJob
 * to run. Builder copies its fields into a new instance, and RiverJobManager.schedule2 turns it
 * into a platform JobInfo.
 */
package com.lanrato.riversdk.core.jobservice;

import android.os.PersistableBundle;

public class JobInfo2 {

    /**
     * A value of 1 asks for an unmetered network when scheduled; any other value, including the
     * default 0, means any network.
     */
    private int networkType;

    private boolean charging;

    /**
     * Milliseconds, passed to setOverrideDeadline; 0 means no deadline is set.
     */
    private long deadline;

    /**
     * Milliseconds, passed to setMinimumLatency; 0 means no minimum delay.
     */
    private long delayTime;

    private RiverJob job;

    private PersistableBundle extras;

    /**
     * Leaves job null, which schedule2 ignores.
     */
    public JobInfo2() {}

    public PersistableBundle getExtras() {
        return extras;
    }

    public RiverJob getJob() {
        return job;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isCharging() {
        return charging;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public static final class Builder {

        private int networkType = 0;
        private boolean charging = false;
        private long deadline = 0l;
        private long delayTime = 0l;
        private PersistableBundle extras;
        private RiverJob job;

        public JobInfo2 build() {
            JobInfo2 info2 = new JobInfo2();
            info2.charging = charging;
            info2.networkType = networkType;
            info2.deadline = deadline;
            info2.delayTime = delayTime;
            // Only the bundle reference is copied, so later edits to that bundle show up in the
            // built instance.
            info2.extras = extras;
            info2.job = job;
            return info2;
        }

        public Builder setCharging(boolean mCharging) {
            charging = mCharging;
            return this;
        }

        public Builder setDeadline(long ddl) {
            deadline = ddl;
            return this;
        }
        public Builder setDelayTime(long t) {
            delayTime = t;
            return this;
        }

        public Builder setExt(PersistableBundle ext) {
            extras = ext;
            return this;
        }
        public Builder setJob(RiverJob mJob) {
            job = mJob;
            return this;
        }
        public Builder setNetWorkType(int type) {
            networkType = type;
            return this;
        }
    }

}

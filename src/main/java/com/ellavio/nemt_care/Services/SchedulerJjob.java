package com.ellavio.nemt_care.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The periodic job MainFragmentActivity schedules: it starts TestServices again while the driver
 * is logged in.
 */
public class SchedulerJjob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        TestServices.startWhileLoggedIn(this);
        // The work is done before returning, so false marks the job finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped run is not retried; the next period starts it again.
        return false;
    }
}

/*
 * Job service that starts LockService when a job starts, when it is stopped and when the task is
 * removed. Both job callbacks return false, so no work stays pending with the scheduler.
 */
package com.beldezo.app;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private static long lastUpdateTime;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("JobSchedulerService", "Thread.currentThread：" + Thread.currentThread().getName());
        Log.i("JobSchedulerService", "lastUpdateTime：" + lastUpdateTime);
        startService(new Intent(getApplication(), LockService.class));
        // Returning false reports the work as already done, so jobFinished is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        startService(new Intent(getApplication(), LockService.class));
        // Returning false asks the scheduler not to reschedule this job.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        startService(new Intent(getApplication(), LockService.class));
    }
}

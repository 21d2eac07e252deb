/*
 * Scheduled job that runs the push service: each run starts a service by an action built from the
 * push app id, limited to this package.
 */
package com.quadavan.library.push;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushJobService extends JobService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            Intent intent = new Intent("ouj.service.PushJobService." + Push.getAppId(this));
            intent.setPackage(getPackageName());
            startService(intent);
        } catch (NullPointerException ignored) {
        }
        // Returning true tells the system the job is still working after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

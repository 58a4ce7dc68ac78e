/*
 * Service that starts LockService each time it receives a start command, and on creation registers
 * its own class with DaemonScheduler, passing 60.
 */
package com.beldezo.app.core.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.beldezo.app.LockService;

public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        DaemonScheduler.schedule(this, DaemonService.class, 60);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service runs only through start requests.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DaemonService", "onStartCommand");
        startService(new Intent(this, LockService.class));
        return super.onStartCommand(intent, flags, startId);
    }


}

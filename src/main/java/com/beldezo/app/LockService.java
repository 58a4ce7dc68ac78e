/*
 * Runs as a sticky foreground service that watches which app is in front and shows a lock overlay
 * over apps in the locked set. A Timer polls TopAppDetector, and intents carrying the
 * accessibility action feed the same handleForegroundApp path. Its decisions go to a main-thread
 * handler, which shows or hides the LockScreenOverlay. Local broadcasts change the locked set,
 * lock mode, vibration, theme and stealth mode. Screen-off stops polling, forgets session unlocks
 * and opens LockScreenActivity, while screen-on resumes polling. The overlay calls onUnlocked,
 * which records each unlock according to lockMode.
 */
package com.beldezo.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.beldezo.app.core.LockScreenOverlay;
import com.beldezo.app.core.TopAppDetector;
import com.beldezo.app.core.daemon.DaemonService;
import com.beldezo.app.util.AppLockerPrefs;
import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself as the overlay's listener, so successful unlocks come back through onUnlocked.
 */
public class LockService extends Service implements LockScreenOverlay.LockOverlayListener {

    private TopAppDetector appMonitor;
    private LockScreenOverlay lockController;
    private String currentPackage;
    /**
     * Marked volatile because the Timer thread reads this set while ConfigReceiver, running on the
     * main thread, swaps in a new one.
     */
    private volatile HashSet<String> lockedPackages = new HashSet<>();
    /**
     * Holds the packages unlocked since the last screen-off. It is used only in mode 1 and cleared
     * by ScreenStateReceiver.
     */
    private HashSet<String> unlockedPackages = new HashSet<>();
    /**
     * Maps each package to the time of its last unlock in milliseconds. It is used only in mode 2,
     * and an entry is dropped once the package is locked again after the delay.
     */
    private ConcurrentHashMap<String, Long> unlockTimes = new ConcurrentHashMap<>();

    // 0: always lock, 1: lock until the screen turns off, 2: lock again after a delay
    private int lockMode;
    /**
     * Sets the delay in milliseconds for mode 2; a switch to mode 2 without the extra sets it to
     * 60000.
     */
    private long delayLockTime;

    private Timer monitorTimer;
    private TimerTask monitorTask;
    private ConfigReceiver configReceiver;
    private ScreenStateReceiver screenStateReceiver;
    // 1 shows the lock view for the package in msg.obj, 2 hides it
    private Handler handler = new Handler() {
        // Built with the no-argument constructor while the service is created on the main thread,
        // so these messages run there even when the Timer thread sends them.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lockController.showLock((String) msg.obj);
                    break;
                case 2:
                    lockController.animateHide();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The three actions are checked independently, and can restart polling, stop it, or pass in a
     * package reported through the accessibility action. START_STICKY lets the system recreate the
     * service and call this again with a null intent, which the null check absorbs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("start_monitor".equals(intent.getAction())) {
                startMonitoring();
            }
            if ("stop_monitor".equals(intent.getAction())) {
                stopMonitoring();
            }
            if("accessibility__window_action".equals(intent.getAction())){
                handleForegroundApp(intent.getStringExtra("accessibility_packageName"));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.onStartSession(this);
        initComponents();
    }

    /**
     * The locked set, mode and delay are loaded from preferences before monitoring starts, so the
     * first poll already sees them.
     */
    private void initComponents() {
        appMonitor = new TopAppDetector(getApplicationContext());
        lockController = new LockScreenOverlay(this, this);
        lockedPackages.addAll(AppLockerPrefs.getLockedApps(this));
        lockMode = AppLockerPrefs.getLockMode(this);
        delayLockTime = AppLockerPrefs.getLockDelay(this);

        registerReceivers();
        startForegroundCompat();
        startMonitoring();
        scheduleSync();

    }

    /**
     * On Lollipop and later this schedules a persisted job with id 1. On older versions it sets an
     * inexact repeating alarm that broadcasts to SyncAlarmReceiver.
     */
    public void scheduleSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplication(), JobSchedulerService.class));
            builder.setPeriodic(90000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Nougat on, the 90000 ms period is replaced with the platform's minimum
                // period and flex.
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            builder.setRequiresCharging(false);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);

            JobScheduler tm = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            tm.schedule(builder.build());

        } else {
            AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this, SyncAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            // The alarm first fires about 100 ms from now on the elapsed-time clock, which does
            // not wake the device, and then roughly every 90000 ms.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, 90000, pendingIntent);
        }

        // Below Lollipop, DaemonService is also started each time scheduleSync runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.startService(new Intent(this, DaemonService.class));
        }
    }

    /**
     * Config actions go through LocalBroadcastManager, so only broadcasts sent inside this app
     * reach them. Screen on and off use the system registerReceiver, since those broadcasts can be
     * received only by receivers registered at runtime.
     */
    private void registerReceivers() {
        // 注册配置更新相关广播接收器
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_sync_locked_apps");
        intentFilter.addAction("intent_switch_lock_mode");
        intentFilter.addAction("intent_switch_theme");
        intentFilter.addAction("intent_vibrate_enabled");
        intentFilter.addAction("intent_In_Stealth_Mode");
        localBroadcastManager.registerReceiver(configReceiver = new ConfigReceiver() ,intentFilter);

        //注册屏幕点亮锁屏广播接收器
        IntentFilter screenStatesIntentFilter = new IntentFilter();
        screenStatesIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStatesIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatesIntentFilter.setPriority(999);
        registerReceiver(screenStateReceiver = new ScreenStateReceiver(), screenStatesIntentFilter);
    }

    /**
     * The foreground route depends on the version: a blank Notification before 4.3, attaching to
     * and starting EcmoService from 4.3 up to 7.1, and a titled notification from 7.1 on. Any
     * exception is only printed, and the service goes on without foreground status.
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    super.startForeground(EcmoService.NOTIFICATION_ID, new Notification());
                } else {
                    EcmoService.attach(this);
                    Intent intent = new Intent(this, EcmoService.class);
                    startService(intent);
                }
            } else {
                NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
                nb.setContentTitle("Applock");
                nb.setContentText("Applock is running");
                startForeground(EcmoService.NOTIFICATION_ID, nb.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling stopMonitoring first means repeated start_monitor intents or screen-on events never
     * leave two timers polling at once.
     */
    private void startMonitoring() {
        stopMonitoring();

        monitorTask = new TimerTask() {
            @Override
            public void run() {
                String packageName = appMonitor.getTopPackage();
                handleForegroundApp(packageName);
            }
        };
        monitorTimer = new Timer();
        // The first poll comes after 600 ms and then one every 200 ms, all on the Timer's own
        // thread.
        monitorTimer.schedule(monitorTask, 600, 200);
    }

    /**
     * Does nothing when no timer exists. It nulls both fields so that a later start builds new
     * ones, because a cancelled Timer cannot be scheduled again.
     */
    private void stopMonitoring() {
        try {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }
            if (monitorTask != null) {
                monitorTask.cancel();
                monitorTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the Timer thread and from onStartCommand. It acts only when the front package
     * differs from currentPackage: it first hides the overlay if the package being left is locked,
     * then decides by lockMode whether to lock the new one.
     */
    private void handleForegroundApp(String packageName) {
        if (packageName == null) {
            return;
        }
        if (!packageName.equals(currentPackage)) {
            if (lockedPackages.contains(currentPackage)) {
                handler.sendEmptyMessage(2);
            }
            if (lockedPackages.contains(packageName)) {
                // Mode 0 locks every time a locked app comes to the front.
                if (lockMode == 0) {
                    currentPackage = packageName;
                    handler.obtainMessage(1, packageName).sendToTarget();
                } else if (lockMode == 1) {
                    // Mode 1 skips any package unlocked since the last screen-off.
                    if (!unlockedPackages.contains(packageName)) {
                        currentPackage = packageName;
                        handler.obtainMessage(1, packageName).sendToTarget();
                    }
                } else if (lockMode == 2) {
                    // Mode 2 locks again only after the delay since the last unlock has passed.
                    // With a 60000 ms delay, returning after 30 s shows nothing, while returning
                    // after 90 s shows the lock and drops the timestamp. A package with no
                    // timestamp is always locked.
                    if (unlockTimes.containsKey(packageName)) {
                        if (System.currentTimeMillis() - unlockTimes.get(packageName) > delayLockTime) {
                            currentPackage = packageName;
                            handler.obtainMessage(1, packageName).sendToTarget();
                            unlockTimes.remove(packageName);
                        }
                    } else {
                        handler.obtainMessage(1, packageName).sendToTarget();
                    }
                }
            }
        }
        // currentPackage is updated on every non-null call, so the same front package reported
        // again is ignored until a different one appears.
        currentPackage = packageName;
    }

    /**
     * After stopping polling and unregistering both receivers, it starts this service again with a
     * fresh intent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMonitoring();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(configReceiver);
        unregisterReceiver(screenStateReceiver);
        startService(new Intent(this, LockService.class));
    }

    /**
     * Hides the overlay and records currentPackage as unlocked: mode 1 adds it to the session set,
     * mode 2 timestamps it, and mode 0 records nothing, so it locks again on the next switch.
     */
    @Override
    public void onUnlocked() {
        handler.sendEmptyMessage(2);
        if (lockMode == 1) {
            unlockedPackages.add(currentPackage);
        } else if (lockMode == 2) {
            unlockTimes.put(currentPackage, System.currentTimeMillis());
        }
    }

    @Override
    public void onUnlockFailed() {

    }

    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 锁屏广播接收器
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("LockService", "action_screen_off");
                // Resetting currentPackage to empty makes the first package seen after screen-on
                // count as a change and get checked again; clearing unlockedPackages makes mode 1
                // ask again.
                stopMonitoring();
                unlockedPackages.clear();
                currentPackage = "";
                if (AppLockerPrefs.isLockscreenEnabled(context)) {
                    // When enabled in preferences, LockScreenActivity opens 400 ms after
                    // screen-off. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                    // service context.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LockService.this.getApplicationContext(),
                                    LockScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    },400);
                }

            }

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("LockService", "action_screen_on");
                startMonitoring();
            }

        }
    }

    class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 锁定列表更新时
            if (intent.getAction().equals("intent_sync_locked_apps")) {
                Log.i("LockService", "INTENT_SYNC_LOCKED_APPS");
                HashSet<String> items = (HashSet<String>) intent.getSerializableExtra("intent_sync_locked_apps_key");
                // The synced set replaces the whole list in one step rather than being merged into
                // it, so the Timer thread never sees it half filled.
                lockedPackages = new HashSet<>(items);
            }
            // 锁定模式变化时
            else if (intent.getAction().equals("intent_switch_lock_mode")) {

                Log.i("LockService", "onReceive: intent_switch_lock_mode");

                // Any other value falls through the switch and leaves lockMode unchanged; only
                // mode 2 reads the delay.
                switch (intent.getIntExtra("intent_switch_lock_mode_key", 0)) {
                    case 0:
                        lockMode = 0;
                        break;
                    case 1:
                        lockMode = 1;
                        break;
                    case 2:
                        lockMode = 2;
                        delayLockTime = intent.getLongExtra("intent_delay_lock_time_key", 60000);
                        break;
                }
            } else if (intent.getAction().equals("intent_vibrate_enabled")) {
                if (lockController != null) {
                    // Vibration defaults to on when the extra is missing.
                    boolean enabled = intent.getBooleanExtra("VibrateEnabled", true);
                    lockController.setTactileFeedback(enabled);
                }
            } else if(intent.getAction().equals("intent_switch_theme")){
                // A theme change dismisses the current overlay before replacing it, so later show
                // calls use the new theme.
                lockController.dismiss();
                //重新实例化一个视图
                lockController = new LockScreenOverlay(LockService.this,LockService.this);
            }else if(intent.getAction().equals("intent_In_Stealth_Mode")){
                // Stealth mode defaults to on when the extra is missing.
                boolean inStealthMode = intent.getBooleanExtra("InStealthMode" , true);
                lockController.setStealthMode(inStealthMode);
            }
        }
    }





}

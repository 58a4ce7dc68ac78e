/*
 * Drives the app's screens and LockService through Robolectric as a user would: drawing patterns
 * with synthetic touch events, typing PINs by clicking key views, and announcing foreground apps
 * by sending the accessibility window action straight to the service. Before each test two
 * packages are registered with the shadow package manager, a chat app that gets locked and a
 * launcher used to leave it. Passwords are checked as Md5Util hashes of digit strings, and the
 * overlay's state is read from the views the shadow window manager holds. ThemeManager is one
 * process-wide instance, so tests switch to the theme they need first.
 */
package com.beldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.core.daemon.DaemonService;
import com.beldezo.app.receiver.BootCompletedReceiver;
import com.beldezo.app.receiver.UserPresentReceiver;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.Md5Util;
import com.beldezo.app.view.LockPatternView;
import com.beldezo.app.view.LockPinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Password setup and change, entering the app, and the lock service with its overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class LockCoreTest {

    private static final String CHAT = "com.example.chat";
    private static final String HOME = "com.example.launcher";

    private Application app;

    @Before
    public void setUp() {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{CHAT, HOME}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label is the package name itself, which is why the overlay's tv_app_name is
            // expected to equal CHAT.
            info.applicationInfo.nonLocalizedLabel = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(),
                    Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags through the given cells (row * 3 + column) of a laid-out pattern view. */
    static void draw(LockPatternView view, int... cells) {
        // Width alone gives the cell size, because LockPatternView measures itself square.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < cells.length; k++) {
            float x = (cells[k] % 3 + 0.5f) * cell;
            float y = (cells[k] / 3 + 0.5f) * cell;
            // All events share down time t, and event times step by 1 ms. Each point sits on a
            // cell centre, well inside the hit radius.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == cells.length - 1) {
                // The UP at the last point ends the gesture, which makes the view report the
                // pattern.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + k + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    static void type(View pad, String pin) {
        int[] keys = {R.id.iv_num_0, R.id.iv_num_1, R.id.iv_num_2, R.id.iv_num_3, R.id.iv_num_4,
                R.id.iv_num_5, R.id.iv_num_6, R.id.iv_num_7, R.id.iv_num_8, R.id.iv_num_9};
        for (char c : pin.toCharArray()) {
            // c - '0' turns a digit character into its index 0 to 9, so only digit strings can be
            // typed.
            pad.findViewById(keys[c - '0']).performClick();
        }
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Pops the next started activity; null means nothing was started since the last pop.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunSetsUpAPatternAndGoesOnToRecommendedApps() {
        Activity setup = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lockPatternView);
        assertEquals(View.VISIBLE, pattern.getVisibility());
        assertTrue(pattern.getWidth() > 0);

        // Three cells are rejected for being fewer than four.
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.pattern_least_4_dots), text(setup, R.id.tv_guide));
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.draw_to_confirm), text(setup, R.id.tv_guide));
        // A different second pattern does not confirm 0,1,2,5.
        draw(pattern, 6, 7, 8, 5);
        assertEquals(app.getString(R.string.pattern_to_redraw), text(setup, R.id.tv_guide));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_reset).getVisibility());
        setup.findViewById(R.id.tv_reset).performClick();
        assertEquals(app.getString(R.string.draw_locker_pattern), text(setup, R.id.tv_guide));
        // Nothing is stored until the same pattern has been drawn twice.
        assertEquals("", AppLockerPrefs.getPatternPassword(app));

        draw(pattern, 2, 4, 6, 7);
        draw(pattern, 2, 4, 6, 7);
        // The stored value is the hash of patternToString's digits, here "2467".
        assertEquals(Md5Util.md5("2467"), AppLockerPrefs.getPatternPassword(app));
        assertEquals(RecommendLockActivity.class.getName(), nextActivity());
    }

    @Test
    public void pinSetupThenEnteringTheAppChecksThePin() {
        // Theme 0 is a PIN theme, so setup shows the PIN pad.
        ThemeManager.getInstance().switchTheme(0);
        Activity setup = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        View pad = setup.findViewById(R.id.pinView);
        assertEquals(View.VISIBLE, pad.getVisibility());
        type(pad, "1234");
        assertEquals(app.getString(R.string.confirm_four_pin), text(setup, R.id.tv_guide));
        type(pad, "4321");
        assertEquals(app.getString(R.string.pin_not_match), text(setup, R.id.tv_guide));
        setup.findViewById(R.id.tv_reset).performClick();
        type(pad, "1234");
        type(pad, "1234");
        assertEquals(Md5Util.md5("1234"), AppLockerPrefs.getPinPassword(app));
        // No LockPinView log line may contain a digit, so the entered PIN never shows up in the
        // log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LockPinView")) {
            assertFalse(item.msg, item.msg.matches(".*\\d.*"));
        }
        // Mode 0 is PIN and mode 1 is pattern, as the pattern case below shows.
        assertEquals(0, AppLockerPrefs.getLockPinPatternMode(app));
        assertEquals(RecommendLockActivity.class.getName(), nextActivity());

        // With a password already stored, the same activity acts as the entry screen.
        Activity enter = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        pad = enter.findViewById(R.id.pinView);
        type(pad, "9999");
        assertEquals(app.getString(R.string.wrong_pincode), text(enter, R.id.tv_guide));
        // A wrong PIN starts nothing.
        assertNull(nextActivity());
        type(pad, "1234");
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void enteringWithAStoredPatternChecksThePattern() {
        AppLockerPrefs.setPatternPassword(app, Md5Util.md5("0125"));
        Activity enter = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        LockPatternView pattern = (LockPatternView) enter.findViewById(R.id.lockPatternView);
        // Stored is "0125", so ending on 4 instead of 5 is wrong.
        draw(pattern, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.wrong_pattern), text(enter, R.id.tv_guide));
        draw(pattern, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void changePasswordStoresTheNewPinOrPatternAndRestoresTheThemeWhenLeft() {
        Intent pin = new Intent(app, ChangePasswordActivity.class).putExtra("intent_mode", 0);
        ActivityController<ChangePasswordActivity> controller =
                Robolectric.buildActivity(ChangePasswordActivity.class, pin).setup();
        Activity change = controller.get();
        View pad = change.findViewById(R.id.pinView);
        type(pad, "1111");
        type(pad, "2222");
        assertEquals(app.getString(R.string.pin_not_match), text(change, R.id.tv_guide));
        type(pad, "1111");
        assertEquals(Md5Util.md5("1111"), AppLockerPrefs.getPinPassword(app));
        assertEquals(0, AppLockerPrefs.getLockPinPatternMode(app));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The extra key is spelled exactly as the activity writes it.
        assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("setUpSuccessfull", false));
        assertTrue(change.isFinishing());

        Intent pattern = new Intent(app, ChangePasswordActivity.class).putExtra("intent_mode", 1);
        change = Robolectric.buildActivity(ChangePasswordActivity.class, pattern).setup().get();
        LockPatternView patternView = (LockPatternView) change.findViewById(R.id.lockPatternView);
        draw(patternView, 3, 4, 5, 8);
        draw(patternView, 3, 4, 5, 8);
        assertEquals(Md5Util.md5("3458"), AppLockerPrefs.getPatternPassword(app));
        assertEquals(1, AppLockerPrefs.getLockPinPatternMode(app));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Settings switches to PIN theme 0 and opens setup with the restore flag; leaving it
        // unfinished goes back to the pattern theme.
        ThemeManager.getInstance().switchTheme(2);
        ThemeManager.getInstance().switchTheme(0);
        Intent restore = new Intent(app, ChangePasswordActivity.class).putExtra("intent_mode", 0)
                .putExtra("intent_restore_theme", true).putExtra("intent_pre_theme_id", 2);
        ActivityController<ChangePasswordActivity> back =
                Robolectric.buildActivity(ChangePasswordActivity.class, restore).setup().pause().stop();
        assertEquals(2, ThemeManager.getInstance().getCurrentTheme().getId());
        // Coming back and finishing the PIN setup applies the PIN theme after all.
        back.restart().resume();
        // The eight digits are two entries of 6622: one to set the PIN and one to confirm it.
        type(back.get().findViewById(R.id.pinView), "66226622");
        assertEquals(0, ThemeManager.getInstance().getCurrentTheme().getId());
    }

    private static List<View> windows(Context service) {
        // The shadow window manager lists the views added as windows, where the overlay is
        // searched for.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static View overlay(Context service) {
        View overlay = null;
        for (View view : windows(service)) {
            if (view.findViewById(R.id.lockPinView) != null) {
                // The last match wins, so the newest overlay is returned.
                overlay = view;
            }
        }
        return overlay;
    }

    private static boolean locked(Context service) {
        View view = overlay(service);
        // Locked is judged by iv_theme being visible, not by the window being there, since the
        // overlay can stay attached while hidden.
        return view != null && view.findViewById(R.id.iv_theme).getVisibility() == View.VISIBLE;
    }

    private static void foreground(ServiceController<LockService> service, String pkg) {
        // The same action and extra that AccessibilityHelperService sends; startCommand hands it
        // to the service directly.
        service.withIntent(new Intent("accessibility__window_action")
                .putExtra("accessibility_packageName", pkg)).startCommand(0, 1);
        idle();
    }

    /** Leaves the locked app for the launcher and comes back to it. */
    private static void reenter(ServiceController<LockService> service) {
        foreground(service, HOME);
        foreground(service, CHAT);
    }

    private static void unlock(LockService service) {
        // "1234" matches the PIN that startLockService stores.
        type(overlay(service).findViewById(R.id.lockPinView), "1234");
        idle();
    }

    private ServiceController<LockService> startLockService() {
        ThemeManager.getInstance().switchTheme(0);
        AppLockerPrefs.setPinPassword(app, Md5Util.md5("1234"));
        AppLockerPrefs.setLockedApps(app, new HashSet<>(Arrays.asList(CHAT)));
        running = Robolectric.buildService(LockService.class).create();
        // Kept in running so that the @After method can stop it.
        return running;
    }

    private ServiceController<LockService> running;

    /** Stops the service's polling timer, which would otherwise outlive the test. */
    @After
    public void stopMonitoring() {
        if (running != null) {
            running.withIntent(new Intent("stop_monitor")).startCommand(0, 9);
        }
    }

    private void sendLocal(Intent intent) {
        // Messages from settings go to the service by local broadcast, while system events such as
        // screen off go through app.sendBroadcast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    @Test
    public void lockServiceFindsTheLockedAppThroughUsageEventsAndTheRightPinUnlocks() throws Exception {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        // A usage-stats entry and a MOVE_TO_FOREGROUND event let the service find the chat app
        // without any accessibility event.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(CHAT).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).build());
        // The app came to the front 57 s ago: the service sees that, then the event ages out of
        // the last minute that it asks about.
        usage.addEvent(CHAT, now - 57000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        ServiceController<LockService> controller = startLockService();
        LockService service = controller.get();
        // Polls up to 40 times with 100 ms pauses, about 4 s of real time, while the service's own
        // polling finds the app.
        for (int i = 0; i < 40 && !locked(service); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(locked(service));

        View overlay = overlay(service);
        assertEquals(CHAT, ((TextView) overlay.findViewById(R.id.tv_app_name)).getText().toString());
        type(overlay.findViewById(R.id.lockPinView), "0000");
        // 200 ms of main-looper time lets the wrong-PIN response play out; the app must still be
        // locked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(locked(service));
        unlock(service);
        assertFalse(locked(service));

        // Still in the app after the screen goes off and on: it locks again.
        Thread.sleep(Math.max(0, now + 3500 - System.currentTimeMillis()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 40 && !locked(service); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(locked(service));
    }

    @Test
    public void lockModesDecideWhenTheAppLocksAgain() throws Exception {
        ServiceController<LockService> controller = startLockService();
        LockService service = controller.get();

        // Mode 0: every time.
        foreground(controller, CHAT);
        assertTrue(locked(service));
        unlock(service);
        reenter(controller);
        assertTrue(locked(service));
        unlock(service);

        // Mode 1: until the screen goes off.
        sendLocal(new Intent("intent_switch_lock_mode").putExtra("intent_switch_lock_mode_key", 1));
        reenter(controller);
        assertTrue(locked(service));
        unlock(service);
        reenter(controller);
        // In mode 1 the app stays open on re-entry until the screen goes off.
        assertFalse(locked(service));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        foreground(controller, CHAT);
        assertTrue(locked(service));
        unlock(service);

        // Mode 2: again once the delay has passed.
        sendLocal(new Intent("intent_switch_lock_mode").putExtra("intent_switch_lock_mode_key", 2)
                .putExtra("intent_delay_lock_time_key", 1000L));
        reenter(controller);
        assertTrue(locked(service));
        unlock(service);
        reenter(controller);
        assertFalse(locked(service));
        foreground(controller, HOME);
        Thread.sleep(1200);
        foreground(controller, CHAT);
        assertTrue(locked(service));
    }

    @Test
    public void settingsBroadcastsReachTheService() {
        ServiceController<LockService> controller = startLockService();
        LockService service = controller.get();

        // Replaces the locked set with HOME alone, so CHAT no longer locks.
        sendLocal(new Intent("intent_sync_locked_apps")
                .putExtra("intent_sync_locked_apps_key", new HashSet<>(Arrays.asList(HOME))));
        foreground(controller, CHAT);
        assertFalse(locked(service));
        foreground(controller, HOME);
        assertTrue(locked(service));
        View before = overlay(service);

        sendLocal(new Intent("intent_switch_theme"));
        // 500 ms of main-looper time lets the service take the old overlay down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windows(service).contains(before));
        foreground(controller, CHAT);
        foreground(controller, HOME);
        // The next lock builds a new overlay, with the switched theme.
        assertTrue(overlay(service) != before);

        AppLockerPrefs.setLockscreenEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With the lock screen on, screen off makes the service start LockScreenActivity.
        assertEquals(LockScreenActivity.class.getName(), nextActivity());
    }

    @Test
    public void overlayBackGoesHomeAndItsThemeButtonOpensSetup() {
        ServiceController<LockService> controller = startLockService();
        foreground(controller, CHAT);
        View overlay = overlay(controller.get());
        overlay.findViewById(R.id.iv_theme).performClick();
        assertEquals(SetupPasswordActivity.class.getName(), nextActivity());
        // Back down then up: the overlay acts on the up, and the result is a start of the home
        // screen.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    private void assertStartsLockService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void everyKeepAlivePathStartsTheLockService() {
        // Drains the start that LockApplication queued, so each check below sees only the start
        // from the path under test.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start from LockApplication
        }
        ServiceController<LockService> controller = startLockService();
        LockService service = controller.get();
        // 1220 is EcmoService.NOTIFICATION_ID, the id that attach starts the foreground under.
        assertEquals(1220, shadowOf(service).getLastForegroundNotificationId());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobSchedulerService.class.getName(), jobs.getPendingJob(1).getService().getClassName());

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertStartsLockService();
        new UserPresentReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertStartsLockService();
        new SyncAlarmReceiver().onReceive(app, new Intent());
        assertStartsLockService();
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        assertStartsLockService();
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertStartsLockService();
        // After DaemonService has run, an alarm is pending.
        assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Destroying the service itself queues a new start of it.
        controller.destroy();
        assertStartsLockService();
        // The destroyed service leaves no receiver behind.
        AppLockerPrefs.setLockscreenEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No LockScreenActivity starts, because the destroyed service's screen-off receiver is
        // gone.
        assertNull(nextActivity());

        android.view.accessibility.AccessibilityEvent event =
                android.view.accessibility.AccessibilityEvent.obtain(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(CHAT);
        AccessibilityHelperService accessibility = Robolectric.buildService(AccessibilityHelperService.class).create().get();
        accessibility.onAccessibilityEvent(event);
        Intent window = shadowOf(app).getNextStartedService();
        assertEquals("accessibility__window_action", window.getAction());
        assertEquals(CHAT, window.getStringExtra("accessibility_packageName"));
        // The lock window's own event is not an app coming to the front; this app's screens are.
        event.setPackageName(app.getPackageName());
        // RelativeLayout is no activity of this app, so the event counts as the lock window and
        // starts nothing.
        event.setClassName("android.widget.RelativeLayout");
        accessibility.onAccessibilityEvent(event);
        assertNull(shadowOf(app).getNextStartedService());
        // MainActivity is declared by the app, so the event is forwarded with the app's own
        // package name.
        event.setClassName(MainActivity.class.getName());
        accessibility.onAccessibilityEvent(event);
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getStringExtra("accessibility_packageName"));
    }
}

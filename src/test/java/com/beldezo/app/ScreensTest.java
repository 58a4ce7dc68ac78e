/*
 * Drives the app's activities, dialogs, receivers and icon cache under Robolectric the way a user
 * would, then checks saved preferences, started intents, local broadcasts, toasts and dialogs.
 * setUp starts a local HTTP server that answers every request with {"versionCode":N}, taking N
 * from servedVersion and counting hits. It also swaps LockApplication's static httpClient for a
 * client that sends every URL to that server and runs calls on the calling thread. The helpers
 * advance the paused main looper (idle, idleFor) or wait for the app's shared background pool
 * (waitFor), so work loaded off the main thread has arrived before any assertion.
 */
package com.beldezo.app;

import static org.junit.Assert.*;
import static com.beldezo.app.util.AppLockerPrefs.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.alpha.applock.lite.R;
import com.beldezo.app.dialog.DelaySelectDialog;
import com.beldezo.app.dialog.LockScreenDialog;
import com.beldezo.app.dialog.RateDialog;
import com.beldezo.app.dialog.UpdateDialog;
import com.beldezo.app.manager.BitmapCache;
import com.beldezo.app.model.SortableEntry;
import com.beldezo.app.receiver.AppInstallReceiver;
import com.beldezo.app.receiver.DeviceAdminHelper;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.ParallelAsyncTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The app's screens, started and tapped as a user does, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensTest {

    /**
     * Local broadcast action the app sends after saving the locked set; the set rides under
     * "intent_sync_locked_apps_key", which the app-list and new-app tests read back.
     */
    private static final String SYNC = "intent_sync_locked_apps";
    /**
     * Package name of the downloadable Night theme: store(NIGHT) is the link expected before it is
     * installed, and installing or removing a package with this name is how the theme tests switch
     * it.
     */
    private static final String NIGHT = "com.alpha.applock.theme.night";
    /**
     * The app's shared background executor. waitFor reads its active count and queue, and
     * appListRules fills its core threads. It is cast to ThreadPoolExecutor because those counters
     * exist only on that class.
     */
    private static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) ParallelAsyncTask.threadPoolExecutor;

    private Application app;
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile. With 100
     * the About check reports the latest version; tests set 101 to bring up the update dialog.
     */
    private volatile int servedVersion = 100;
    /**
     * Counts requests from the server thread, so tests can assert whether the update check ran and
     * at which point on the clock.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // lastBoostTime is static; zeroing it means no earlier boost is on record when each test
        // starts, so the first tap on the wave view boosts.
        LockApplication.lastBoostTime = 0; // no boost yet
        // Port 0 lets the system pick a free port, which is read back after start; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Every path gets the same body; for example servedVersion 101 yields
            // {"versionCode":101}.
            byte[] body = ("{\"versionCode\":" + servedVersion + "}").getBytes("UTF-8");
            // The exact byte length is declared before the body is written, and close ends the
            // exchange so the client sees a complete response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // Every request goes to the local server instead of the fixed update URL; the call runs on
        // the calling thread, so its answer is on the main looper when the check returns.
        OkHttpClient client = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService()))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url("http://127.0.0.1:" + port + "/update.json").build()))
                .build();
        // httpClient is a static field, hence set(null, ...); it is replaced before any screen
        // starts, so every update check uses the redirected, same-thread client.
        Field field = LockApplication.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        field.set(null, client);
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges, freeing the port before the
        // next test's server starts.
        server.stop(0);
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock; idleFor
        // below moves the clock forward and runs what falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the app's background pool is done and the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds with 20 ms sleeps, about five seconds of real time, before failing. The
        // pool runs on real threads, so real sleeping is needed, not clock moves.
        for (int i = 0; i < 250; i++) {
            idle();
            // The condition is tested only once the pool is idle. A second idle first delivers
            // results that finishing tasks posted back to the main looper.
            if (POOL.getActiveCount() == 0 && POOL.getQueue().isEmpty()) {
                idle();
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // and its onResume work has been posted before the test touches it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return start(type, null).get();
    }

    private Intent next() {
        // Each call removes one started intent from the queue, so null means nothing else was
        // started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private Intent started(Class<?> type) {
        Intent intent = next();
        // Throws a NullPointerException rather than failing cleanly when nothing was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String store(String pkg) {
        return "market://details?id=" + pkg;
    }

    private static void assertMailChooser(Intent intent) {
        // Feedback is a chooser that wraps a SENDTO intent with a mailto: address.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    private List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        // The receiver is never unregistered. The returned list fills as broadcasts arrive, and
        // those arrive through the main looper, so callers idle before reading it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    private void grantUsageAccess() {
        long now = System.currentTimeMillis();
        // One usage entry stamped in the last second makes usage queries return data. The home
        // screen polls for that and, as the first test shows, treats it as access granted.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName("com.example.notes")
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 10).build());
    }

    private void install(String pkg, String label, boolean launcher) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        // The label comes from nonLocalizedLabel, so no resources are needed to name the package.
        shadowOf(app.getPackageManager()).installPackage(pi);
        // An 8x8 bitmap icon gives icon loading something real to decode and cache.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        if (launcher) {
            // Without a launcher entry the package is installed but absent from launcher queries,
            // as the Night theme and music packages need.
            addLauncher(ai, pkg + ".Main", label);
        }
    }

    private void addLauncher(ApplicationInfo ai, String activity, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ai.packageName;
        ri.activityInfo.name = activity;
        ri.activityInfo.applicationInfo = ai;
        ri.nonLocalizedLabel = label;
        // Each call adds one more MAIN/LAUNCHER match; appListRules calls it twice for one package
        // to check that the list shows it once.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static List<String> labels(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's current (possibly filtered) items rather than row views, so rows off
        // screen count too; each item must be a SortableEntry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SortableEntry) list.getAdapter().getItem(i)).getLabel());
        }
        return out;
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // Only rows on screen have a child view; the child index is the position minus the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Gives work the click posted 50 ms of clock to run, such as switch state updates.
        idleFor(50);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int themeId() {
        return ThemeManager.getInstance().getCurrentTheme().getId();
    }

    // ---- 1. home ----

    @Test
    public void homeAsksForUsageAccessPollsBackThenAsksForOverlay() {
        // Where the lock window may already float, turning accessibility on asks for nothing more.
        ShadowSettings.setCanDrawOverlays(true);
        // First pass: the lock window may already float, so only accessibility matters here.
        ActivityController<MainActivity> allowed = start(MainActivity.class, null);
        // flattenToString gives the package/class form that ENABLED_ACCESSIBILITY_SERVICES holds.
        String self = new ComponentName(app, AccessibilityHelperService.class).flattenToString();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, self);
        allowed.pause().resume();
        assertFalse(dialog().isShowing());
        // Both settings are cleared so the second home screen starts with neither accessibility
        // nor overlay permission.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        ShadowSettings.setCanDrawOverlays(false);

        ActivityController<MainActivity> home = start(MainActivity.class, null);
        Dialog usage = dialog();
        assertTrue(usage.isShowing());
        click(usage, R.id.tv_go);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
        // While the user is away in settings, a full second passes with no usage data, and the
        // screen brings nothing back.
        home.pause().stop();
        idleFor(1000);
        assertNull(next());

        // Once usage data appears, the poll starts MainActivity again within 250 ms.
        // FLAG_ACTIVITY_SINGLE_TOP makes it reach the existing instance through newIntent, and the
        // test replays that on the same controller.
        grantUsageAccess();
        idleFor(250);
        Intent back = started(MainActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        home.newIntent(back).restart().resume();

        // Coming back closes the usage prompt and opens the overlay prompt in its place.
        assertFalse(usage.isShowing());
        Dialog overlay = dialog();
        assertTrue(overlay.isShowing());
        click(overlay, R.id.tv_go);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        // The flag is already true once the user is sent to overlay settings, even though the
        // overlay setting is still off.
        assertTrue(isPermitWindow(app));
    }

    @Test
    public void homeRowsOpenTheirScreensAndTheBadgeShowsNewThemes() {
        grantUsageAccess();
        ActivityController<MainActivity> home = start(MainActivity.class, null);
        MainActivity main = home.get();
        // The new-theme badge is visible until the theme screen has been opened once. After that
        // it becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new).getVisibility());
        click(main, R.id.ll_apps);
        started(AppListActivity.class);
        click(main, R.id.ll_setting);
        started(SettingActivity.class);
        click(main, R.id.ll_theme);
        started(ThemeActivity.class);
        home.pause().resume();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void homeOffersTheUpdateServedAboveItsVersion() {
        grantUsageAccess();
        servedVersion = 101;
        start(MainActivity.class, null);
        // The update check is posted with a delay: no request by 1500 ms, exactly one by 1700 ms.
        idleFor(1500);
        assertEquals(0, hits.get());
        idleFor(200);
        assertEquals(1, hits.get());
        // Lets the response's callback run so the dialog is shown.
        idle();
        Dialog update = dialog();
        assertTrue(update instanceof UpdateDialog);
        click(update, R.id.tv_update);
        // The update button opens the store page for the app's own package and closes the dialog.
        assertEquals(store(app.getPackageName()), next().getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void homeNoticesFollowStartCountRatingAndSettings() {
        grantUsageAccess();
        // {start count, rated, lock screen on, notice shown before, expect rate, expect notice}
        int[][] cases = {{1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 1}, {3, 0, 0, 1, 0, 0}, {4, 0, 0, 1, 1, 0},
                {12, 0, 0, 1, 1, 0}, {12, 1, 0, 1, 0, 0}, {5, 0, 1, 0, 0, 0}};
        // Each row sets the four preferences, then looks only at dialogs shown during that start.
        // For example, {4,0,0,1,1,0} is the fourth start, unrated, lock screen off and notice
        // already seen, which expects RateDialog and no notice. {5,0,1,0,0,0} shows neither,
        // because the lock screen is already on.
        for (int[] c : cases) {
            setStartCount(app, c[0]);
            setHasRated(app, c[1] == 1);
            setLockscreenEnabled(app, c[2] == 1);
            setLockscreenNoticeEnabled(app, c[3] == 1);
            // The shown-dialog list keeps every dialog from earlier rows, so only the entries
            // after its current size belong to this row.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            int before = shown.size();
            // Left without the clock moving on (drawing the window would play RateDialog's demo,
            // which moves the clock past the delayed update check).
            Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
            boolean rate = false;
            boolean notice = false;
            for (Dialog d : shown.subList(before, shown.size())) {
                rate |= d instanceof RateDialog;
                notice |= d instanceof LockScreenDialog;
            }
            assertEquals("rate at " + Arrays.toString(c), c[4] == 1, rate);
            assertEquals("notice at " + Arrays.toString(c), c[5] == 1, notice);
        }
        // Leaving home before the delayed update check drops it.
        idleFor(2000);
        assertEquals(0, hits.get());
    }

    // ---- 2. app list ----

    private ActivityController<AppListActivity> openAppList() throws InterruptedException {
        // Items load on the background pool, so the list is usable only once the adapter has rows.
        ActivityController<AppListActivity> list = start(AppListActivity.class, null);
        ListView lv = (ListView) list.get().findViewById(R.id.lv_apps);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    private static SearchView search(Activity screen, MenuItem[] item) {
        // The array is an out-parameter so the caller can later collapse the very item that was
        // expanded; expanding it creates the SearchView.
        item[0] = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        MenuItemCompat.expandActionView(item[0]);
        return (SearchView) MenuItemCompat.getActionView(item[0]);
    }

    @Test
    public void appListLocksByTapSearchesAndSavesOnLeaving() throws Exception {
        install("com.example.notes", "Notes", true);
        install("com.example.camera", "Camera", true);
        install("com.example.bank", "Bank", true);
        setLockedApps(app, set("com.example.bank"));
        List<Intent> synced = listen(SYNC);
        ActivityController<AppListActivity> list = openAppList();
        ListView lv = (ListView) list.get().findViewById(R.id.lv_apps);
        // Locked apps come first, then the rest by label: Bank is locked, then Camera and Notes.
        assertEquals(Arrays.asList("Bank", "Camera", "Notes"), labels(lv));

        // Notes is still at position 2 when tapped; the list does not re-sort on the tap itself.
        tapItem(lv, 2);
        assertTrue(((Checkable) lv.getChildAt(2).findViewById(R.id.sc)).isChecked());
        MenuItem[] item = new MenuItem[1];
        search(list.get(), item).setQuery("cam", false);
        assertEquals(Arrays.asList("Camera"), labels(lv));
        MenuItemCompat.collapseActionView(item[0]);
        // After the search closes the list re-sorts, so the newly locked Notes joins Bank ahead of
        // Camera.
        assertEquals(Arrays.asList("Bank", "Notes", "Camera"), labels(lv));

        // The locked set is saved and broadcast only when the screen stops, exactly once for all
        // the taps made.
        list.pause().stop();
        idle();
        HashSet<String> locked = set("com.example.bank", "com.example.notes");
        assertEquals(locked, getLockedApps(app));
        assertEquals(1, synced.size());
        assertEquals(locked, synced.get(0).getSerializableExtra("intent_sync_locked_apps_key"));
    }

    @Test
    public void appListRules() throws Exception {
        install("com.example.camera", "Camera", true);
        install("com.example.zoo", "Zoo", true);
        addLauncher(app.getPackageManager().getApplicationInfo("com.example.zoo", 0), "com.example.zoo.Two", "Zoo 2");
        setLockedApps(app, set("com.example.zoo"));

        // This app is not offered, a package with two launcher entries shows once, locked first.
        ActivityController<AppListActivity> list = openAppList();
        ListView lv = (ListView) list.get().findViewById(R.id.lv_apps);
        // Zoo comes before Camera despite the alphabet because it is locked, and its second
        // launcher entry "Zoo 2" adds no row.
        assertEquals(Arrays.asList("Zoo", "Camera"), labels(lv));
        // Search ignores case; unlocking the last locked app saves an empty set.
        search(list.get(), new MenuItem[1]).setQuery("ZO", false);
        assertEquals(Arrays.asList("Zoo"), labels(lv));
        // Tapping the only filtered row unlocks Zoo, leaving nothing locked.
        tapItem(lv, 0);
        list.pause().stop();
        assertEquals(set(), getLockedApps(app));
        // Leaving while the list still waits for a busy pool keeps the locked set.
        setLockedApps(app, set("com.example.zoo"));
        // Blocking every core thread keeps the new screen's load task queued, so the screen stops
        // before any list exists and its save must leave the stored set alone.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < POOL.getCorePoolSize(); i++) {
            POOL.execute(() -> { try { busy.await(); } catch (InterruptedException ignored) { } });
        }
        start(AppListActivity.class, null).pause().stop();
        busy.countDown();
        // Releasing the latch before this assertion still shows the set unchanged; waitFor then
        // drains the pool so the late load cannot run into the cache checks below.
        assertEquals(set("com.example.zoo"), getLockedApps(app));
        waitFor(() -> true);

        // With an adaptive launcher icon the icon cache holds 2 MB: a third 1 MB icon evicts the first.
        Resources res = app.getResources();
        // The wrapper's Resources hand back an adaptive icon for every drawable id, which is what
        // init looks at when sizing the cache.
        BitmapCache icons = BitmapCache.getInstance();
        icons.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public Drawable getDrawable(int id) {
                        return new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE));
                    }
                };
            }
        });
        for (String pkg : new String[]{"a", "b", "c"}) {
            // Each bitmap is 512 x 512 x 4 bytes, 1048576 bytes or 1 MB, so a third one exceeds
            // the 2 MB budget and the least recently used entry, "a", is dropped.
            icons.put(pkg, Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        }
        assertNull(icons.get("a"));
        assertNotNull(icons.get("c"));
    }

    // ---- 3. recommended apps ----

    private ListView recommended(ActivityController<RecommendLockActivity> c) throws InterruptedException {
        // The recommended list also loads on the background pool.
        ListView lv = (ListView) c.get().findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return lv;
    }

    @Test
    public void recommendedAppsArePreselectedAndLockedInOneTap() throws Exception {
        install("com.whatsapp", "WhatsApp", true);
        install("com.spotify.music", "Spotify", true);
        install("com.example.notes", "Notes", true);
        ActivityController<RecommendLockActivity> c = start(RecommendLockActivity.class, null);
        ListView lv = recommended(c);
        // Three packages are installed, but only the two on the recommended list appear, and all
        // of them start ticked.
        assertEquals(2, lv.getAdapter().getCount()); // in RecommendedApps order, all ticked
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "WhatsApp" : "Spotify", ((TextView) lv.getChildAt(i).findViewById(R.id.tv_appName)).getText().toString());
            assertTrue(((Checkable) lv.getChildAt(i).findViewById(R.id.cb)).isChecked());
        }
        tapItem(lv, 1);
        // A tap unticks a row, so the one-tap lock below saves only the rows still ticked.
        assertFalse(((Checkable) lv.getChildAt(1).findViewById(R.id.cb)).isChecked());

        // One tap saves the ticked packages, opens home and finishes this screen.
        click(c.get(), R.id.tv_one_tap);
        assertEquals(set("com.whatsapp"), getLockedApps(app));
        started(MainActivity.class);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void recommendedScreenIsSkippedWithNoneInstalledAndListsEachAppOnce() throws Exception {
        ActivityController<RecommendLockActivity> c = start(RecommendLockActivity.class, null);
        // With no recommended app installed, the screen finishes itself once loading ends and
        // opens home.
        waitFor(() -> c.get().isFinishing());
        started(MainActivity.class);

        install("com.kakao.talk", "KakaoTalk", true); // named twice in RecommendedApps
        assertEquals(1, recommended(start(RecommendLockActivity.class, null)).getAdapter().getCount());
    }

    // ---- 4. settings ----

    @Test
    public void settingsSaveAndBroadcastEachChoice() {
        List<Intent> modes = listen("intent_switch_lock_mode");
        List<Intent> vibrate = listen("intent_vibrate_enabled");
        List<Intent> stealth = listen("intent_In_Stealth_Mode");
        SettingActivity s = open(SettingActivity.class);

        // Each choice is saved and broadcast at once: screen on/off is mode 1 and default is mode
        // 0.
        click(s, R.id.rb_screen_on_off);
        assertEquals(1, getLockMode(app));
        click(s, R.id.rb_default);
        assertEquals(0, getLockMode(app));
        click(s, R.id.rb_delay);
        DelaySelectDialog delay = (DelaySelectDialog) dialog();
        // Five minutes is stored as 300000 ms (5 x 60 x 1000), and the mode becomes 2.
        click(delay, R.id.rb_5_min);
        assertEquals(300000L, getLockDelay(app));
        // The dialog stays up 400 ms after the choice and is gone by 600 ms.
        idleFor(400);
        assertTrue(delay.isShowing());
        idleFor(200);
        assertFalse(delay.isShowing());
        assertEquals(2, getLockMode(app));
        // Three broadcasts in click order carry modes 1, 0 and 2, and only the delay one also
        // carries the delay time.
        assertEquals(3, modes.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[] {1, 0, 2}[i], modes.get(i).getIntExtra("intent_switch_lock_mode_key", -1));
        }
        assertEquals(300000L, modes.get(2).getLongExtra("intent_delay_lock_time_key", -1));

        // Each switch flips its stored value from the default. Installed-app locking goes from on
        // to off, while vibrate, hidden pattern (stored as stealth mode) and lock screen go from
        // off to on.
        click(s, R.id.sc_app_added);
        click(s, R.id.sc_vibrate);
        click(s, R.id.sc_hide_pattern);
        click(s, R.id.sc_lock_screen);
        idle();
        assertFalse(isLockInstallApp(app));
        assertTrue(isVibrate(app));
        assertTrue(vibrate.get(0).getBooleanExtra("VibrateEnabled", false));
        assertTrue(isStealthMode(app));
        assertTrue(stealth.get(0).getBooleanExtra("InStealthMode", false));
        assertTrue(isLockscreenEnabled(app));
    }

    @Test
    public void settingsOpenTheirScreensAndDeviceAdmin() {
        ActivityController<SettingActivity> c = start(SettingActivity.class, null);
        SettingActivity s = c.get();
        ComponentName admin = new ComponentName(app, DeviceAdminHelper.class);
        // With no admin active, the switch asks the system to add this app's admin component.
        click(s, R.id.sc_device_admin);
        Intent request = next();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        // The switch is read from the policy manager on resume, so it shows checked only after the
        // resume.
        c.pause().resume();
        assertTrue(((Checkable) s.findViewById(R.id.sc_device_admin)).isChecked());
        // Tapping the checked switch removes the admin at once, with no confirmation.
        click(s, R.id.sc_device_admin);
        assertFalse(dpm.isAdminActive(admin));

        click(s, R.id.rl_change_password);
        Intent change = started(ChangePasswordActivity.class);
        // Changing the password is not a first-time setup.
        assertFalse(change.getBooleanExtra("intent_setUp", true));
        // PIN chosen with no PIN stored: PIN setup that restores the previous theme if abandoned.
        click(s, R.id.rb_pin);
        Intent setup = started(ChangePasswordActivity.class);
        // Mode 0 is the PIN setup, and the current theme id, 2, travels along so it can be
        // restored.
        assertEquals(0, setup.getIntExtra("intent_mode", -1));
        assertTrue(setup.getBooleanExtra("intent_setUp", false));
        assertTrue(setup.getBooleanExtra("intent_restore_theme", false));
        assertEquals(2, setup.getIntExtra("intent_pre_theme_id", -1));

        click(s, R.id.rl_feedback);
        assertMailChooser(next());
        click(s, R.id.rl_about);
        started(AboutActivity.class);
    }

    // ---- 5. themes ----

    /** Waits for Glide to put the theme's own preview art, told by its top-left colour, in place. */
    private static void assertPreview(int color, View preview) throws InterruptedException {
        // Pixel (1, 1) is compared, so a placeholder or any other theme's art keeps the wait
        // going.
        waitFor(() -> ((ImageView) preview).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap().getPixel(1, 1) == color);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeGridMarksThemesAndOpensTheDetail() throws Exception {
        AdapterView<?> grid = (AdapterView<?>) open(ThemeActivity.class).findViewById(R.id.gridView);
        // Gives the grid 400 ms of clock to fill from the theme list.
        idleFor(400);
        assertEquals(3, grid.getAdapter().getCount());
        // themes.json order: Classic PIN, Classic Pattern (current), Night PIN (from the store, new)
        boolean[][] marks = {{false, false, false}, {true, false, false}, {false, true, true}};
        // Expected top-left colours of each cell's preview art, in grid order.
        int[] previews = {0xff1a237e, 0xff004d40, 0xff212121};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertPreview(previews[i], cell.findViewById(R.id.iv_theme_preview));
            assertEquals("selected " + i, marks[i][0], shown(cell, R.id.iv_selected));
            assertEquals("download " + i, marks[i][1], shown(cell, R.id.iv_download));
            assertEquals("new " + i, marks[i][2], shown(cell, R.id.iv_new));
        }
        tapItem(grid, 2);
        // The grid position (2) and the theme id (1) differ; the detail screen gets the Theme
        // parcelable itself.
        Intent detail = started(ThemeDetailActivity.class);
        assertEquals(1, ((Theme) detail.getParcelableExtra("Theme")).getId());
    }

    // ---- 6. theme detail ----

    private ThemeDetailActivity detail(int id) {
        // Themes are keyed by the id as a string.
        Theme theme = ThemeManager.getInstance().getThemes().get(id + "");
        return start(ThemeDetailActivity.class, new Intent(app, ThemeDetailActivity.class).putExtra("Theme", theme)).get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeDetailAppliesOrDownloads() throws Exception {
        // With a PIN already stored, the PIN theme applies at once: it switches the theme, shows a
        // toast and finishes.
        setPinPassword(app, "x");
        ThemeDetailActivity pin = detail(0);
        assertPreview(0xff1a237e, pin.findViewById(R.id.iv_preview));
        assertEquals(app.getString(R.string.apply), text(pin, R.id.tv_apply));
        click(pin, R.id.tv_apply);
        assertEquals(0, themeId());
        assertEquals(app.getString(R.string.apply_theme), toast());
        assertTrue(pin.isFinishing());

        ThemeDetailActivity night = detail(1);
        // Without its package the Night theme offers a download, which opens its store page and
        // leaves the current theme unchanged.
        assertEquals(app.getString(R.string.download), text(night, R.id.tv_apply));
        click(night, R.id.tv_apply);
        assertEquals(store(NIGHT), next().getDataString());
        assertEquals(0, themeId());
        // Once installed, Night PIN applies and the lock shows its keypad.
        install(NIGHT, "Night", false);
        click(detail(1), R.id.tv_apply);
        assertEquals(1, themeId());
        // Under the Night theme the setup keypad draws its keys from a state list, with a pressed
        // state per key.
        ImageView key = (ImageView) open(SetupPasswordActivity.class).findViewById(R.id.iv_num_5);
        assertTrue(key.getDrawable() instanceof StateListDrawable);
    }

    @Test
    public void pinThemeWithoutAPinSetsOneUpFirst() {
        ThemeDetailActivity pin = detail(0);
        click(pin, R.id.tv_apply);
        // With no PIN stored, applying a PIN theme first starts PIN setup for a result and keeps
        // the detail screen open.
        Intent setup = shadowOf(pin).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(0, setup.getIntExtra("intent_mode", -1));
        assertTrue(setup.getBooleanExtra("intent_setUp", false));
        assertEquals(2, setup.getIntExtra("intent_pre_theme_id", -1));
        assertFalse(pin.isFinishing());
        // A cancel, and an OK without the success extra, both leave the screen open and the theme
        // unapplied.
        shadowOf(pin).receiveResult(setup, Activity.RESULT_CANCELED, null);
        shadowOf(pin).receiveResult(setup, Activity.RESULT_OK, new Intent());
        assertFalse(pin.isFinishing());
        // Only an OK carrying "setUpSuccessfull" set to true applies the theme and finishes the
        // screen.
        shadowOf(pin).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra("setUpSuccessfull", true));
        assertTrue(pin.isFinishing());
        assertEquals(app.getString(R.string.apply_theme), toast());
    }

    // ---- 7. about ----

    @Test
    public void aboutShowsVersionRatesFeedbackPrivacyAndEgg() {
        AboutActivity about = open(AboutActivity.class);
        // The version name shown is the build's, here "1.0.0".
        assertEquals("1.0.0", text(about, R.id.tv_version_name));
        click(about, R.id.ll_feedback);
        assertMailChooser(next());
        click(about, R.id.tv_privacy);
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http", privacy.getData().getScheme());

        // The logo (android:onClick="egg") sits two rows above the version.
        View version = about.findViewById(R.id.tv_version_name);
        ViewGroup column = (ViewGroup) version.getParent();
        // The logo is found by its place in the column, so moving it in the layout breaks this
        // lookup.
        View egg = column.getChildAt(column.indexOfChild(version) - 2);
        assertTrue(egg instanceof ImageView);
        View power = about.findViewById(R.id.sc_power_saving);
        // Nine taps change nothing; the tenth shows the power-saving switch.
        for (int i = 0; i < 9; i++) {
            egg.performClick();
        }
        assertEquals(View.GONE, power.getVisibility());
        egg.performClick();
        assertEquals(View.VISIBLE, power.getVisibility());
    }

    @Test
    public void aboutCheckUpdateToastsOrOffersTheUpdate() {
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.ll_update);
        // The About check runs without the home screen's delay, so one idle is enough to deliver
        // the answer.
        idle();
        assertEquals(1, hits.get());
        assertEquals(app.getString(R.string.latest_version), toast());
        assertFalse(dialog() instanceof UpdateDialog);
        servedVersion = 101;
        click(about, R.id.ll_update);
        idle();
        assertTrue(dialog() instanceof UpdateDialog);
    }

    // ---- 8. dialogs ----

    private RateDialog rate(AboutActivity about) {
        click(about, R.id.ll_rate);
        return (RateDialog) dialog();
    }

    @Test
    public void rateDialogSendsFourStarsUpToTheStoreAndFewerToMail() {
        AboutActivity about = open(AboutActivity.class);
        RateDialog dialog = rate(about);
        MaterialRatingBar bar = dialog.findViewById(R.id.ratingBar);
        View button = dialog.findViewById(R.id.tv_rate);
        // The demo's stars neither count nor enable the button; it ends at zero stars.
        idleFor(1000);
        // During the demo the button stays disabled, and the demo ends back at zero stars by the
        // three-second mark.
        assertFalse(button.isClickable());
        idleFor(2000);
        assertEquals(0f, bar.getRating(), 0f);
        assertFalse(button.isClickable());
        // Only a rating set after the demo enables the button; four stars open the store and
        // record the app as rated.
        bar.setRating(4);
        assertTrue(button.isClickable());
        button.performClick();
        assertEquals(store(app.getPackageName()), next().getDataString());
        assertTrue(hasRated(app));
        assertFalse(dialog.isShowing());

        setHasRated(app, false);
        dialog = rate(about);
        // Waiting out the demo keeps it from overwriting the rating set next.
        idleFor(3000);
        ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        click(dialog, R.id.tv_rate);
        // Three stars go to mail instead, and still count as rated.
        assertMailChooser(next());
        assertTrue(hasRated(app));
    }

    @Test
    public void lockScreenNoticeTurnsTheLockScreenOn() {
        grantUsageAccess();
        // Second start with the notice not yet seen and the lock screen off is the case that shows
        // the notice.
        setStartCount(app, 2);
        open(MainActivity.class);
        Dialog notice = dialog();
        assertTrue(notice instanceof LockScreenDialog);
        click(notice, R.id.tv_open);
        assertTrue(isLockscreenEnabled(app));
        assertFalse(notice.isShowing());
    }

    // ---- 9. lock screen page ----

    /** 4000 MB memory with 1600 MB free, storage 3/4 used, battery at the given level. */
    private LockScreenActivity lockScreen(int level) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The shift turns MB into bytes: 4000 MB total and 1600 MB free, so (4000 - 1600) / 4000 =
        // 60% used.
        memory.totalMem = 4000L << 20;
        memory.availMem = 1600L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 200 blocks with 50 free means 150 / 200 = 75% used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200, 50, 50);
        // Sticky, so the page's battery receiver gets this level as soon as it registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        LockScreenActivity page = open(LockScreenActivity.class);
        idle();
        return page;
    }

    private void runningService() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.uid = 10077;
        service.pid = 4242;
        service.service = new ComponentName("com.example.music", "com.example.music.Player");
        // Installing the service's package lets the page name it; the package gets no launcher
        // entry.
        install("com.example.music", "Music", false);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(service));
    }

    @Test
    public void lockScreenShowsGaugesAndBoostsOnce() throws Exception {
        runningService();
        LockScreenActivity page = lockScreen(57);
        // Memory 60%, storage 75% and battery 57%, as set up in lockScreen.
        assertEquals("60", text(page, R.id.tv_percent));
        assertEquals("75", text(page, R.id.tv_percent2));
        assertEquals("57", text(page, R.id.tv_percent3));
        // The running-process list loads on the pool; tapping before it is ready gets the loading
        // toast.
        waitFor(() -> true);
        click(page, R.id.waveView);
        // The boost animation runs three seconds before the cleaned-amount toast.
        idleFor(3000);
        assertTrue(toast().endsWith("M cleaned"));
        click(page, R.id.waveView);
        assertEquals(app.getString(R.string.boosted), toast());
    }

    @Test
    public void boostRules() throws Exception {
        // Nothing listed as running: a tap only says so and does not count as a boost.
        LockScreenActivity empty = lockScreen(50);
        waitFor(() -> true);
        click(empty, R.id.waveView);
        // With nothing running, both taps show the loading toast, and neither is recorded as a
        // boost.
        click(empty, R.id.waveView);
        assertEquals(app.getString(R.string.loading_process), toast());

        // A boost holds for ten minutes of wall-clock time, which the test cannot move: age the
        // boost's recorded time instead.
        runningService();
        LockScreenActivity page = lockScreen(50);
        waitFor(() -> true);
        click(page, R.id.waveView);
        idleFor(3000);
        // Nine minutes after the boost is still inside the ten-minute hold, so the tap only
        // reports it.
        LockApplication.lastBoostTime -= 9 * 60 * 1000;
        click(page, R.id.waveView);
        assertEquals(app.getString(R.string.boosted), toast());
        // Another 61 seconds puts the boost 10 min 1 s back, past the hold, so the next tap boosts
        // again.
        LockApplication.lastBoostTime -= 61 * 1000;
        click(page, R.id.waveView);
        idleFor(3000);
        assertTrue(toast().endsWith("M cleaned"));
    }

    @Test
    public void lockScreenSettingsPanelSavesTheSwitch() {
        LockScreenActivity page = lockScreen(50);
        click(page, R.id.iv_option);
        // The option icon opens a popup whose settings entry closes it and reveals the panel.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_setting).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_setting).getVisibility());
        click(page, R.id.sc_enable);
        assertTrue(isLockscreenEnabled(app));
    }

    /** Drags right across the view in the given time; the window is drawn after each step as the display does. */
    private static void swipe(View view, float share, long durationMs) {
        View root = view.getRootView();
        // Drawing the root each frame lets scroll animations advance, since the view's scrolling
        // runs from computeScroll during draw.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        long t0 = SystemClock.uptimeMillis();
        // The drag runs near the bottom edge, at 90% of the height.
        float y = view.getHeight() * 0.9f;
        // Starting at x = 10, the end point is offset by the given share of the width. For
        // example, a 1080 px wide view (360 dp at xxhdpi) with share 0.6 ends at 10 + 648 = 658.
        float to = 10 + view.getWidth() * share;
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves evenly spaced in both distance and time set the drag's speed, so the same
        // distance can read as a slow drag or a fast fling.
        for (int i = 1; i <= 10; i++) {
            float x = 10 + (to - 10) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + durationMs * i / 10, MotionEvent.ACTION_MOVE, x, y, 0));
            root.draw(screen);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + durationMs, MotionEvent.ACTION_UP, to, y, 0));
        // Forty 16 ms frames, about 640 ms, let the settle or finish animation complete after the
        // finger lifts.
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            root.draw(screen);
        }
    }

    @Test
    public void lockScreenSwipeRightFinishes() {
        LockScreenActivity page = lockScreen(50);
        View layout = page.findViewById(R.id.lockLayout);
        // The swipe depends on real widths, which exist only because setup() attached and laid out
        // the window.
        assertTrue(layout.getWidth() > 0);
        swipe(layout, 0.6f, 1500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockScreenSwipeRules() {
        // A slow drag short of a third of the width springs back; a short fast fling still finishes.
        LockScreenActivity page = lockScreen(50);
        View layout = page.findViewById(R.id.lockLayout);
        // At 30% over 1.5 s the page scrolls back to 0 and stays open; 25% in 40 ms is fast enough
        // to finish it.
        swipe(layout, 0.3f, 1500);
        assertFalse(page.isFinishing());
        assertEquals(0, layout.getScrollX());
        swipe(layout, 0.25f, 40);
        assertTrue(page.isFinishing());
    }

    // ---- 10. new app installed ----

    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    @Test
    public void newAppPromptLocksOrCloses() {
        install("com.example.notes", "Notes", true);
        // A fresh install, with installed-app locking on by default, starts the prompt with the
        // package name.
        new AppInstallReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        Intent prompt = started(PackageAddedActivity.class);
        assertEquals("com.example.notes", prompt.getStringExtra("intent_extra_package"));

        List<Intent> synced = listen(SYNC);
        PackageAddedActivity no = start(PackageAddedActivity.class, prompt).get();
        // The notice opens with the app's label.
        assertTrue(text(no, R.id.tv_notice).startsWith("Notes "));
        click(no, R.id.tv_no);
        assertTrue(no.isFinishing());
        assertTrue(getLockedApps(app).isEmpty());

        PackageAddedActivity ok = start(PackageAddedActivity.class, prompt).get();
        click(ok, R.id.tv_ok);
        idle();
        assertTrue(ok.isFinishing());
        assertEquals(set("com.example.notes"), getLockedApps(app));
        // Locking from the prompt saves the set and broadcasts it, once the main looper has run.
        assertEquals(set("com.example.notes"), synced.get(0).getSerializableExtra("intent_sync_locked_apps_key"));
    }

    @Test
    public void newAppPromptConditions() {
        AppInstallReceiver receiver = new AppInstallReceiver();
        // An update of an existing package prompts nothing.
        receiver.onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes")
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(next());
        // An already locked package prompts nothing, and neither does any install with
        // installed-app locking turned off.
        setLockedApps(app, set("com.example.notes"));
        receiver.onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        assertNull(next());
        setLockedApps(app, set());
        setLockInstallApp(app, false);
        receiver.onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        assertNull(next());
    }

    @Test
    public void removedThemePackageFallsBackToABuiltInTheme() {
        AppInstallReceiver receiver = new AppInstallReceiver();
        // Theme 1 needs the NIGHT package; removing that package switches to built-in theme 0.
        ThemeManager.getInstance().switchTheme(1);
        receiver.onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, NIGHT));
        assertEquals(0, themeId());
        // An update of the package is no removal.
        ThemeManager.getInstance().switchTheme(1);
        // A removal that carries EXTRA_REPLACING leaves the theme as it is.
        receiver.onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, NIGHT).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(1, themeId());
    }
}

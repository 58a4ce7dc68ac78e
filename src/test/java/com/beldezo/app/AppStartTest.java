/*
 * Runs the app's real start under Robolectric: it checks the manifest's application class,
 * launches whatever activity the launcher intent names, then drains and drives each service that
 * the start queued, stopping LockService's monitoring so nothing keeps running. It then lays out
 * and renders the first screen at 1080x1920 into a PNG, and finally checks that reinitialising
 * ThemeManager from assets lacking the theme list keeps a current theme. NATIVE graphics mode
 * makes the render draw real pixels.
 */
package com.beldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.beldezo.app.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as Android does it: the application from the manifest, the launcher activity
 * that the manifest names, and the services it starts. A picture of the first screen goes to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsFromTheManifestToTheSetupScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LockApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so a change of launcher activity fails at
        // the class check below rather than being skipped.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(SetupPasswordActivity.class, activity.getClass());

        Intent started;
        // Each call pops one queued service start, and the loop ends when none is left.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(LockService.class.getName(), started.getComponent().getClassName());
            // Each started LockService is created and given its command, then told "stop_monitor"
            // so its polling does not outlive the test.
            Robolectric.buildService(LockService.class, started).create().startCommand(0, 1)
                    .get().onStartCommand(new Intent("stop_monitor"), 0, 2);
        }
        // Runs everything posted to the main looper so far, so the screen is in its settled state
        // before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // 1080x1920 equals w360dp-h640dp at xxhdpi, where the density is 3: 360 × 3 = 1080 and 640
        // × 3 = 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // A relative path, resolved against the test's working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        // Without a readable theme list the themes already loaded stay, and nothing crashes.
        ThemeManager.getInstance().initialize(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                // The system resources hold only framework assets, so the app's themes.json is not
                // found through this wrapper.
                return Resources.getSystem().getAssets();
            }
        });
        assertNotNull(ThemeManager.getInstance().getCurrentTheme());
    }
}

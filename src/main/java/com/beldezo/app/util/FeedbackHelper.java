/*
 * Static helpers that send the user out of the app, either to a store page for this or another
 * package or to a mail chooser for feedback, plus a check for whether a package is installed,
 * which gates ads. Every start adds NEW_TASK, so any Context can be passed.
 */
package com.beldezo.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FeedbackHelper {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, so the catch gives the "not
            // installed" answer; flags 0 asks for no extra details.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    /**
     * The native ads come from Facebook, so they are only asked for where its app is installed.
     */
    public static boolean isAdEnabled(Context context) {
        return isFacebookInstalled(context);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void downloadApp(Activity activity, String packageName) {
        openStorePage(activity, packageName);
    }

    /**
     * Opens the store app on the package's page, or the store's web page where no store app is.
     */
    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is set before the first try, so the fallback reuses the same intent with only
        // its data changed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handled the market scheme, so the same page opens as a web URL, usually in a
            // browser.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static void sendFeedback(Context context) {
        // SENDTO with a mailto URI narrows the apps offered to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@vendor.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Lock feedback");
        Intent chooser = Intent.createChooser(intent, "Feedback");
        // The flag goes on the chooser, because the chooser is the intent that is actually
        // started.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

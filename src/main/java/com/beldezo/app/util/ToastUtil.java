package com.beldezo.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * One shared Toast, so repeated calls replace the text instead of queuing. It keeps the
     * application context, not the caller's.
     */
    private static Toast toast;

    public static void show(Context context, String text) {
        if (null == toast) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, int textId) {
        if (null == toast) {
            toast = Toast.makeText(context.getApplicationContext(), textId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(textId);
        }
        toast.show();
    }
}

/*
 * Small static screen helpers: a short toast, a translucent status bar on newer Android versions,
 * and local time formatting.
 */
package com.drabero.mifisetting.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenUtils {

    public static void showToast(Context context, String msg) {
        // Needs a thread with a Looper, such as the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the status bar translucent from API 19 on; older versions are left as they are.
     * Adding the flag again has no further effect.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Local time of the given milliseconds, e.g. "2024-01-15 10:30:05".
     */
    public static String formateTime(long time) {
        // A new formatter on each call, so callers on different threads share none; it uses the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }
}

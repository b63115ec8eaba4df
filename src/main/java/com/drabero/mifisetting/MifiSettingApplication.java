/*
 * Starts app-wide services once per process and offers a way to close every screen at once.
 * onCreate stores the instance, initializes LitePal and starts LogService, in that order. Each
 * screen registers itself through addActivity. exitApp walks those weak references, finishes
 * whatever is still alive, and empties the list. The static flag connetNetWhenLimit is shared
 * state between the data-limit screen and the main screen.
 */
package com.drabero.mifisetting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drabero.mifisetting.log.LogService;

import org.litepal.LitePal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application class: keeps the instance for getInstance, tracks the activities built on
 * BaseActivity so exitApp can finish them, sets up LitePal and starts the log service.
 */
public class MifiSettingApplication extends Application {

    private static MifiSettingApplication instance;

    /**
     * One-shot flag: set after a data limit is saved, read and reset by the main screen, which then
     * reconnects the network.
     */
    public static boolean connetNetWhenLimit = false;

    /**
     * Activities are never removed on destroy, so only weak references are held.
     */
    private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    /**
     * Returns null until onCreate has run.
     */
    public static MifiSettingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so getInstance already works while LitePal starts and the
        // log service is launched.
        instance = this;
        LitePal.initialize(this);
        startService(new Intent(this, LogService.class));
    }

    public void addActivity(Activity activity) {
        // Duplicates are not checked, so the same activity added twice is simply finished once.
        activityList.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every tracked activity that is still alive and forgets them all.
     */
    public void exitApp() {
        for (WeakReference<Activity> ref : activityList) {
            Activity activity = ref.get();
            // isFinishing skips screens already closing, so finish is not called on them a second
            // time.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}

/*
 * Holds app-wide constants: handler message codes, log file name parts, storage directories,
 * preference keys, a table name and a broadcast action. Everything is final except PPP_STATUS, a
 * static that any code can read and write.
 */
package com.drabero.mifisetting.common;

import android.os.Environment;

import java.io.File;

public class AppConstant {

    public static final int CLEAR_WHAT = 0;
    public static final int CAT_WHAT = 1;

    public final static String CRASHLOGAFTERSTR = ".crash.txt";
    public final static String LOGAFTERSTR = ".traces.txt";
    public final static String LOGPRESTR = "roiland_smart_glasses_log_";

    public final static String LOG_LEVEL = "D";
    /**
     * Built once when the class loads from the external storage root at that moment. Each
     * directory below ends with a separator so file names can be appended directly.
     */
    public static final String APP_FILE_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "Signalinks" + File.separator;

    public static final String LOG_DIR = APP_FILE_DIR + "log" + File.separator;
    public static final String CRASH_LOG_DIR = APP_FILE_DIR + "crashlog" + File.separator;
    public static final String CACHE_DIR = APP_FILE_DIR + "tmp" + File.separator;

    public final static String KEY_IP_ADDRESS = "ipAddress";
    public final static String FIRSTLAUNCH = "firstLaunch";
    public final static String USERNAME_KEY = "username";
    public final static String USERID_KEY = "userId";
    public final static String KEY_IS_SAVE_PWD = "isSavePwd";
    public final static String SMSDATA_TABLE = "SMSData";

    public final static String CLOSE_MENU_BROADCAST = "CLOSE_MENU_BROADCAST";
    /**
     * Mutable shared state starting at 0, unlike every other field here.
     */
    public static int PPP_STATUS = 0;

}

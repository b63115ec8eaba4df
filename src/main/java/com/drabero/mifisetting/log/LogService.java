/*
 * Android Service that copies logcat output into one dated text file per day on external storage.
 * onCreate runs initLogFile, which requires mounted storage with more than 20 MB free. It then
 * creates the day's file, prunes files older than LOG_SAVE_DAYS and starts MyLogcat on a pooled
 * thread. MyLogcat sends batches of lines back through mLogHandler, and each line is appended by a
 * single-thread executor so writes keep their order. The static service field records the running
 * instance for isready and instance.
 */
package com.drabero.mifisetting.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.drabero.mifisetting.common.AppConstant;
import com.drabero.mifisetting.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogService extends Service {
    private static final String TAG = LogService.class.getSimpleName();
    /**
     * One pattern both names each file and parses the date back out of its name in canDeleteSDLog.
     * Changing it therefore changes which files count as expired.
     */
    public static final SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");//log format
    private final File logDirPath = new File(AppConstant.LOG_DIR);//LOG_DIR
    private final File crashDirPath = new File(AppConstant.CRASH_LOG_DIR);//CRASH_LOG_DIR
    private final File tempDirPath = new File(AppConstant.CACHE_DIR);//CACHE_DIR
    /**
     * Retention in days. canDeleteSDLog moves the cutoff back by this many days from now.
     */
    private static final int LOG_SAVE_DAYS = 3;
    private static LogService service;
    private Context mContext;
    private MyLogcat mLogcat;
    /**
     * Stays null when initLogFile fails or storage is not ready. mLogHandler then drops incoming
     * lines.
     */
    private File file = null;

    private static final Executor executor = Executors.newCachedThreadPool();
    /**
     * A single thread keeps appends in submission order, so lines land in the file in the order
     * they arrived.
     */
    private static final Executor saveExecutor = Executors.newSingleThreadExecutor();

    public static boolean isready() {
        return service != null;
    }

    /**
     * Before onCreate has run, this returns a fresh object that was never created as a service, so
     * its file and mLogcat are null.
     */
    public static LogService instance() {
        if (service == null)
            return new LogService();
        else
            return service;
    }

    public static boolean hasSdCard() {
        String status = android.os.Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Integer bytes below 1024 print as-is, and larger sizes are rounded to whole units. For
     * example, 500 gives "500 B", 1536 gives 1.5 rounded to "2 KB", and 3145728 gives "3 MB".
     */
    public static String formatSize(float unit) {
        String retStr = "";

        if (unit < 1024)// size in B
            retStr = String.format("%d B", (int) unit);
        else if (unit < 1024 * 1024) {
            retStr = String.format("%.0f KB", unit / 1024);
        } else if (unit < 1024 * 1024 * 1024) {
            retStr = String.format("%.0f MB", unit / 1024 / 1024);
        } else// size in GB
            retStr = String.format("%.0f GB", unit / 1024 / 1024 / 1024);

        return retStr;
    }

    /**
     * SDcard free size in MB
     */
    @SuppressWarnings("deprecation")
    public static long getSDFreeSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());

        long blocSize = sf.getBlockSize();
        long availaBlock = sf.getAvailableBlocks();

        // Integer division truncates. For example, 5000 free blocks of 4096 bytes is 20480000
        // bytes, which gives 19 MB and fails the 20 MB test in initLogFile.
        long free_size = availaBlock * blocSize / 1024 / 1024;
        LogUtil.w(TAG, "SDcard free size= " + free_size + "MB");

        return free_size;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = LogService.this;
        service = LogService.this;
        // judge sdcard
        initLogFile();
    }

    private void initLogFile() {
        try {
            // On low space, expired files are pruned first, then the size is queried again below.
            // Space freed by pruning can therefore still let the service start.
            if (getSDFreeSize() <= 20) {
                LogUtil.e(TAG + "initLogFile",
                        "Try delete expired log,because free space small.");
                deleteExpiredLog();
            }
            if (!hasSdCard() || getSDFreeSize() <= 20)
                LogUtil.e(TAG + "-->noSDCard",
                        "can not start log service. because sdcard is not ready");
            else {
                if (!logDirPath.exists())
                    logDirPath.mkdirs();

                if (!tempDirPath.exists())
                    tempDirPath.mkdirs();

                LogUtil.d(TAG, "start log service. sdcard is ready");
                // The name is the fixed prefix, then yyyy-MM-dd, then ".traces.txt".
                // getFileNameWithoutExtension depends on this shape to recover the date.
                // createNewFile leaves an existing file untouched, so a restart on the same day
                // appends to it.
                String filepathString = logDirPath + File.separator + "roiland_smart_glasses_log_"
                        + LOG_FILE_FORMAT.format(new Date()) + ".traces.txt";
                file = new File(filepathString);
                LogUtil.d("MM-" + TAG + "-->filepath", "path==" + file.getAbsolutePath());
                file.createNewFile();
                // 删除过期的日志文件
                deleteExpiredLog();
                // The logcat reader runs off the calling thread and sends batches of lines back
                // through mLogHandler with what == AppConstant.CAT_WHAT.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mLogcat = new MyLogcat(mContext, mLogHandler);
                        mLogcat.start();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service. Log
     * batches are therefore handled there, not on the executor thread.
     */
    private Handler mLogHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AppConstant.CAT_WHAT:
                    List<String> logs = (List<String>) msg.obj;
                    if (file != null && file.exists())
                        cat(logs);
                break;
            }
        }

        ;
    };

    private void cat(String msg) {
        save(msg);
    }

    private void cat(List<String> msgs) {
        for (String msg : msgs) {
            cat(msg);
        }
    }

    /**
     * 保存文件
     * 
     * @param content
     *            LogCat日志内容
     * @return 保存的文件
     */
    private synchronized File save(final String content) {
        // Each line is a separate task that reopens the file in append mode; one thread runs the
        // tasks in order. The returned file is handed back before the write has happened.
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedWriter bw = null;
                try {
                    // Append mode plus a close after every line flushes each line to disk at once,
                    // at the cost of reopening the file per line.
                    bw = new BufferedWriter(new FileWriter(file, true), 1024);
                    bw.write(content);
                    bw.newLine();
                } catch (IOException e) {
                    Log.e("alogcat", "error saving log", e);
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            Log.e("alogcat", "error closing log", e);
                        }
                    }

                }

            }
        });
        return file;
    }

    @Override
    public void onDestroy() {
        // Only the reader is stopped. saveExecutor is static, so writes already queued still run
        // after the service is destroyed.
        if (mLogcat != null)
            mLogcat.stop();
        super.onDestroy();
    }

    /**
     * A type of 1 clears the crash log directory; any other value clears the debug log directory.
     * Only direct entries are deleted. A missing directory makes listFiles return null, and the
     * method then returns quietly.
     */
    public void clearLog(int type) {

        if (type == 1) {//crash log
            if (crashDirPath != null) {
                File[] files = crashDirPath.listFiles();

                LogUtil.d(TAG, "clearLog files");

                if (files == null) {
                    return;
                }
                for (File fileToDelete : files) {
                    try {
                        fileToDelete.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {//debug log
            if (logDirPath != null) {
                File[] files = logDirPath.listFiles();

                LogUtil.d(TAG, "clearLog files");

                if (files == null) {
                    return;
                }
                for (File fileToDelete : files) {
                    try {
                        fileToDelete.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 删除过期文件，目前是保存3天。
     */
    private void deleteExpiredLog() {

        if (logDirPath != null) {
            File[] files = logDirPath.listFiles();

            if (files == null) {
                LogUtil.e(TAG + "deleteExpiredLog", "List file is null.");
                return;
            }

            for (File fileToDelete : files) {

                // The name must contain the prefix and a '.'. The text between them, such as
                // yyyy-MM-dd, is what canDeleteSDLog parses.
                if (canDeleteSDLog(getFileNameWithoutExtension(fileToDelete.getName()))) {
                    fileToDelete.delete();
                    Log.d(TAG, "delete expired log success,the log path is:"
                            + fileToDelete.getAbsolutePath());
                }
            }

        }

    }

    /**
     * 获取没有扩展名的文件名称
     */
    private String getFileNameWithoutExtension(String name) {
        return name.substring(name.indexOf("roiland_smart_glasses_log_")
                + "roiland_smart_glasses_log_".length(), name.indexOf("."));
    }

    /**
     * Returns true only when the parsed date falls before now minus LOG_SAVE_DAYS. A parsed date
     * is midnight, so at noon a file dated three days back falls before the cutoff and is deleted,
     * while one from two days back is kept. Text that fails to parse returns false, so such files
     * are kept.
     */
    public boolean canDeleteSDLog(String time) {
        boolean result = false;

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -LOG_SAVE_DAYS);

        Date deleteDate = c.getTime();

        Date timeDate;
        try {
            timeDate = LOG_FILE_FORMAT.parse(time);
            result = timeDate.before(deleteDate);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returning null means clients cannot bind, so the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
}

/*
 * Static logging helpers with two paths. d, w, i and the two-argument e write only to logcat with
 * a fixed prefix; iMyself and iHaha write only when isPrinent is true. logD, logW, logI, logE and
 * the three-argument e build a line of the form "[level]-date-tag-->message", send it to logcat
 * and append it to the shared logCache. They then call commitAsFile, which appends the cache to a
 * per-day file under AppConstant.LOG_DIR and empties it. When no SD card is present, or LogService
 * reports 20 or less free, the cache is kept and grows until a later commit succeeds.
 */
package com.drabero.mifisetting.util;

import android.util.Log;

import com.drabero.mifisetting.common.AppConstant;
import com.drabero.mifisetting.log.LogService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	private static final String TAG = "LogUtil";
	private static File logDirPath = new File(AppConstant.LOG_DIR);
	private static StringBuffer logCache = new StringBuffer();
	/**
	 * With a threshold of 0, the length check in each file-logging method is always met, so each
	 * such call attempts a commit.
	 */
	private static final int bufferSize = 0;
	private static boolean isPrinent = true;
	private static final String prefix = "Vendorco->>";
	public static void iMyself(String msg) {
		if (isPrinent) {
			Log.i("myself",msg);
		}
	}
	public static void iHaha(String msg) {
		if (isPrinent) {
			Log.i("Haha",msg);
		}
	}
	
	public static String makeLogTag(Class<?> cls) {
		return "Vendorco" + cls.getSimpleName();
	}
	
	public static void d(String tag, String msg) {
		Log.d(tag, prefix + msg);
	}
	
	public static void logD(String tag, String msg) {
		StringBuffer logMsg = new StringBuffer();
		
		logMsg.append("[D]");
		logMsg.append("-");
		logMsg.append(new Date());
		logMsg.append("-");
		logMsg.append(tag);
		logMsg.append("-->");
		logMsg.append(msg);
		Log.d(tag, logMsg.toString());
		logCache.append(logMsg.toString()).append("\n");
		
		if (logCache.length() >= bufferSize) {
			commitAsFile();
		}
	}
	
	public static void w(String tag, String msg) {
		Log.w(tag, prefix + msg);
	}
	
	public static void logW(String tag, String msg) {
		StringBuffer logMsg = new StringBuffer();
		
		logMsg.append("[W]");
		logMsg.append("-");
		logMsg.append(new Date());
		logMsg.append("-");
		logMsg.append(tag);
		logMsg.append("-->");
		logMsg.append(msg);
		
		Log.w(tag, logMsg.toString());
		logCache.append(logMsg.toString()).append("\n");
		
		if (logCache.length() >= bufferSize) {
			commitAsFile();
		}
	}
	
	public static void e(String tag, String msg) {
		Log.e(tag,prefix + "," + msg);
	}
	
	/**
	 * Delegates with a null throwable, so unlike the two-argument e it also goes to the file.
	 */
	public static void logE(String tag, String msg) {
		e(tag, msg, null);
	}
	
	public static void e(String tag, String msg, Throwable t) {
		StringBuffer logMsg = new StringBuffer();
		
		logMsg.append("[E]");
		logMsg.append("-");
		logMsg.append(new Date());
		logMsg.append("-");
		logMsg.append(tag);
		logMsg.append("-->");
		logMsg.append(msg);
		// Only a non-null throwable adds the "-E=" part; logcat also receives it for the stack
		// trace.
		if (t != null) {
			logMsg.append("-E=");
			logMsg.append(t);
		}
		Log.e(tag, logMsg.toString(), t);
		logCache.append(logMsg.toString()).append("\n");
		
		if (logCache.length() >= bufferSize) {
			commitAsFile();
		}
	}
	
	public static void i(String tag, String msg) {
		Log.i(tag, prefix + msg);
	}
	
	public static void logI(String tag, String msg) {
		StringBuffer logMsg = new StringBuffer();
		
		logMsg.append("[I]");
		logMsg.append("-");
		logMsg.append(new Date());
		logMsg.append("-");
		logMsg.append(tag);
		logMsg.append("-->");
		logMsg.append(msg);
		
		Log.i(tag, logMsg.toString());
		logCache.append(logMsg.toString()).append("\n");
		
		if (logCache.length() >= bufferSize) {
			commitAsFile();
		}
	}
	
	public static void commitAsFile() {
		// Nothing to write, so the storage checks are skipped.
		if (logCache.length() == 0) {
			return;
		}
		if (LogService.hasSdCard() && LogService.getSDFreeSize() > 20) {
			if (!logDirPath.exists()) {
				logDirPath.mkdirs();
			}
			
			SimpleDateFormat simpWeek = new SimpleDateFormat("yyyy-MM-dd");
			// The name is the prefix, the current date as year-month-day and the suffix, so all
			// commits on one day go to the same file.
			String logFileName = AppConstant.LOGPRESTR + simpWeek.format(new Date()) + AppConstant.LOGAFTERSTR;
			try {
				save(logFileName, logCache.toString());
			} catch (Throwable e) {
				Log.e(TAG, "Save file error.", e);
				e.printStackTrace();
			}
			// The cache is emptied even when save threw, so those lines are lost rather than
			// retried.
			logCache.delete(0, logCache.length());
		}
	}
	
	private static void save(String fileName, String logContent) throws Throwable {
		// Guarantees a .txt extension whatever the suffix constant holds.
		if (!fileName.endsWith(".txt")) {
			fileName += ".txt";
		}
		File logFile = new File(logDirPath, fileName);
		// Opened in append mode so each commit adds to the day's file; the bytes use the platform
		// default charset.
		FileOutputStream fos = new FileOutputStream(logFile, true);
		try {
			fos.write(logContent.getBytes());
		} finally {
			fos.close();
		}
	}
	
}

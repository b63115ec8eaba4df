/*
 * Checks three things: the application starts LogService on launch, the service copies logcat
 * lines into the current day's log file and deletes older day files, and LogUtil appends every log
 * level to that same file. Every test works on files under AppConstant.LOG_DIR. logFile names them
 * from the prefix, a yyyy-MM-dd date and the suffix, and read returns their text. setUp mounts
 * external storage with free space before each test. The service tests poll with Router.waitFor
 * because the day file fills after create returns.
 */
package com.drabero.mifisetting.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.common.AppConstant;
import com.drabero.mifisetting.util.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The log service the application starts, and LogUtil's file-writing calls. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    /**
     * The directory all day files live in; the tests seed it, and both the service and LogUtil
     * write into it.
     */
    private final File logDir = new File(AppConstant.LOG_DIR);

    @Before
    public void setUp() {
        // The host's mounted external storage with free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers non-zero total, free and available blocks for the storage root, so any
        // free-space query on it sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Path of the day file dated daysAgo days before now, using the default time zone; for example
     * 2 gives the file dated two days back, and 0 gives today's file that both writers append to.
     */
    private File logFile(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new File(logDir, AppConstant.LOGPRESTR + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())
                + AppConstant.LOGAFTERSTR);
    }

    /**
     * Returns an empty string for a missing file, so waitFor conditions can poll before the file
     * exists; any I/O failure fails the test.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void applicationStartsServiceWhichSavesLogcatLinesAndDropsOldLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Launching the application alone must have requested LogService; the same intent is
        // reused below to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());

        // Seeds files dated five and two days back before the service starts, so its cleanup pass
        // finds them.
        logDir.mkdirs();
        File old = logFile(5);
        File recent = logFile(2);
        old.createNewFile();
        recent.createNewFile();

        // The assertions below show startup removes the five-day file and keeps the two-day one,
        // so the cutoff lies between those ages.
        Robolectric.buildService(LogService.class, started).create();

        File today = logFile(0);
        Router.waitFor("logcat lines in the day's file", () -> read(today).contains("log stand-in line"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void serviceSavesABatchOfLogcatLinesInOrder() throws Exception {
        // nanoTime makes the marker unique, so lines written to today's file by earlier runs are
        // never counted.
        String marker = "order line " + System.nanoTime() + "-";
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            // Three hundred lines in logcat's brief format, each ending with the marker and its
            // index 0 to 299.
            lines.append("01-01 00:00:00.000 D/Order(    1): ").append(marker).append(i).append('\n');
        }
        // The batch is written to the file named by MIFI_LOGCAT_FILE, and the service is expected
        // to save these 300 lines from it.
        File logcatLines = new File(System.getenv("MIFI_LOGCAT_FILE"));
        Files.write(logcatLines.toPath(), lines.toString().getBytes());
        try {
            Robolectric.buildService(LogService.class).create();
            // With limit -1 the split keeps a trailing empty piece, so n marker occurrences give n
            // + 1 pieces; 301 pieces means all 300 lines arrived.
            Router.waitFor("the batch in the day's file", () -> read(logFile(0)).split(marker, -1).length == 301);
        } finally {
            // Deleted even when the wait times out, so a later test never reads this batch.
            logcatLines.delete();
        }
        // Piece 0 is whatever precedes the first marker; piece i + 1 must start with i and a
        // newline, e.g. piece 1 starts "0\n", which proves every line is whole and in order.
        String[] saved = read(logFile(0)).split(marker);
        for (int i = 0; i < 300; i++) {
            assertTrue(saved[i + 1], saved[i + 1].startsWith(i + "\n"));
        }
    }

    @Test
    public void logUtilCarriesOnWhenTheDaysFileCannotBeWritten() {
        File today = logFile(0);
        // A directory in place of today's file makes opening that path for writing fail.
        today.delete();
        today.mkdirs();
        try {
            // Must return without throwing even though the write fails.
            LogUtil.logD("T", "lost");
        } finally {
            // Removes the directory so the next call can create the real file.
            today.delete();
        }
        // Proves LogUtil still writes after a failed attempt.
        LogUtil.logD("T", "kept");
        assertTrue(read(today).contains("T-->kept"));
    }

    @Test
    public void logUtilAppendsEachLevelToTheDaysFile() {
        LogUtil.logD("T", "first");
        LogUtil.logI("T", "second");
        LogUtil.logW("T", "third");
        LogUtil.logE("T", "fourth");
        // The throwable form appends "-E=" and the exception's text to the message, as asserted
        // below.
        LogUtil.e("T", "fifth", new IllegalStateException("boom"));
        String text = read(logFile(0));
        assertTrue(text, text.contains("[D]") && text.contains("T-->first"));
        assertTrue(text.contains("[I]") && text.contains("T-->second"));
        assertTrue(text.contains("[W]") && text.contains("T-->third"));
        assertTrue(text.contains("T-->fourth"));
        assertTrue(text.contains("T-->fifth-E=java.lang.IllegalStateException: boom"));
        // Lines land in call order.
        assertTrue(text.indexOf("first") < text.indexOf("fifth"));
    }
}

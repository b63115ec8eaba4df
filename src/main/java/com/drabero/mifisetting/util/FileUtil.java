/*
 * Static helpers the upload lists use to read local files and present them. GetFileInfo builds a
 * FileInfo from the file system, getNameFromFilepath supplies its name, and the format methods
 * turn its size and time into text. The class holds no state; everything comes in through
 * arguments.
 */
package com.drabero.mifisetting.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.sd.FileInfo;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * Local file helpers for the upload lists.
 */
public class FileUtil {

    public static boolean isSDCardReady() {
        // Only a read-write mount counts; a card mounted read-only reports a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Upload was pressed with nothing selected.
     */
    public static void selectFileToast(Context context) {
        ScreenUtils.showToast(context, context.getString(R.string.not_select_file));
    }

    /**
     * The part after the last '/', or the whole path when it has none.
     */
    public static String getNameFromFilepath(String filepath) {
        // For "/sdcard/DCIM/a.jpg" this gives "a.jpg"; a path ending in '/' gives "".
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(pos + 1);
        }
        return filepath;
    }

    /**
     * Returns null when the file does not exist. ModifiedDate is in milliseconds.
     */
    public static FileInfo GetFileInfo(String filePath) {
        File lFile = new File(filePath);
        if (!lFile.exists()) {
            return null;
        }
        FileInfo lFileInfo = new FileInfo();
        lFileInfo.fileName = getNameFromFilepath(filePath);
        lFileInfo.filePath = filePath;
        lFileInfo.fileSize = lFile.length();
        lFileInfo.ModifiedDate = lFile.lastModified();
        lFileInfo.IsDir = lFile.isDirectory();
        if (lFileInfo.IsDir) {
            String[] children = lFile.list();
            // list() returns null when the directory cannot be read, which is counted here as 0
            // entries.
            lFileInfo.Count = children == null ? 0 : children.length;
        }
        lFileInfo.Selected = false;
        return lFileInfo;
    }

    public static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
    }

    /**
     * Date and time in the user's format, from milliseconds.
     */
    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Human-readable size, e.g. 512 B, 1.5 KB, 20.3 MB, 1.2 GB.
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            // Locale.US keeps '.' as the decimal mark. Each unit starts at its threshold: 1023
            // gives "1023 B", 1536 gives "1.5 KB", and 1610612736 gives "1.5 GB".
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }
}

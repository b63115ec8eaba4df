/*
 * Classifies file names as video, audio or image by looking up their extension in fixed lists. The
 * three checks are independent, and a name matches none of them when its extension is in no list.
 */
package com.drabero.mifisetting.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File type checks by the file name's extension only, ignoring case.
 */
public class MediaUtil {

    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "3gpp", "avi",
            "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm", "ts");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "wav", "aac", "amr",
            "ogg", "flac", "m4a", "wma", "mid", "midi", "ape");
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif",
            "bmp", "webp");

    public static boolean isVideoFileType(String fileName) {
        return VIDEO_TYPES.contains(getExtension(fileName));
    }

    public static boolean isAudioFileType(String fileName) {
        return AUDIO_TYPES.contains(getExtension(fileName));
    }

    public static boolean isImageFileType(String fileName) {
        return IMAGE_TYPES.contains(getExtension(fileName));
    }

    /**
     * Lower-case text after the last '.', or "" when the name is null or has no dot.
     */
    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        // "Clip.MP4" gives "mp4" and "a.tar.gz" gives "gz", while "name." gives "". Locale.US
        // keeps the lower-casing free of locale rules such as the Turkish dotted I.
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }
}

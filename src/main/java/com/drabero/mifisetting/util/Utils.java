/*
 * Converts message text and times between Java values and the encoded strings the device
 * exchanges. unicode2string(string2unicode(s)) gives s back for any non-null s, since every char
 * fits in 4 hex digits. The two date methods work in opposite directions: one writes the current
 * time for the device, the other reads a device time for display.
 */
package com.drabero.mifisetting.util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * SMS/USSD text and date helpers. Text goes to and from the device as UTF-16 code units, each
 * written as 4 hex digits. Dates go as "yy;MM;dd;HH;mm;ss;+H" and come back with ',' between the
 * fields.
 */
public class Utils {

    /**
     * For example, "Hi" gives "00480069". A null string gives "".
     */
    public static String string2unicode(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // A character beyond U+FFFF is two surrogate chars and so takes 8 digits; "€" gives
            // "20AC".
            sb.append(String.format("%04X", (int) str.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Decodes 4 hex digits per character, either case. A null string gives "", and text that is
     * not made of 4-digit hex groups is returned unchanged.
     */
    public static String unicode2string(String str) {
        if (str == null) {
            return "";
        }
        // A length such as 6 cannot be whole 4-digit units, so nothing is decoded.
        if (str.length() % 4 != 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += 4) {
            String unit = str.substring(i, i + 4);
            int code = 0;
            for (int j = 0; j < 4; j++) {
                int digit = Character.digit(unit.charAt(j), 16);
                if (digit < 0) {
                    return str;
                }
                // "0048" gives 4*16+8 = 72, which is 'H'.
                code = code * 16 + digit;
            }
            sb.append((char) code);
        }
        return sb.toString();
    }

    /**
     * Current local time as "yy;MM;dd;HH;mm;ss;+H", the last field being the zone offset in whole
     * hours, e.g. "24;01;15;10;30;05;+8".
     */
    public static String getCurrentTimeString() {
        Calendar c = Calendar.getInstance();
        // Whole hours, truncated: an offset of +5:30 is 19800000 ms and gives 5, and -5:00 gives
        // -5, whose minus sign the int already carries.
        int offset = TimeZone.getDefault().getOffset(c.getTimeInMillis()) / (60 * 60 * 1000);
        return String.format("%02d;%02d;%02d;%02d;%02d;%02d;%s",
                c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                (offset >= 0 ? "+" : "") + offset);
    }

    public static String intDateTime(Context context, String date) {
        return intDateTime(context, date, true);
    }

    /**
     * Turns "yy,MM,dd,HH,mm,ss[,zone]" into "20yy-MM-dd HH:mm:ss" (full) or "MM-dd HH:mm" (not
     * full). A null date gives "", and a date that does not parse is returned unchanged.
     */
    public static String intDateTime(Context context, String date, boolean full) {
        if (date == null) {
            return "";
        }
        String[] fields = date.split(",");
        if (fields.length < 6) {
            return date;
        }
        int[] values = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                // trim lets fields such as " 05" parse; a seventh field, the zone, is ignored.
                values[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return date;
        }
        if (full) {
            // The year field y prints as 2000+y in four digits, and every other field is padded to
            // two digits, so 3 becomes 03; the short form below drops the year and the seconds.
            return String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + values[0], values[1],
                    values[2], values[3], values[4], values[5]);
        }
        return String.format("%02d-%02d %02d:%02d", values[1], values[2], values[3], values[4]);
    }
}

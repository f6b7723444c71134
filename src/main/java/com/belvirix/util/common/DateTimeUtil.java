package com.belvirix.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and shows them; stored times are "yyyy-MM-dd HH:mm:ss", as the server's.
 */
public class DateTimeUtil {

    private static final String STORED = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateByTimeMillis(long timeMillis) {
        return new SimpleDateFormat(STORED, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * "2015-06-08 11:38:30" -> "2015年06月08日"; the text itself when it is no stored time.
     */
    public static String parseDateString(String dateString) {
        if (dateString == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(STORED, Locale.CHINA).parse(dateString);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return dateString;
        }
    }

    public static String parseMillisToHourMinit(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    public static String timeMillisToString(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}

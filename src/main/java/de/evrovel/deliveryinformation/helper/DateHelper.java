/*
 * Formats timestamps given in seconds since the epoch as UTC text, with date and time or date
 * only, and turns such a value into a java.sql.Date. The formatting methods return an empty string
 * for zero or negative input.
 */
package de.evrovel.deliveryinformation.helper;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateHelper {

    public static String getStringDateTime(long time) {
        if (time <= 0) {
            return "";
        }
        return convertToDate(time, "dd.MM.yyyy, HH:mm ");
    }

    public static String getStringDate(long time) {
        if (time <= 0) {
            return "";
        }
        return convertToDate(time, "dd.MM.yyyy");
    }

    private static String convertToDate(long time, String pattern) {
        String formattedDate = "";
        if (time <= 0) {
            return formattedDate;
        }
        // The input is in seconds, so it is scaled to milliseconds. For example, 86400 becomes
        // 86400000, and the date pattern formats it as "02.01.1970" because the zone is fixed to
        // UTC below.
        Timestamp timestamp = new Timestamp(time * 1000L);
        Date date = new Date(timestamp.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        formattedDate = sdf.format(date);
        return formattedDate;
    }

    public static Date getDateFromLong(long timeStamp) {
        Timestamp timestamp = new Timestamp(timeStamp * 1000L);
        return new Date(timestamp.getTime());
    }
}

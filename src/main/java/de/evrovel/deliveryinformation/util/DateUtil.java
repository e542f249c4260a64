/*
 * Converts between day values and the dd.MM.yyyy text form used for dates.
 */
package de.evrovel.deliveryinformation.util;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtil {

    /**
     * monthOfYear is zero-based, so 1 is added. Month and day are left-padded to two digits and
     * the year is not: monthOfYear 0 and dayOfMonth 7 give "07.01." followed by the year.
     */
    public static String calendarDayFormat(int year, int monthOfYear, int dayOfMonth){

        String monthOfYearString = StringUtils.leftPad( Integer.toString(monthOfYear + 1), 2, "0");
        String dayOfMonthString = StringUtils.leftPad( Integer.toString(dayOfMonth), 2 , "0");
        return dayOfMonthString + "." + monthOfYearString + "." + year;
    }

    public static Date dateFromFormattedString(String formattedString) {
        return new Date();
    }

    public static Date dateFromEditText(EditText editText) {
        return dateFromFormattedString( editText.getText().toString() );
    }

    public static String formattedStringFromDate(Date date) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy" );
        return dateFormat.format( date );
    }
}

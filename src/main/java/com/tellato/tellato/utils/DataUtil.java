/*
 * Static helpers that convert between millisecond values and date or time strings, each building a
 * new SimpleDateFormat on every call.
 */
package com.tellato.tellato.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DataUtil {

    public static String millisToDate(String stringMillis) {
        // Formats in the device's default time zone, unlike the long overload below; a non-numeric
        // string throws NumberFormatException.
        long millis = Long.parseLong(stringMillis);
        Date date = new Date(millis);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String stringDate = df.format(date);
        return stringDate;
    }
    public static String millisToDateTime(long millis){
        Date dat = new Date(millis);
        GregorianCalendar gc= new GregorianCalendar();
        gc.setTime(dat);
        // "HH" is the 24-hour hour, so 13:05:09 gives 130509 and 01:05:09 gives 010509.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        String stringDate = format.format(gc.getTime());
        return stringDate;
    }

    public static String millisToDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        // Pinning GMT turns a duration into a clock reading: 3723000 ms gives 01:02:03. Anything
        // from 24 h on wraps, so 90000000 ms gives 01:00:00.
        df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String stringDate = df.format(date);
        return stringDate;
    }


    /**
     * string conversion long
     */
    public static Long dateToMillis(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long time = 0;
        try {
            // Yields local midnight of the given day; an unparseable string is logged and 0 is
            // returned.
            Date dt2 = sdf.parse(date);
            time = dt2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


}

/*
 * Converts between ISO-8601 timestamps and display strings. The parsers use the pattern
 * yyyy-MM-dd'T'HH:mm:ss.SSSXXX, so input needs milliseconds and a zone written as Z or as an
 * offset like +05:30. On a parse failure they print the stack trace and return a fallback ("" or
 * 0) instead of throwing.
 */
package com.project.pod.Utilities.Converters;

import android.text.format.DateUtils;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ISOConverter {


    /**
     * Formats the calendar's instant through Gson's ISO8601Utils, which writes it in UTC.
     */
    public static String convertCalendar(Calendar dateTime) {
        return ISO8601Utils.format(new Date(dateTime.getTimeInMillis()));
    }

    /**
     * Returns the weekday name, a line break, then the two-digit day, full month name and year,
     * all in English; returns "" if parsing fails.
     */
    public static String ISOtoSDF(String iso) {
        String formattedDate = "";
        Date dt;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
            dt = sdf.parse(iso);
            String DATE_FORMAT = "EEEE\ndd MMMM yyyy";
            sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            formattedDate = sdf.format(dt);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Epoch milliseconds of the timestamp, or 0 when parsing fails.
     */
    public static Long ISOtoLong(String iso) {
        Long time = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
            Date datetime = sdf.parse(iso);
            time = datetime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Relative span from now at minute resolution, then shortened by convertTimeStringFormat.
     * Thirty seconds ago comes out of DateUtils as "0 minutes ago" and becomes "now", and "5
     * minutes ago" becomes "5 mins ago". On failure the empty string passes through unchanged.
     */
    public static String getMessageTime(String iso) {
        String time = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
            Date date = sdf.parse(iso);
            Long milliSec = date.getTime();
            time = DateUtils.getRelativeTimeSpanString(milliSec, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertTimeStringFormat(time);
    }

    /**
     * Only the plural "minutes" is shortened, so "1 minute ago" stays as it is; the texts matched
     * here are English, so DateUtils output in other locales passes through untouched.
     */
    private static String convertTimeStringFormat(String time) {
        if (time.equals("In 0 minutes")
                || time.equals("0 minutes ago")) {
            time = "now";
        } else if (time.contains("minutes")) {
            time = time.replace("minutes", "mins");
        }
        return time;
    }

    /**
     * Current device time as abbreviated weekday, month, day and 12-hour time with an AM/PM
     * marker, in English.
     */
    public static String getCurrentDateTime() {
        String formattedDate = "";
        Calendar calendar = Calendar.getInstance();
        try {
            String DATE_FORMAT = "EEE MMM dd h:mm aa";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            formattedDate = sdf.format(new Date(calendar.getTimeInMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Current time in the same pattern the parsers read, with the device zone's offset, so
     * getMessageTime and ISOtoLong can read it back.
     */
    public static String getCurrentISO() {
        String iso = "";
        try {
            Date dateTime = new Date(System.currentTimeMillis());
            iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH).format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iso;
    }
}

/*
 * Static helpers that move between the clock, Unix time in seconds and date strings. Strings in
 * the "yyyy-MM-dd" shape come from getTodayDate and getDateDaysAgo, and they are read back by
 * getYear, getMonth, getDayOfMonth and parseDate. The display formatters multiply seconds by 1000
 * before building a Date and use the device locale, while the ISO formatters use fixed patterns.
 */
package app.common;

import android.content.res.Resources;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Calendar fields are plain ints, so single digits get a leading zero: "7" becomes "07", and
     * "12" is returned unchanged.
     */
    private static String padTwoDigits(String value) {
        return value.length() == 1 ? "0" + value : value;
    }

    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added and January prints as "01".
        String month = padTwoDigits(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        String day = padTwoDigits(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        return calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
    }

    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        String hour = padTwoDigits(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        String minute = padTwoDigits(String.valueOf(calendar.get(Calendar.MINUTE)));
        String second = padTwoDigits(String.valueOf(calendar.get(Calendar.SECOND)));
        return hour + ":" + minute + ":" + second;
    }

    public static String formatDate(long unixTime) {
        Locale locale = getDeviceLocale();

        Calendar c = Calendar.getInstance();
        // Input is in seconds, so it is scaled to milliseconds; for example, 90 becomes 90000 ms.
        c.setTimeInMillis(unixTime * 1000);

        DateFormat dateFormat = SimpleDateFormat
                .getDateInstance(DateFormat.SHORT, locale);

        return dateFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String formatDateTime(long unixTime) {
        Locale locale = getDeviceLocale();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unixTime * 1000);

        DateFormat dateTimeFormat = SimpleDateFormat
                .getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);

        return dateTimeFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String formatMediumTime(long unixTime) {
        Locale locale = getDeviceLocale();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unixTime * 1000);

        DateFormat timeFormat = SimpleDateFormat
                .getTimeInstance(DateFormat.MEDIUM, locale);

        return timeFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String formatShortTime(long unixTime) {
        Locale locale = getDeviceLocale();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unixTime * 1000);

        DateFormat timeFormat = SimpleDateFormat
                .getTimeInstance(DateFormat.SHORT, locale);

        return timeFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String formatIsoDate(long unixTime) {
        Date date = new Date(unixTime * 1000);
        // No Locale or time zone is passed, so the JVM defaults apply and only the pattern is
        // fixed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static String formatIsoDateTime(long unixTime) {
        Date date = new Date(unixTime * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * On API 24 (N) and later, takes the first entry of the system locale list; earlier versions
     * use the single locale field. Both read the system resources rather than the app's
     * configuration.
     */
    public static Locale getDeviceLocale() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
    }

    public static int getDayOfMonth(String date) {
        // Splits on "-", and index 2 is the day; Integer.valueOf drops the leading zero, so "07"
        // gives 7. A missing part throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        return Integer.valueOf(date.split("-")[2]);
    }

    public static int getMonth(String date) {
        return Integer.valueOf(date.split("-")[1]);
    }

    public static int getYear(String date) {
        return Integer.valueOf(date.split("-")[0]);
    }

    public static String getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // A negative offset rolls back across month and year boundaries; 0 gives today.
        calendar.add(Calendar.DAY_OF_MONTH, -days);

        String month = padTwoDigits(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        String day = padTwoDigits(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        return calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
    }

    public static long getUnixTimeNow() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    public static long parseDateTime(String dateTime) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormatAlt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        long unixTime;
        // Tries the pattern with seconds first. If that throws, it retries without seconds, and a
        // failure there propagates as ParseException.
        try {
            unixTime = dateFormat.parse(dateTime).getTime() / 1000;
        } catch (Exception e) {
            unixTime = dateFormatAlt.parse(dateTime).getTime() / 1000;
        }
        return unixTime;
    }

    public static long parseDate(String dateTime) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.parse(dateTime).getTime() / 1000;
    }

    public static String toStartOfDay(String date) {
        // Appending midnight makes the result match the first pattern in parseDateTime.
        return date.concat(" 00:00:00");
    }

}

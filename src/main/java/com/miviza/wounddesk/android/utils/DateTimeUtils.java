package com.miviza.wounddesk.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods for DateTime objects
 */

public final class DateTimeUtils extends DateUtils {

    private static final String logTag = LogUtils.makeLogTag(DateTimeUtils.class);

    /**
     * Date format patterns used to parse HTTP date headers in RFC 1123 format.
     */
    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Date format patterns used to parse HTTP date headers in RFC 1036 format.
     */
    public static final String PATTERN_RFC1036 = "EEEE, dd-MMM-yy HH:mm:ss zzz";

    /**
     * Date format patterns used to parse HTTP date headers in ANSI C <code>asctime()</code> format.
     */
    public static final String PATTERN_ASCTIME = "EEE MMM d HH:mm:ss yyyy";

    /**
     * ISO 8601 date format with milliseconds, in UTC
     */
    private static final SimpleDateFormat ISODateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Regex to decode ISO8601 date string
     */
    private static final Pattern xmlTimezonePattern = Pattern
            .compile("^(\\.\\d+)?(?:Z|([+-])(\\d{2}):(\\d{2}))?$");

    /**
     * SimpleDataformat for XML date time format.
     */
    private static final SimpleDateFormat xmlDateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Order in which the HTTP date patterns are meant to be tried.
     */
    private static final String[] patterns = new String[] {
        PATTERN_RFC1036, PATTERN_RFC1123, PATTERN_ASCTIME
    };

    /**
     * Created lazily and shared; SimpleDateFormat keeps state, so concurrent use needs outside
     * synchronization.
     */
    private static DateFormat serverDateFormat;

    public final static TimeZone GMT = TimeZone.getTimeZone("GMT");

    static {
        // The shared formats print and parse in UTC regardless of the device time zone.
        ISODateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        xmlDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Prevents the initialization
    public DateTimeUtils() {
        throw new AssertionError("Instantiating utility class...");
    }


    public static String getDateYYYYMMDD(String iDate){
        SimpleDateFormat fdate = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
        Date date;
        // Returned unchanged when the input does not match yyyy-MM-dd.
        String str = "00.00.0000";
        try {
            date = fdate.parse(iDate);
            // "yyy" still prints the full year, e.g. 2021-03-05 gives 05.03.2021.
            str = (String) android.text.format.DateFormat.format("dd.MM.yyy", date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Whole days from a dd.MM.yyyy date up to today, positive for past dates; returns 0 when the
     * input does not parse.
     */
    public static int getDateDiffinDays(String iDate){

        SimpleDateFormat fdate = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        Date date;
        String str = "00/00/0000";
        try {
            date = fdate.parse(iDate);
            str = (String) android.text.format.DateFormat.format("dd/MM/yyyy", date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Strict, so the 00/00/0000 placeholder of unparsed input fails here and gives 0.
        f.setLenient(false);
        final Calendar c = Calendar.getInstance();
        Date d1 = null, d2 = null;

        try {
            d1 = f.parse(str);
            // Formatting and reparsing today drops the time of day, so both values sit at local
            // midnight.
            d2 = f.parse(f.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d1 != null && d2 != null){
            // Rounded to whole days, so a DST change (23 or 25 hour day) in between does not
            // shift the result by one.
            return  (int) Math.round((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24.0));
        }
        return 0;
    }

    /**
     * Convert milliseconds to a human-readable format
     * 
     * @param milliseconds a long type argument representing time in milliseconds
     * @return a String in Gregorian notation: X days X hours X minutes X seconds
     */
    public static String convertMiliseconds(long milliseconds) {
        String converted = "";

        // Example: 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
        int days = (int) (milliseconds / (1000 * 60 * 60 * 24));

        // Days and hours are left out when zero; minutes and seconds always appear.
        if (days > 0)
            converted = days + " days ";

        if (hours > 0)
            converted += hours + " hours ";

        converted += minutes + " minutes " + seconds + " seconds";

        return converted;
    }

    /**
     * Convert a time string with a specific pattern to another string with another pattern
     * 
     * @param iDatePattern the date pattern to be used for the incoming time string
     * @param iDateTime the time representation as String to be converted
     * @param oDatePattern the resulting date pattern
     * @return a fully converted string or empty if the pattern was wrong
     */
    public static String formatDate(String iDatePattern, String iDateTime, String oDatePattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(iDatePattern, Locale.US);

        String oDateTime = "";

        // Parsing the string into a date
        try {
            // Format then parse again normalizes lenient input, e.g. a 32nd day rolls into the
            // next month.
            oDateTime = sdf.format(sdf.parse(iDateTime));

            // Parsing the date string into a new date to return it
            Date date = sdf.parse(oDateTime);

            sdf = new SimpleDateFormat(oDatePattern, Locale.US);
            oDateTime = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return oDateTime;
    }

    /**
     * Formats time in milliseconds using the device default time format
     *
     * @param context a context
     * @param timeInMillis the time in milliseconds
     * @return a time string formatted with the default time format
     */
    public static String formatTime(Context context, long timeInMillis) {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return timeFormat.format(timeInMillis);
    }

    /**
     * Formats time in milliseconds using the device default date format
     *
     * @param context a context
     * @param timeInMillis the time in milliseconds
     * @return a date string formatted with the default date format
     */
    public static String formatDateTime(Context context, long timeInMillis) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(timeInMillis) + " " + formatTime(context, timeInMillis);
    }

    /**
     * Formats time in milliseconds
     *
     * @param timeInMillis the time in milliseconds
     * @return a date string formatted with ISO 8601
     */
    public static String formatDateTimeIso8601(long timeInMillis) {
        return ISODateFormat.format(timeInMillis);
    }

    /**
     * Format a given list of seconds to a human readable string
     * 
     * @param elapsedMilliseconds a time in milliseconds
     * @return a string used to show to the user
     */
    public static String formatElapsedTime(long elapsedMilliseconds) {
        return DateUtils.formatElapsedTime(elapsedMilliseconds / 1000);
    }

    /**
     * Formats a given list of seconds to a human readable string. Inserts 0 for hours in case this information was not available
     * 
     * @param elapsedMilliseconds a time in milliseconds
     * @return a string used to show to the user
     */
    public static String formatElapsedTimeWithHour(long elapsedMilliseconds) {
        String time = formatElapsedTime(elapsedMilliseconds);

        // DateUtils gives "MM:SS" under an hour and "H:MM:SS" otherwise; this pads the short form
        // to "0:MM:SS".
        if (TextUtils.split(time, ":").length == 2) {
            time = "0:" + time;
        }

        return time;
    }

    /**
     * Gets the current timestamp in seconds
     * 
     * @return a long type value representing the current time as timestamp in seconds
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Return a string with the time value formatted to one decimal place
     * 
     * @param time the time value to format
     * @return a String in following format (e.g. 2.3)
     */
    public static String timeWithUnits(float time) {
        // Formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.1f%s", time, "");
    }

    /**
     * Transforms the given date and time to a timestamp in seconds
     * 
     * @param year a int
     * @param month the month [0 -11]
     * @param date day of month [1 - 31]
     * @param hour hour of day [0 - 23]
     * @param minute minute [0 - 59]
     * @return the equivalent timestamp
     */
    public static int calendarToTimestamp(int year, int month, int date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The int cast overflows for times after January 2038.
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static String getCurrDate(){
        Date d = Calendar.getInstance().getTime();
        return d.toString();
    }

    public static String getCurrYear(int digits){
        SimpleDateFormat df = digits == 4 ? new SimpleDateFormat("yyyy", Locale.US) : new SimpleDateFormat("yy", Locale.US);
        return df.format(new Date());
    }

    public static Date timestampToDate(String timstampAsString){
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = input.parse(timstampAsString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String timestampToShortDate(String timestamp){

        // Expects seconds since the epoch as text; non-numeric text throws NumberFormatException.
        long msTimestamp = Long.valueOf(timestamp) * 1000L;
        Date date = new Date(msTimestamp);
        // No time zone is set, so the day shown follows the device zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        return sdf.format(date);
    }

    public static DateFormat getServerDateFormat() {
        if (serverDateFormat == null) {
            serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return serverDateFormat;
    }

    public static Date getCurrentTime() {
        return new Date(System.currentTimeMillis());
    }

    public static Date getCurrentTimePlusDeltaSeconds(int amountSeconds) {
        return new Date(System.currentTimeMillis() + amountSeconds * 1000L);
    }

    public static String getRelativeDateString(Context context, long time) {
        long currentTime = System.currentTimeMillis();
        // Future times are clamped to now so the text never reads as a future date.
        time = time > currentTime ? currentTime : time;
        final String relativeDate = (String) getRelativeDateTimeString(context, time,
                SECOND_IN_MILLIS, WEEK_IN_MILLIS, FORMAT_SHOW_DATE);
        // Keeps only the text before the first comma; throws StringIndexOutOfBoundsException if
        // the localized string has no comma.
        return relativeDate.substring(0, relativeDate.indexOf(','));
    }

    /**
     * Parse a XML (ISO 8601) dateTime value and return the equivalent timestamp.
     * 
     * The format must follow: {@code yyyy-MM-ddThh:mm:ss}{@code [Z|(+|-)hh:mm]}
     * 
     * @param dateTime The ISO 8601 representation of a date/time value.
     * @return The parsed timestamp as a long.
     * @exception IllegalArgumentException if the string is not a valid XML dateTime representation.
     */
    public static long getTime(String dateTime) {
        final ParsePosition position = new ParsePosition(0);
        // Parses up to the seconds field; the rest of the string is checked by the timezone regex.
        final Date date = xmlDateTimeFormat.parse(dateTime, position);

        if (date == null) {
            throw new IllegalArgumentException("Invalid XML dateTime value: " + dateTime + " (at position " + position.getErrorIndex() + ")");
        }

        final Matcher matcher = xmlTimezonePattern.matcher(dateTime.substring(position.getIndex()));

        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid XML dateTime value: " + dateTime);
        }

        long time = date.getTime();

        final String seconds = matcher.group(1);

        if (seconds != null) {
            // Adds a fractional seconds part, e.g. ".25" adds 250 ms.
            time += (long) (Float.parseFloat(seconds) * 1000);
        }

        final String sign = matcher.group(2);
        final String hours = matcher.group(3);
        final String minutes = matcher.group(4);

        if (sign != null && hours != null && minutes != null) {
            final boolean plus = sign.equals("+");
            final int hoursInt = Integer.parseInt(hours);
            final int minutesInt = Integer.parseInt(minutes);

            // Offsets beyond 14 hours are rejected.
            if (hoursInt > 14 || minutesInt > 59) {
                throw new IllegalArgumentException("Bad timezone: " + dateTime);
            }

            // Example: "+02:30" gives (2*60+30)*60000 = 9000000 ms.
            final long offset = (hoursInt * 60l + minutesInt) * 60000l;

            if (plus) {
                // The wall time was read as UTC, so a positive offset is subtracted to reach UTC.
                time -= offset;
            } else {
                time += offset;
            }
        }

        return time;
    }

    /**
     * Returns a time array of seconds, minutes, hours based on the given input in milli seconds
     * 
     * @param input represents the raw time in milli seconds
     * @return int[] array with seconds, minutes, hours
     */
    public static int[] getTimeParts(long input) {
        // Returns {seconds, minutes, hours}; hours are not wrapped at 24.
        int time[] = new int[3];
        if (input < 0) {
            // Negative input gives the same parts with every field negated.
            time = getTimeParts(input * -1);
            time[0] *= -1;
            time[1] *= -1;
            time[2] *= -1;
        } else {
            long total = input / 1000;
            time[0] = (int) (total % 60);
            total = total / 60;
            time[1] = ((int) total) % 60;
            time[2] = ((int) total) / 60;
        }
        return time;
    }


    /**
     * Converts days to milliseconds in int; overflows above 24 days.
     */
    public static int days(int days) {
        return hours(days * 24);
    }

    public static long getHoursToTimestamp(long hours) {
        // Gives seconds, not milliseconds, unlike the int helpers below.
        return hours * 60 * 60;
    }

    public static int hours(int hours) {
        return minutes(hours * 60);
    }

    public static int minutes(int minutes) {
        return seconds(minutes * 60);
    }

    public static int seconds(int seconds) {
        return 1000 * seconds;
    }

}

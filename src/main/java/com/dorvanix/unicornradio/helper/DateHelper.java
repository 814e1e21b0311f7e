package com.dorvanix.unicornradio.helper;

import com.dorvanix.unicornradio.common.Logy;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Millisecond units used only by getTimeAgo; DAY_MILLIS is 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Year offsets subtracted from the current year: getMaximumDateByCurrentDate goes back 21
     * years and getMinimumDateByCurrentDate back 100, so the "minimum" is the earlier date.
     */
    private static final int MAX_YEAR_DIFFERENCE = 21;
    private static final int MIN_YEAR_DIFFERENCE = 100;

    /**
     * Zero-pads a one-character day or month but uses the year as given, so day "7" and month "11"
     * give the year, then "-11-07". Longer values are not checked, trimmed or cut.
     */
    public static String getDateStringFrom(String day, String month, String year) {
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        return year + "-" + month + "-" + day;
    }

    /**
     * Adds midnight to the built string, so it matches commonDateFormat and this returns the start
     * of the given day.
     */
    public static Date getDateFrom(String day, String month, String year) {
        String date = getDateStringFrom(day, month, year) + " 00:00:00";
        return getDateFromString(date);
    }

    /**
     * Shared pattern and formatter used by getDateFromString, getStringFromStringDate and
     * getStringFromDate, so changing the pattern changes what every string input must look like.
     * The locale is read once, when the class loads.
     */
    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";
    public static SimpleDateFormat commonDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());

    /**
     * A string holding only the date part fails against this pattern because the time is required,
     * which is why getDateFrom appends midnight. On a ParseException the trace is printed and the
     * current time is returned instead, so callers cannot tell bad input from "now".
     */
    public static Date getDateFromString(String date) {
        Date newDate = null;
        try {
            newDate = commonDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            newDate = new Date();
        }
        return newDate;
    }

    /**
     * Parses and formats with the same pattern, so valid input comes back in that pattern, and the
     * lenient parser normalizes out-of-range fields. Unparsable input comes back as the current
     * time.
     */
    public static String getStringFromStringDate(String date) {
        String dateString = null;
        Date newDate = getDateFromString(date);
        if (newDate != null) {
            try {
                dateString = commonDateFormat.format(newDate);
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }
        return dateString;
    }


    /**
     * Same parse as above, then keeps only the yyyy-MM-dd part and drops the time.
     */
    public static String getOnlyDate(String date) {
        String dateString = null;
        Date newDate = getDateFromString(date);
        if (newDate != null) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateString = simpleDateFormat.format(newDate);
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }
        return dateString;
    }

    /**
     * Day of month without padding, for example "5" rather than "05", read in the default time
     * zone.
     */
    public static String getDayFromDateString(String date) {
        String dateString = null;
        Date newDate = getDateFromString(date);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            int day = c.get(Calendar.DAY_OF_MONTH);
            dateString = Integer.toString(day);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Calendar.MONTH is zero-based: the first month is 0 and the last is 11, the same index that
     * getMonth(int) expects.
     */
    public static int getMonthFromDateString(String date) {
        Date newDate = getDateFromString(date);
        int mon = 0;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            mon = c.get(Calendar.MONTH);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return mon;
    }

    /**
     * Inverse of getDateFromString for the shared pattern.
     */
    public static String getStringFromDate(Date newDate) {
        String dateString = "none";
        try {
            dateString = commonDateFormat.format(newDate);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Full weekday name, a comma, the abbreviated month and the unpadded day, all in the default
     * locale; the "--" default stays only if one of the steps throws the caught exception.
     */
    public static String getPrintingFormatForDate(Date date) {
        String printableDate = "--";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day = c.get(Calendar.DAY_OF_MONTH);
            printableDate = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                    + ", " + new SimpleDateFormat("MMM", Locale.getDefault()).format(c.getTime()) + " " + day;
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return printableDate;

    }

    /**
     * Unparsable input reaches getPrintingFormatForDate as the current time, so it is shown as
     * today.
     */
    public static String getFormatedString(String dateString) {
        Date newDate = getDateFromString(dateString);
        String date = null;
        try {
            date = getPrintingFormatForDate(newDate);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Abbreviated month, unpadded day, a comma, then the four-digit year, for example "<month> 5,
     * <year>".
     */
    public static String getPrintingFormatForDateShortMonthName(Date date) {
        String printableDate = "none";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int year = c.get(Calendar.YEAR);
            printableDate = (new SimpleDateFormat("MMM", Locale.getDefault()).format(c.getTime())) + " " + day + ", " + year;
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return printableDate;

    }

    /**
     * A parsed time at or before the epoch (0 millis or less) returns null. Unparsable input falls
     * back to now, so it returns the current hour and minute rather than null.
     */
    public static String getStringTimeOnlyFromStringDate(String date) {
        Date newDate = getDateFromString(date);
        if (newDate == null) {
            return null;
        }
        Logy.debugLog("date is " + newDate.getTime());
        if (newDate.getTime() > 0) {
            try {
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(newDate);
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Date getMaximumDateByCurrentDate() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.set with year, month and day replaces only those fields, so the time of day
        // stays at now. On a leap day the lenient Calendar rolls over into the next month when the
        // target year has no leap day.
        c.set(c.get(Calendar.YEAR) - MAX_YEAR_DIFFERENCE, c.get(Calendar.MONTH), day);
        return c.getTime();
    }

    public static Date getMinimumDateByCurrentDate() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Same steps as getMaximumDateByCurrentDate, 100 years back.
        c.set(c.get(Calendar.YEAR) - MIN_YEAR_DIFFERENCE, c.get(Calendar.MONTH), day);
        return c.getTime();
    }

    public static Calendar getMinDateForSchedule() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Sets back the same year, month and day it just read, so the result is the current
        // moment, returned as a Calendar.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        return c;
    }

    public static Calendar getMaxDateForSchedule() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // One year ahead of now, at the same time of day.
        c.set(c.get(Calendar.YEAR) + 1, c.get(Calendar.MONTH), day);
        return c;
    }

    public static long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds; 1,700,000,000 becomes 1,700,000,000,000 ms,
        // while a value already in milliseconds is left alone.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = getCurrentTime();
        // Times in the future, or at or before 0 after scaling, are rejected with a fixed text and
        // not an exception.
        if (time > now || time <= 0) {
            return "wrong timestamp";
        } else {
            // Buckets by elapsed ms, with integer division for the counts: 30 minutes gives "30
            // minutes ago", 75 minutes "an hour ago", 5.5 hours "5 hours ago", 30 hours
            // "yesterday" and 50 hours "2 days ago".
            final long diff = now - time;
            if (diff < MINUTE_MILLIS) {
                return "just now";
            } else if (diff < 2 * MINUTE_MILLIS) {
                return "a minute ago";
            } else if (diff < 50 * MINUTE_MILLIS) {
                return diff / MINUTE_MILLIS + " minutes ago";
            } else if (diff < 90 * MINUTE_MILLIS) {
                return "an hour ago";
            } else if (diff < 24 * HOUR_MILLIS) {
                return diff / HOUR_MILLIS + " hours ago";
            } else if (diff < 48 * HOUR_MILLIS) {
                return "yesterday";
            } else {
                return diff / DAY_MILLIS + " days ago";
            }
        }
    }

    /**
     * Moves now by a number of months; negative values go back. Calendar.add clamps the day, so
     * day 31 plus one month lands on the last day of a 30-day month.
     */
    public static Date getMaxDateByMonths(int months) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /**
     * Same computation as getMaxDateByMonths.
     */
    public static Date getMinMaxDateByMonths(int months) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static int getMonth() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }

    public static String getMonth(int month) {
        // month is a zero-based index like the one getMonth() returns, for example 0 gives the
        // first month's name in the default locale. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getMonths()[month];
    }


}

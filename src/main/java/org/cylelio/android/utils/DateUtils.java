/*
 * Date, time and schedule helpers: pattern constants feed SimpleDateFormat parsing and formatting,
 * and Joda types drive the listened-ago labels. Parsed broadcast strings are read in the fixed
 * broadcast time zone, while day comparisons and formatting use the device default zone and
 * locale. Time spans are rounded to a five-minute grain before they are shown. Schedule lookups
 * read the clock through currentTimeMillis() and scan the given program list, skipping null
 * entries.
 */
package org.cylelio.android.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.cylelio.android.R;
import org.cylelio.android.models.ScheduledProgram;

import timber.log.Timber;

public class DateUtils {
    public static final String EPISODE_AIR_DATE_PATTERN = "MMM d, yyyy";
    public static final String SAVED_EPISODE_AIR_DATE_PATTERN = "MMM d";
    public static final String HISTORY_DATE_PATTERN = "MMMM d, yyyy";
    public static final String WBUR_API_AIR_DATE_PATTERN = "yyyy-MM-dd";
    public static final String RSS_API_AIR_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";
    public static final String WBUR_API_LIVE_BROADCAST_DATE_PATTERN = "yyyy'-'MM'-'dd HH':'mm':'ss";
    public static final String SIMPLE_DATE_PATTERN = "h:mm a";
    public static final TimeZone WBUR_BROADCAST_TIME_ZONE = TimeZone.getTimeZone("America/New_York");
    /**
     * Fits in an int; used to push the schedule lookup clock one second forward.
     */
    public static final int NUM_MILLIS_SECOND = (int) TimeUnit.SECONDS.toMillis(1);
    public static final int NUM_MILLIS_MINUTE = (int) TimeUnit.MINUTES.toMillis(1);
    public static final int NUM_MILLIS_HOUR = (int) TimeUnit.HOURS.toMillis(1);
    /**
     * Step used by the one-argument roundUpTimeMillis for displayed spans.
     */
    public static final long DISPLAY_TIME_GRANULARITY_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public static String formatDate(final Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Both formats use the default zone, so the wall-clock time is kept as parsed; an unparseable
     * input yields an empty string rather than an exception.
     */
    public static String formatDateString(final String dateString, String inputPattern, String outputPattern) {
        String retVal = "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
            retVal = outputFormat.format(inputFormat.parse(dateString));
        } catch (ParseException e) {
            Timber.e(e, "cannot parse date string %s'", dateString);
        }
        return retVal;
    }

    public static long getWburBroadcastTimeMillis(String dateString) {
        return getDateInMillis(dateString, WBUR_API_LIVE_BROADCAST_DATE_PATTERN);
    }

    /**
     * Returns 0 for a null, empty or unparseable string, so callers cannot tell those apart from
     * the epoch.
     */
    public static long getDateInMillis(String dateString, String pattern) {
        long retVal = 0;
        if (dateString != null && !dateString.isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                // Without this the same text would be read in the device zone and shift by the
                // zone offset.
                sdf.setTimeZone(WBUR_BROADCAST_TIME_ZONE); // WBUR broadcast time is in eastern time
                retVal = sdf.parse(dateString).getTime();
            } catch (ParseException e) {
                Timber.e(e, "cannot parse date string %s'", dateString);
            }
        }
        return retVal;
    }

    /**
     * returns the calendar timeInMillis for midnight of the current day
     */
    public static long getStartOfCurrentDayMillis() {
        // zero-out hours, minutes, seconds
        GregorianCalendar cal = new GregorianCalendar();
        // Uses currentTimeMillis() rather than the calendar's own now, so both read the same
        // clock.
        cal.setTimeInMillis(currentTimeMillis());
        zeroCalendarFields(cal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    public static boolean daysEqual(long firstDayMillis, long secondDayMillis) {
        // zero-out hours, minutes, seconds
        GregorianCalendar cal1 = new GregorianCalendar();
        cal1.setTimeInMillis(firstDayMillis);
        zeroCalendarFields(cal1, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        GregorianCalendar cal2 = new GregorianCalendar();
        cal2.setTimeInMillis(secondDayMillis);
        zeroCalendarFields(cal2, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);

        // After zeroing, two instants on the same local calendar day compare equal, e.g. 09:15 and
        // 23:40 of one day.
        return cal1.compareTo(cal2) == 0;
    }

    public static void zeroCalendarFields(GregorianCalendar calendar, Integer... calendarFields) {
        for (Integer field : calendarFields) {
            calendar.set(field, 0);
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * returns millis for the current time + N days
     * use negative numbers to count backwards
     */
    public static long currentTimeMillis(int numDays) {
        GregorianCalendar cal = new GregorianCalendar();
        // Calendar arithmetic keeps the local time of day, so across a daylight-saving change a
        // day is not exactly 24 hours.
        cal.add(Calendar.DATE, numDays);
        return cal.getTimeInMillis();
    }

    public static String getDaysAgoListenEpisode(Context context, long lastListened) {
        String daysAgoText = "";
        LocalDate today = new DateTime(currentTimeMillis()).toLocalDate();
        LocalDate lastListenedDate = new DateTime(lastListened).toLocalDate();
        // A standard Period splits the gap into years, months, weeks and days, e.g. 10 days gives
        // 1 week and 3 days, so the week label wins below.
        Period period = new Period(lastListenedDate, today);

        // A lastListened after today gives negative fields, matches none of the inner branches and
        // returns the empty string.
        if (period.getYears() == 0) {
            if (period.getDays() == 0 && period.getWeeks() == 0 && period.getMonths() == 0) {
                daysAgoText = context.getString(R.string.listened_to_today);
            } else if (period.getDays() > 0 && period.getWeeks() == 0 && period.getMonths() == 0) {
                return context.getString(R.string.listen_time, period.getDays()
                        + (period.getDays() == 1 ? " day" : " days"));
            } else if (period.getWeeks() > 0 && period.getMonths() == 0) {
                return context.getString(R.string.listen_time, period.getWeeks()
                        + (period.getWeeks() == 1 ? " week" : " weeks"));
            } else if (period.getMonths() > 0 && period.getYears() == 0) {
                return context.getString(R.string.listen_time, period.getMonths()
                        + (period.getMonths() == 1 ? " month" : " months"));
            }
        } else if (period.getYears() == 1) {
            daysAgoText = context.getString(R.string.listen_time, period.getYears() + " year");
        } else {
            // Two or more years all share one fixed label.
            daysAgoText = context.getString(R.string.listen_time_more_than_one_year);
        }

        return daysAgoText;
    }

    public static String getAbbreviatedRelativeApproxTimeSpan(long currentTimeMs, long episodeTimeMs) {
        String retVal = "";
        // Positive when the episode is ahead of the current time.
        long timeSpan = episodeTimeMs - currentTimeMs;
        timeSpan = roundUpTimeMillis(timeSpan);
        // Integer division truncates toward zero: 67 minutes rounds to 70 and gives "1h 10min";
        // -67 minutes rounds to -65, giving hours -1 and minutes 5, so "-1h 5min". A zero span
        // returns an empty string.
        int hours = (int) (timeSpan / TimeUnit.HOURS.toMillis(1));
        int minutes = Math.abs((int) ((timeSpan - hours * TimeUnit.HOURS.toMillis(1))
                / TimeUnit.MINUTES.toMillis(1)));

        if (hours != 0) {
            retVal += hours + "h";
        }
        if (minutes != 0) {
            retVal += (hours != 0 ? " " : "") + minutes + "min";
        }

        return retVal;
    }

    public static long roundUpTimeMillis(long timeMillis) {
        return roundUpTimeMillis(timeMillis, DISPLAY_TIME_GRANULARITY_MILLIS);
    }

    /**
     * Rounds up to the next multiple of granularity, e.g. 7 min with a 5 min step gives 10 min and
     * -7 min gives -5 min. Exact multiples are returned unchanged.
     */
    public static long roundUpTimeMillis(long timeMillis, long granularity) {
        // Java's remainder takes the sign of the dividend, so negative spans need the separate
        // branch to move toward zero.
        long remainder = timeMillis % granularity;
        if (remainder != 0) {
            long difference = remainder > 0 ? granularity - remainder : -remainder;
            timeMillis += difference;
        }
        return timeMillis;
    }

    /**
     * Get the minutes and seconds text for an audio position.
     *
     * @param currentTimeMillis current audio time in milliseconds
     */
    public static String getAudioProgressText(Context context, int currentTimeMillis) {
        // E.g. 125000 ms gives 2 minutes and 5 seconds; leftover milliseconds are dropped.
        int min = (int) (currentTimeMillis / TimeUnit.MINUTES.toMillis(1));
        int sec = (int) ((currentTimeMillis - min * TimeUnit.MINUTES.toMillis(1)) / TimeUnit.SECONDS.toMillis(1));
        return context.getString(R.string.formatted_time, WburUtils.formatDigitString(min), WburUtils.formatDigitString(sec));
    }

    /**
     * @param millis the time in milliseconds that needs to be tested
     * @param range  and long[2] representing the start and end time in millis
     * @return true of millis fall within the range [start,end]
     */
    public static boolean isTimeMillisInRange(long millis, long[] range) {
        // Both ends are inclusive, and range must hold at least two elements.
        return millis >= range[0] && millis <= range[1];
    }

    /**
     * Returns the first program in list order whose half-open [start, end) window holds the
     * shifted time, or null if none does.
     */
    public static ScheduledProgram findCurrentProgram(List<ScheduledProgram> scheduledPrograms) {
        for (ScheduledProgram scheduledProgram : scheduledPrograms) {
            if (scheduledProgram == null) {
                continue;
            }
            // Adding 1 second avoids issues when clocks fall within the inaccuracy range with 2 programs
            // scheduled back to back.
            long now = currentTimeMillis() + NUM_MILLIS_SECOND;
            if (now >= scheduledProgram.getStartTimeMillis()
                    && now < scheduledProgram.getEndTimeMillis()) {
                return scheduledProgram;
            }
        }

        return null;
    }

    /**
     *
     * @param scheduledPrograms all programs to find the next program schedule program from
     * @param currentProgram if null, will simply find the first scheduled program after current time.
     *                       If present, will go from end time of this program to find the following program
     * @return the next program, or null if no programs after the provided program/current time are found
     */
    public static ScheduledProgram findNextProgram(List<ScheduledProgram> scheduledPrograms, @Nullable ScheduledProgram currentProgram) {
        ScheduledProgram nextProgram = null;
        long endTimeComparisonMillis = currentProgram != null
                ? currentProgram.getEndTimeMillis()
                : DateUtils.currentTimeMillis();

        long nextStartMillis = Long.MAX_VALUE;
        for (ScheduledProgram nextScheduledProgram : scheduledPrograms) {
            // The current program itself is excluded even if it starts after the comparison time.
            if (nextScheduledProgram == null || nextScheduledProgram.isSameScheduledSegment(currentProgram)) {
                continue;
            }
            long startMillis = nextScheduledProgram.getStartTimeMillis();
            // Keeps the earliest start at or after the comparison time; on equal starts the first
            // one in the list wins because of the strict less-than.
            if (startMillis >= endTimeComparisonMillis && startMillis < nextStartMillis) {
                nextStartMillis = startMillis;
                nextProgram = nextScheduledProgram;
            }
        }
        return nextProgram;
    }
}

/*
 * Builds and reads week labels of the form year-week, in which week 1 starts on the year's first
 * Sunday under Sunday-first locale rules, plus day and month text helpers. getCurrentWeekNumber
 * makes the label from the device clock and getDateFromWeekNumber turns one back into a
 * day-month-year string through getMonth. Both depend on the default time zone and locale week
 * rules.
 */
package co.brirelia.tigo.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date utils
 */

public class DateUtils {

    /**
     * Convert millis to date
     */
    public static Date millisToDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return calendar.getTime();
    }

    /**
     * Get the current week number
     *
     * @return Returning a string in the format yyyy-ww (and not yyyy-www as usual in a week ISO 8601)
     */
    public static String getCurrentWeekNumber() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);

        if (weekNumber == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            // The last days of December already lie in week 1 of the next year.
            calendar.set(Calendar.YEAR, ++year);
        }

        // calendar now points at January 1 of the week's year; its weekday decides whether the
        // partial first week is dropped.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int firstDayWeekYear = calendar.get(Calendar.DAY_OF_WEEK);

        if (firstDayWeekYear != Calendar.SUNDAY) {
            // E.g. with Sunday-first weeks and January 1 on a Thursday, the first Sunday falls in
            // week 2, which becomes week 1.
            weekNumber--;

            if (weekNumber == 0) {
                // Week 0 means today lies before the first Sunday, so the week is taken from the
                // previous year.
                Calendar calendarPreviousYear = Calendar.getInstance();

                // Set the calendar to the previous year
                calendarPreviousYear.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                calendarPreviousYear.set(Calendar.MONTH, Calendar.DECEMBER);
                // Day 32 minus the new year's weekday is the last Saturday of December; for a
                // Thursday (5) that is day 27, ending the last Sunday-started week wholly inside
                // that year.
                calendarPreviousYear.set(Calendar.DAY_OF_MONTH, 31 - firstDayWeekYear + 1);
                calendarPreviousYear.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                calendarPreviousYear.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                calendarPreviousYear.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

                year = calendarPreviousYear.get(Calendar.YEAR);
                weekNumber = calendarPreviousYear.get(Calendar.WEEK_OF_YEAR);

                calendarPreviousYear.set(Calendar.MONTH, Calendar.JANUARY);
                calendarPreviousYear.set(Calendar.DAY_OF_MONTH, 1);

                int firstDayWeekPreviousYear = calendarPreviousYear.get(Calendar.DAY_OF_WEEK);

                // The previous year's own partial first week is dropped the same way.
                if (firstDayWeekPreviousYear != Calendar.SUNDAY) {
                    weekNumber--;
                }
            }
        }

        return year + "-" + weekNumber;
    }

    public static String getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based; month and day are not zero-padded.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return year + "-" + month + "-" + day;

    }

    public static String getDateFromWeekNumber(String week) {
        // Input without a dash keeps year and week at 0; non-numeric parts throw
        // NumberFormatException.
        int year = 0;
        int weekNumber = 0;

        String[] yearAndWeek = week.split("-");

        if (yearAndWeek.length >= 2) {
            year = Integer.parseInt(yearAndWeek[0]);
            weekNumber = Integer.parseInt(yearAndWeek[1]);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayWeekYear = calendar.get(Calendar.DAY_OF_WEEK);

        if (firstDayWeekYear != Calendar.SUNDAY) {
            // Undoes the decrement getCurrentWeekNumber makes when the year starts on a weekday
            // other than Sunday.
            weekNumber++;
        }

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.WEEK_OF_YEAR, weekNumber);
        // The Monday of the chosen week is moved on seven days, so the returned date is a week
        // later.
        calendar.add(Calendar.DAY_OF_MONTH, 7);

        year = calendar.get(Calendar.YEAR);

        String month = getMonth(calendar.get(Calendar.MONTH));

        return calendar.get(Calendar.DATE) + "-" + month + "-" + year;
    }

    public static String getMonth(int month) {
        // Takes a zero-based Calendar month; any value other than 0 to 10, including out-of-range
        // ones, gives "Dic".
        return month == 0 ? "Ene" :
                month == 1 ? "Feb" :
                        month == 2 ? "Mar" :
                                month == 3 ? "Abr" :
                                        month == 4 ? "May" :
                                                month == 5 ? "Jun" :
                                                        month == 6 ? "Jul" :
                                                                month == 7 ? "Ago" :
                                                                        month == 8 ? "Sep" :
                                                                                month == 9 ? "Oct" :
                                                                                    month == 10 ? "Nov" :
                                                                                        "Dic";

    }
}

// Stand-in for the GregorianLunarCalendar library's Util (only what the app calls).
package cn.carbs.android.gregorianlunarcalendar.library.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Util {

    /** Number of days of a Gregorian month; month is 1-based (2 in a leap year gives 29). */
    public static int getSumOfDayInMonthForGregorianByMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

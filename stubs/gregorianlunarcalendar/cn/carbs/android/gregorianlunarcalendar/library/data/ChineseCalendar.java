// Stand-in for the GregorianLunarCalendar library's ChineseCalendar (only what the app calls).
package cn.carbs.android.gregorianlunarcalendar.library.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** A Gregorian calendar set to the same moment as the given one; its fields are read with get(). */
public class ChineseCalendar extends GregorianCalendar {

    public ChineseCalendar(Calendar calendar) {
        super(calendar.getTimeZone());
        setTimeInMillis(calendar.getTimeInMillis());
    }
}

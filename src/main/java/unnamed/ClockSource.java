package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>Источник текущего времени.</p>
 */
public final class ClockSource {
    /**
     * @return календарь, установленный на текущее время
     */
    public static Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        return cal;
    }
}

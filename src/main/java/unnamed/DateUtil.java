package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>Форматирование даты и времени для показа.</p>
 */
public final class DateUtil {
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * @param style 0 - дата ("Jan 5, 2009"), 1 - время ("09:05"), 2 - дата и время
     * @param time время, мс от эпохи
     * @return строка
     */
    public static String format(int style, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        String date = MONTHS[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR);
        String clock = Formatter.twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Formatter.twoDigits(cal.get(Calendar.MINUTE));

        switch (style) {
            case 0:
                return date;
            case 1:
                return clock;
            default:
                return date + " " + clock;
        }
    }
}

package core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time in a fixed zone, UTC, to the millisecond.
 */
public class Time extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    public static final TimeZone timeZone = TimeZone.getTimeZone("UTC");
    public static final Locale locale = Locale.ROOT;
    // Handed to the driver as the Calendar that fixes the zone of timestamps read.
    public static final Time staticInstantiationTime = new Time(new Date(), timeZone, locale);

    public Time(Date date, TimeZone timeZone, Locale locale) {
        // Zone and locale are set before setTime, so the fields are computed in that zone.
        super(timeZone, locale);
        setTime(date);
    }

    public static Time newTimeFromTime(Time t) {
        // The clone is a separate object, so adding to it leaves t unchanged, as timeIntervals
        // checks.
        return (Time) t.clone();
    }

    /**
     * Adds seconds, rounded to the millisecond; negative ones go back.
     */
    public void add(float seconds) {
        // Math.round of a float returns an int: 90.5 s gives 90500 ms. Beyond Integer.MAX_VALUE
        // ms, about 24.8 days, the value saturates.
        add(MILLISECOND, Math.round(1000 * seconds));
    }

    /**
     * This time minus the other, in seconds.
     */
    public float secondsSince(Time other) {
        // Negative when other is later. A float keeps about 7 significant digits, so long gaps
        // lose their milliseconds.
        return (getTimeInMillis() - other.getTimeInMillis()) / 1000f;
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", locale);
        format.setTimeZone(getTimeZone());
        return format.format(getTime());
    }
}

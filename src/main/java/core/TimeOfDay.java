/*
 * Represents a mutable time within one day as hour, minute, second and millisecond, each held in
 * range by its setter, which throws IllegalArgumentException otherwise. Times are built from
 * numbers, from "H:M:S.fraction" text, from "H:M:S,ms" text through fromString, or from seconds
 * since midnight. They are written out through toString or getSecondsSinceMidnight. The add
 * methods form a chain: each brings its own field into range with floorMod and passes the carry to
 * the next larger unit, ending at hours, which wrap at 24.
 */
package core;

import java.io.Serializable;

public class TimeOfDay implements Comparable<TimeOfDay>, Serializable
{
    // Serialization.
    // Should be increased upon class definition modification!
    public static final long serialVersionUID = 1L;

    /**
     * Time of day class.
     *
     * Attributes:
     *   - Hour [0, 23]
     *   - Minute [0, 59]
     *   - Second [0, 59]
     *   - Millisecond [0, 999]
     *
     * Public services:
     *   - Constructor, clone
     *   - set/get
     *   - add
     *   - On equality "equals" and attributes comparison
     *   - Methods to set methods from string and to string for interchange
     */

    //-----------------------------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------------------------

    private short hour;
    private short minute;
    private short second;
    private short millisecond;

    //-----------------------------------------------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * @param hour [0-23]
     * @param minute [0-59]
     * @param second [0-59]
     * @param millisecond [0-999]
     */
    public TimeOfDay
    (
        short hour,
        short minute,
        short second,
        short millisecond
    ) {
        // Going through the setters gives this constructor the same range checks, so an hour of 24
        // throws.
        this.setHour(hour);
        this.setMinute(minute);
        this.setSecond(second);
        this.setMillisecond(millisecond);
    }

    /**
     * Parse a string for time of day.
     */
    public TimeOfDay
    (
        CharSequence timeOfDay
    ) {
        String[] t;

        // Anything other than exactly two colons fails; the -1 limit keeps trailing empty parts,
        // which then fail in parseShort.
        t = timeOfDay.toString().split("[:]", -1);
        if (t.length != 3)
            throw new IllegalArgumentException("Parse error.");
        try {
            this.setHour(Short.parseShort(t[0]));
            this.setMinute(Short.parseShort(t[1]));
            t = t[2].split("[.]", -1);
            if (t.length < 1)
                throw new IllegalArgumentException("Parse error.");

            this.setSecond(Short.parseShort(t[0]));
            // Reset first so that text without a fraction, such as "15:13:02", gives 15:13:02.000.
            this.setMillisecond((short) 0);
            // fraction: the digits after the dot are a decimal fraction of a second, cut to
            // milliseconds, so ".39" is 390 ms and ".123456" is 123 ms
            if (t.length == 2)
                this.setMillisecond(Short.parseShort((t[1] + "000").substring(0, 3)));
            else if (t.length > 2)
                throw new IllegalArgumentException("Parse error.");

        } catch (NumberFormatException nfExp) {
            // Bad digits surface as the same IllegalArgumentException that the range checks throw,
            // with the NumberFormatException kept as its cause.
            throw new IllegalArgumentException("Parse error.", nfExp);
        }
    }

    public boolean isBefore(TimeOfDay otherTimeOfDay) {
        // Strictly earlier, so an equal time gives false.
        return (this.compareTo(otherTimeOfDay) < 0);
    }

    /**
     * @param hour [0-23]
     */
    public void setHour(short hour) {
        if (hour < 0 || hour > 23)
            throw new IllegalArgumentException("Hour out of range.");

        this.hour = hour;
    }

    public short getHour() {
        return this.hour;
    }

    /**
     * @param minute [0-59]
     */
    public void setMinute(short minute) {
        if (minute < 0 || minute > 59)
            throw new IllegalArgumentException("Minute out of range.");

        this.minute = minute;
    }

    public short getMinute() {
        return this.minute;
    }

    /**
     * @param second [0-59]
     */
    public void setSecond(short second) {
        if (second < 0 || second > 59)
            throw new IllegalArgumentException("Second out of range.");

        this.second = second;
    }

    public short getSecond() {
        return this.second;
    }

    /**
     * @param millisecond [0-999]
     */
    public void setMillisecond(short millisecond) {
        if (millisecond < 0 || millisecond > 999)
            throw new IllegalArgumentException("Millisecond out of range.");

        this.millisecond = millisecond;
    }

    public short getMillisecond() {
        return this.millisecond;
    }

    /**
     * Add a time interval in the format ssss.SSS (seconds and milliseconds).
     */
    public void add
    (
        float interval
    ) {
        // The int cast below would turn NaN into 0 and infinities into the int limits without
        // error, so they are rejected first.
        if (Float.isNaN(interval) || Float.isInfinite(interval))
            throw new IllegalArgumentException("Given interval is NaN or infinite.");
        if (interval > Integer.MAX_VALUE || interval < Integer.MIN_VALUE)
            throw new IllegalArgumentException("Given interval out of range.");

        // The cast truncates toward zero and the fraction is rounded to whole milliseconds: 2.5
        // gives 2 s and 500 ms, while -1.5 gives -1 s and -500 ms. A fraction that rounds up to
        // 1000 ms is carried on by addMilliseconds.
        int ipart = (int) interval;
        int fpart = Math.round(1000.0f * (interval - ipart));

        this.addMilliseconds(fpart);
        this.addSeconds(ipart);
    }

    public void addMilliseconds
    (
        int milliseconds
    ) {
        // The sum is formed before normalising, so floorMod keeps the field in [0, 999] even for
        // negative sums and floorDiv passes a borrow. For example, 900 plus 250 is 1150, stored as
        // 150 with 1 second carried, and 200 minus 500 is -300, stored as 700 with -1 second
        // carried.
        milliseconds += this.millisecond;
        this.setMillisecond((short) Math.floorMod(milliseconds, 1000));
        this.addSeconds(Math.floorDiv(milliseconds, 1000));
    }

    public void addSeconds
    (
        int seconds
    ) {
        seconds += this.second;
        // Same scheme with base 60: 45 s plus 30 is 75, stored as 15 with 1 minute carried.
        this.setSecond((short) Math.floorMod(seconds, 60));
        this.addMinutes(Math.floorDiv(seconds, 60));
    }

    public void addMinutes
    (
        int minutes
    ) {
        minutes += this.minute;
        this.setMinute((short) Math.floorMod(minutes, 60));
        this.addHours(Math.floorDiv(minutes, 60));
    }

    public void addHours
    (
        int hours
    ) {
        hours += this.hour;
        // There is no unit above hours, so a whole-day carry is dropped: 23:00 plus 2 hours gives
        // 01:00.
        this.setHour((short) Math.floorMod(hours, 24));
    }

    @Override
    public String toString() {
        // Milliseconds are padded to three digits, so 39 ms prints as ".039" and reads back as 39.
        return String.format("%02d:%02d:%02d.%03d", this.hour, this.minute, this.second, this.millisecond);
    }


    /**
     * Sums the fields into seconds, so 01:02:03.500 gives 3723.5.
     */
    public double getSecondsSinceMidnight() {

        // A double keeps full milliseconds up to 86399.999; a float holds them only below about
        // 4.5 hours.
        return ( this.getHour() * 60 * 60 )
                + ( this.getMinute() * 60 )
                + this.getSecond()
                + ( 0.001 * this.getMillisecond() );

    }

    public static TimeOfDay fromSecondsSinceMidnight( final double seconds_all ) {

        // The value is rounded to whole milliseconds first, so a value a little below an exact
        // millisecond still reads back as it; totals of 86400 s or more make hours 24 or above and
        // the constructor throws.
        final long millis_all = Math.round( seconds_all * 1000 );
        // For 3723.5 s, rounding gives 3723500 ms, which yields hours 1, minutes 62 % 60 = 2,
        // seconds 3723 % 60 = 3 and millis 500. A total that rounds below zero gives a negative
        // part, which the constructor rejects.
        final short hours = (short)( millis_all / 3600000 );
        final short minutes = (short)( (millis_all / 60000) % 60 );
        final short seconds = (short)( (millis_all / 1000) % 60 );
        final short millis = (short)( millis_all % 1000 );

        return new TimeOfDay( hours, minutes, seconds, millis );

    }

    public static TimeOfDay fromString( final String str ) {

        // Digits after the comma are taken as milliseconds as they stand, unlike the parsing
        // constructor, so "12:00:00,5" gives 5 ms, not 500. Missing trailing parts stay zero, so
        // "7" gives 07:00:00.000.
        short h=0, m=0, s=0, ms=0;
        String[] elts1 = str.split(",");

        // With two or more commas the milliseconds stay 0, and only the text before the first
        // comma is parsed.
        if( elts1.length == 2 ) {

            ms = Short.parseShort( elts1[1] );

        }

        final String[] elts = elts1[0].split(":");

        if( elts.length >= 1 ) h = Short.parseShort( elts[0] );
        if( elts.length >= 2 ) m = Short.parseShort( elts[1] );
        // Colon parts past the third are ignored, and bad digits throw NumberFormatException
        // unwrapped.
        if( elts.length >= 3 ) s = Short.parseShort( elts[2] );

        return new TimeOfDay( h, m, s, ms );

    }

    @Override
    public TimeOfDay clone() {
        // Builds the copy through the validating constructor instead of Object.clone, so no
        // CloneNotSupportedException can arise.
        return new TimeOfDay(this.hour, this.minute, this.second, this.millisecond);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o)
            return false;
        if (!(o instanceof TimeOfDay))
            return false;

        TimeOfDay that = (TimeOfDay)o;

        if (this.millisecond != that.millisecond)
            return false;
        if (this.second != that.second)
            return false;
        if (this.minute != that.minute)
            return false;
        if (this.hour != that.hour)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Sums the same four fields that equals compares, so equal times hash alike.
        return this.hour + this.minute + this.second + this.millisecond;
    }

    @Override
    public int compareTo(TimeOfDay that) {
        // Compares field by field from hour down to millisecond, giving order within one day, and
        // returns 0 exactly when all four fields match.
        if (this.hour < that.hour)
            return -1;
        if (this.hour > that.hour)
            return 1;
        if (this.minute < that.minute)
            return -1;
        if (this.minute > that.minute)
            return 1;
        if (this.second < that.second)
            return -1;
        if (this.second > that.second)
            return 1;
        if (this.millisecond < that.millisecond)
            return -1;
        if (this.millisecond > that.millisecond)
            return 1;
        return 0;
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // Test methods
    // -----------------------------------------------------------------------------------------------------------------

    public static void main(String[] args)
    {
        // Binds the time and then null to the statement's single placeholder, running the update
        // after each, then reads the column back. Errors from either side are caught as
        // DatabaseException and logged.
        try {
            // Create new time of day
            TimeOfDay t = new TimeOfDay((short) 15, (short) 13, (short) 02, (short) 39);

            // Write
            DatabaseWriter dbw = new DatabaseWriter();
            dbw.psCreate(null, "INSERT INTO public.aa ( tt ) VALUES ( ? )");
            dbw.psSetTime(null, 1, t);
            System.out.println(dbw.psToString(null));
            dbw.psUpdate(null);
            dbw.psSetTime(null, 1, null);
            dbw.psUpdate(null);
            // Read
            DatabaseReader dbr = new DatabaseReader();
            dbr.psCreate(null, "SELECT tt FROM public.aa;");
            dbr.psQuery(null);
            while (dbr.psRSNext(null)) {
                TimeOfDay tt = dbr.psRSGetTime(null, "tt");
                // Null values are logged as "(null)" and skipped.
                if (null == tt) {
                    Monitor.debug("(null)");
                    continue;
                }
                Monitor.debug(tt);
            }
        } catch (DatabaseException dExp) {
            Monitor.err(dExp);
        }
    }
}

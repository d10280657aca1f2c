/*
 * Tests TimeOfDay and TimeInterval. For TimeOfDay, it checks parsing and printing, range checks,
 * arithmetic that wraps across midnight in both directions, ordering, and the round trip through
 * seconds since midnight. For TimeInterval, it checks building an interval from two times or from
 * a start and a duration, and the ordering and equality that follow.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeTest {

    private static TimeOfDay tod(int h, int m, int s, int ms) {
        return new TimeOfDay((short) h, (short) m, (short) s, (short) ms);
    }

    @Test
    void timeOfDayParsesAndPrints() {
        // The fraction is read as a decimal fraction: .39 gives 390 ms, .039 gives 39, .5 gives
        // 500, and .123456 is cut to 123.
        assertEquals(tod(15, 13, 2, 390), new TimeOfDay("15:13:02.39"));
        assertEquals(tod(15, 13, 2, 39), new TimeOfDay("15:13:02.039"));
        assertEquals(tod(0, 0, 1, 500), new TimeOfDay("00:00:01.5"));
        assertEquals(tod(12, 0, 0, 123), new TimeOfDay("12:00:00.123456"));
        assertEquals(tod(7, 8, 9, 0), new TimeOfDay("07:08:09"));
        assertEquals("15:13:02.039", tod(15, 13, 2, 39).toString());
        assertEquals(tod(23, 59, 59, 999), new TimeOfDay(tod(23, 59, 59, 999).toString()));
        // fromString accepts a looser form; 7:5,12 is expected to give 07:05:00.012.
        assertEquals(tod(7, 5, 0, 12), TimeOfDay.fromString("7:5,12"));
        // Rejected inputs: too few fields, an empty field, two dots, hour 24, minute 60, letters,
        // and a negative fraction.
        for (String bad : new String[] {"12:30", "12:30:", "1:2:3.4.5", "24:00:00", "12:60:00", "a:00:00", "12:00:00.-5"}) {
            assertThrows(IllegalArgumentException.class, () -> new TimeOfDay(bad), bad);
        }
        // The constructor checks ranges: second 60 and millisecond 1000 are each one past the
        // largest allowed value.
        assertThrows(IllegalArgumentException.class, () -> tod(0, 0, 60, 0));
        assertThrows(IllegalArgumentException.class, () -> tod(0, 0, 0, 1000));
    }

    @Test
    void timeOfDayAddCarriesAndBorrows() {
        TimeOfDay t = tod(23, 59, 59, 800);
        // 800 ms plus 450 ms is 1250 ms, which carries past 23:59:59 to 00:00:00.250.
        t.add(0.45f);
        assertEquals(tod(0, 0, 0, 250), t);
        // 250 ms minus 1250 ms is -1000 ms, which borrows back to 23:59:59.000.
        t.add(-1.25f);
        assertEquals(tod(23, 59, 59, 0), t);
        // Minus 1441 minutes is a full day and one minute, so only the one minute shows: 23:58:59.
        t.addMinutes(-60 * 24 - 1);
        assertEquals(tod(23, 58, 59, 0), t);
        // Two hours after 23:58:59 wraps to 01:58:59.
        t.addHours(2);
        assertEquals(tod(1, 58, 59, 0), t);
        // NaN and 1e10 seconds must both be rejected.
        assertThrows(IllegalArgumentException.class, () -> t.add(Float.NaN));
        assertThrows(IllegalArgumentException.class, () -> t.add(1e10f));
    }

    @Test
    void timeOfDayOrderAndSeconds() {
        assertTrue(tod(1, 2, 3, 4).isBefore(tod(1, 2, 3, 5)));
        assertTrue(tod(2, 0, 0, 0).compareTo(tod(1, 59, 59, 999)) > 0);
        assertEquals(0, tod(1, 2, 3, 4).compareTo(tod(1, 2, 3, 4)));
        assertNotEquals(tod(1, 2, 0, 0), tod(2, 1, 0, 0));
        // 1 h 2 min 3.5 s is 3600 + 120 + 3.5 = 3723.5 s.
        assertEquals(3723.5, tod(1, 2, 3, 500).getSecondsSinceMidnight());
        assertEquals(tod(1, 2, 3, 500), TimeOfDay.fromSecondsSinceMidnight(3723.5));
        TimeOfDay afternoon = tod(15, 13, 2, 39);
        assertEquals(afternoon, TimeOfDay.fromSecondsSinceMidnight(afternoon.getSecondsSinceMidnight()));
    }

    @Test
    void timeIntervals() {
        // 1000000 ms after the epoch, which is 1000 s, in UTC.
        Time start = new Time(new Date(1_000_000L), Time.timeZone, Time.locale);
        // A clone, so adding to end leaves start unchanged, as the check on start below confirms.
        Time end = Time.newTimeFromTime(start);
        end.add(90.5f);
        TimeInterval interval = new TimeInterval(start, end);
        // The interval's duration is 90.5 s, and building the interval from start plus 90.5 s must
        // give an equal one.
        assertEquals(90.5f, interval.get_time_interval_duration());
        assertEquals(interval, new TimeInterval(start, 90.5f));
        assertEquals(1_000_000L, start.getTimeInMillis());
        // An end before the start must be rejected.
        assertThrows(IllegalArgumentException.class, () -> new TimeInterval(end, start));
        // With the same start, the shorter duration (90.5 s against 91 s) sorts first, and an
        // interval with a later start sorts after.
        assertTrue(interval.compareTo(new TimeInterval(start, 91f)) < 0);
        assertTrue(new TimeInterval(end, 1f).compareTo(interval) > 0);
        assertNotEquals(interval, new TimeInterval(start, 90f));
    }
}

/*
 * Holds a start and an end Time as one interval that sorts by start and then by end. The first
 * constructor rejects a start after the end. The second derives the end by adding a duration in
 * seconds to the object returned by Time.newTimeFromTime. Getters hand out clones rather than the
 * stored objects. The duration is recomputed from both times on each call.
 */
package core;

public class TimeInterval implements Comparable<TimeInterval>
{
    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private final Time startTime;
    private final Time endTime;

    // -----------------------------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    public TimeInterval
    (
        Time startTime,
        Time endTime
    ) {
        // The fields are assigned only after this check, so a rejected pair never yields an
        // object.
        if (startTime.after(endTime))
            throw new IllegalArgumentException("Start time should be before end time");

        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TimeInterval
    (
        Time startTime,
        float seconds_duration
    ) {
        this.startTime = startTime;
        this.endTime = Time.newTimeFromTime(startTime);
        // The final modifier fixes only the reference, so add can still change the object returned
        // by newTimeFromTime; startTime itself is never passed to add.
        this.endTime.add(seconds_duration);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        final TimeInterval other = (TimeInterval) obj;

        if (!this.startTime.equals(other.startTime))
            return false;

        if (!this.endTime.equals(other.endTime))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Hashes the same two fields that equals compares, so equal intervals get equal hashes.
        hash = 79 * hash + (this.startTime != null ? this.startTime.hashCode() : 0);
        hash = 79 * hash + (this.endTime != null ? this.endTime.hashCode() : 0);
        return hash;
    }

    public Time get_start_time() {
        return (Time) startTime.clone();
    }

    public Time get_end_time() {
        return (Time) endTime.clone();
    }

    public float get_time_interval_duration() {
        return endTime.secondsSince( startTime );
    }

    @Override
    public int compareTo(TimeInterval o) {
        if (startTime.compareTo(o.startTime) != 0) {
            return startTime.compareTo(o.startTime);
        }
        // Only intervals with the same start reach this line; they are ordered by their end times.
        return endTime.compareTo(o.endTime);
    }

    @Override
    public String toString(){
        return "Time interval. Start time: " + startTime.toString() +
                "End time: " + endTime.toString();
    }
}

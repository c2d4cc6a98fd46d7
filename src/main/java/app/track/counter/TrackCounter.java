/*
 * Contract shared by the database and remote counters: reset a pending-event total, or add to it
 * and get the new total.
 */
package app.track.counter;

public interface TrackCounter {
    void resetCount(long currentTime, int trackDataType, int uploadType);

    int addCount(long currentTime, int trackDataType, int uploadType, int trackCount);

}

/*
 * Keeps four in-memory running totals of pending tracked events, one for each pair of data type
 * (tech or biz) and upload type (timing or hash). Each total starts at -1, meaning not loaded yet.
 * The first addCount for a pair replaces it with a count summed from two storage tables, and later
 * calls add to it atomically. resetCount sets a total to 0, which counts as loaded, so no storage
 * query follows a reset.
 */
package app.track.counter;

import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi;

import java.util.concurrent.atomic.AtomicInteger;

import app.network.TrackDataType;
import app.network.UploadType;
import app.track.db.TrackEventDao;

public class DatabaseTrackCounter implements TrackCounter {

    public final TrackEventDao storage;

    /**
     * -1 is the not-loaded marker tested in addCount; any other value, including 0 after a reset,
     * is taken as a live total.
     */
    public final AtomicInteger bizTimingCount = new AtomicInteger(-1);
    public final AtomicInteger techTimingCount = new AtomicInteger(-1);
    public final AtomicInteger bizHashCount = new AtomicInteger(-1);
    public final AtomicInteger techHashCount = new AtomicInteger(-1);

    public DatabaseTrackCounter(TrackEventDao storage) {
        this.storage = storage;
    }

    @Override
    public void resetCount(long currentTime, int trackDataType, int uploadType) {
        // Any data type other than TECH falls into the biz totals, and an upload type that is
        // neither TIMING nor HASH changes nothing.
        if (trackDataType == TrackDataType.TECH.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                techTimingCount.set(0);
            } else if (uploadType == UploadType.HASH.value()) {
                techHashCount.set(0);
            }
        } else {
            if (uploadType == UploadType.TIMING.value()) {
                bizTimingCount.set(0);
            } else if (uploadType == UploadType.HASH.value()) {
                bizHashCount.set(0);
            }
        }
    }

    @Override
    public int addCount(long currentTime, int trackDataType, int uploadType, int trackCount) {
        if (trackDataType == TrackDataType.TECH.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                // On first use the stored count is returned as-is and trackCount is not added:
                // with 5 stored rows and trackCount 2 this returns 5, and a following call with 3
                // returns 8.
                if (techTimingCount.get() == -1) {
                    // Timing totals sum the all-network and wifi event tables for the type; the
                    // hash branch below sums the two hash tables instead.
                    int count = storage.queryEventCount(TrackDataType.TECH.value(), TrackEventAllNet.class)
                                    + storage.queryEventCount(TrackDataType.TECH.value(), TrackEventWifi.class);
                    techTimingCount.set(count);
                    return count;
                } else {
                    // addAndGet updates and reads in one atomic step, so concurrent adds are not
                    // lost once the total is loaded.
                    return techTimingCount.addAndGet(trackCount);
                }
            } else if (uploadType == UploadType.HASH.value()) {
                if (techHashCount.get() == -1) {
                    int count = storage.queryEventCount(TrackDataType.TECH.value(), TrackEventHashAllNet.class)
                            + storage.queryEventCount(TrackDataType.TECH.value(), TrackEventHashWifi.class);
                    techHashCount.set(count);
                    return count;
                } else {
                    return techHashCount.addAndGet(trackCount);
                }
            }
        } else {
            if (uploadType == UploadType.TIMING.value()) {
                if (bizTimingCount.get() == -1) {
                    int count = storage.queryEventCount(TrackDataType.BIZ.value(), TrackEventAllNet.class)
                            + storage.queryEventCount(TrackDataType.BIZ.value(), TrackEventWifi.class);
                    bizTimingCount.set(count);
                    return count;
                } else {
                    return bizTimingCount.addAndGet(trackCount);
                }
            } else if (uploadType == UploadType.HASH.value()) {
                if (bizHashCount.get() == -1) {
                    int count = storage.queryEventCount(TrackDataType.BIZ.value(), TrackEventHashAllNet.class)
                            + storage.queryEventCount(TrackDataType.BIZ.value(), TrackEventHashWifi.class);
                    bizHashCount.set(count);
                    return count;
                } else {
                    return bizHashCount.addAndGet(trackCount);
                }
            }


        }
        // Reached only when uploadType matches neither TIMING nor HASH; no total is touched and
        // trackCount comes back unchanged.
        return trackCount;
    }

}

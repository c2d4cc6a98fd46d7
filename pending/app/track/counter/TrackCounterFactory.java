/*
 * Picks the counter once, at construction: the main process gets a database-backed counter over
 * the given DAO, any other process gets the remote-forwarding one, which ignores the DAO.
 */
package app.track.counter;

import app.state.AppContextHolder;
import app.track.db.TrackEventDao;

public class TrackCounterFactory {


    public TrackCounter counter;

    public TrackCounterFactory(TrackEventDao storage) {
        if (AppContextHolder.INSTANCE.isMainProcess()) {
            counter = new DatabaseTrackCounter(storage);
        } else {
            counter = new RemoteTrackCounter();
        }

    }

    public TrackCounter getCounter() {
        return counter;
    }

}

/*
 * Forwards every counter call to the TrackRemoteProxy obtained for the application context and its
 * package name, so no count is held in this object; addCount returns whatever the proxy returns.
 */
package app.track.counter;

import android.content.Context;

import app.state.AppContextHolder;
import app.track.remote.TrackRemoteProxy;

public class RemoteTrackCounter implements TrackCounter {

    @Override
    public void resetCount(long currentTime, int trackDataType, int uploadType) {
        // AppContextHolder.applicationContext must be set before any call, since getPackageName on
        // a null context throws.
        Context context = AppContextHolder.applicationContext;
        TrackRemoteProxy.getInstance(context, context.getPackageName()).resetTrackCount(currentTime, trackDataType, uploadType);
    }

    @Override
    public int addCount(long currentTime, int trackDataType, int uploadType, int trackCount) {
        Context context = AppContextHolder.applicationContext;
        return TrackRemoteProxy.getInstance(context, context.getPackageName()).addTrackCount(currentTime, trackDataType, uploadType,  trackCount);
    }

}

// Stand-in for the vendor OS framework's zoom window manager. It answers as a phone without zoom
// windows: zoom mode is not supported and no zoom window is open. Registered observers are kept
// and told on the main thread whenever the state is changed through showZoomWindow,
// hideZoomWindow or zoomWindowDied (what the window system would do on a phone that has them).
package com.oplus.zoomwindow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OplusZoomWindowManager {

    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    private final List<IOplusZoomWindowObserver> observers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OplusZoomWindowInfo current = new OplusZoomWindowInfo();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the given package can be shown in a zoom window for that user. This phone has no
     * zoom windows, so never.
     */
    public boolean isSupportZoomMode(String packageName, int userId, String callPackage, Bundle extras) {
        return false;
    }

    /** A copy of the current state; windowType 0 while no zoom window is open. */
    public synchronized OplusZoomWindowInfo getCurrentZoomWindowState() {
        return new OplusZoomWindowInfo(current.zoomPkg, current.windowType);
    }

    public synchronized void registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        observers.remove(observer);
    }

    /** The window system opened a zoom window for packageName. */
    public void showZoomWindow(String packageName) {
        final OplusZoomWindowInfo info;
        synchronized (this) {
            current = new OplusZoomWindowInfo(packageName, 1);
            info = getCurrentZoomWindowState();
        }
        for (final IOplusZoomWindowObserver observer : snapshot()) {
            mainHandler.post(() -> observer.onZoomWindowShow(info));
        }
    }

    /** The window system closed the zoom window. */
    public void hideZoomWindow() {
        final OplusZoomWindowInfo info;
        synchronized (this) {
            info = new OplusZoomWindowInfo(current.zoomPkg, 0);
            current = new OplusZoomWindowInfo();
        }
        for (final IOplusZoomWindowObserver observer : snapshot()) {
            mainHandler.post(() -> observer.onZoomWindowHide(info));
        }
    }

    /** The process shown in the zoom window died; the window is gone. */
    public void zoomWindowDied(final String packageName) {
        synchronized (this) {
            current = new OplusZoomWindowInfo();
        }
        for (final IOplusZoomWindowObserver observer : snapshot()) {
            mainHandler.post(() -> observer.onZoomWindowDied(packageName));
        }
    }

    private synchronized List<IOplusZoomWindowObserver> snapshot() {
        return new ArrayList<>(observers);
    }
}

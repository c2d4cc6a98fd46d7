// Stand-in for the vendor OS framework's zoom window info: which package a zoom (floating)
// window belongs to and what kind of window it is. windowType 0 means no zoom window.
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {

    /** Package shown in the zoom window, or null when none is open. */
    public String zoomPkg;

    /** 0: no zoom window; 1: a zoom window is open. */
    public int windowType;

    public OplusZoomWindowInfo() {
    }

    public OplusZoomWindowInfo(String zoomPkg, int windowType) {
        this.zoomPkg = zoomPkg;
        this.windowType = windowType;
    }

    @Override
    public String toString() {
        return "OplusZoomWindowInfo{zoomPkg=" + zoomPkg + ", windowType=" + windowType + "}";
    }
}

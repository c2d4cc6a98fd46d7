// Stand-in for the vendor add-on library's marker for views that long (scrolling) screenshots
// must skip. Android has no long screenshots, so nothing reads it here.
package com.heytap.addon.screenshot;

public interface OplusLongshotUnsupported {
    boolean isLongshotUnsupported();
}

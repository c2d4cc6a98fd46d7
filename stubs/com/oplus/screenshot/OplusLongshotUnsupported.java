// Stand-in for the vendor OS framework's marker for views that long (scrolling) screenshots must
// skip. Android has no long screenshots, so nothing reads it here.
package com.oplus.screenshot;

public interface OplusLongshotUnsupported {
    boolean isLongshotUnsupported();
}

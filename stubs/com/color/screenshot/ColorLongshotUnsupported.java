// Stand-in for the older vendor OS framework's marker for views that long (scrolling)
// screenshots must skip. Android has no long screenshots, so nothing reads it here.
package com.color.screenshot;

public interface ColorLongshotUnsupported {
    boolean isLongshotUnsupported();
}

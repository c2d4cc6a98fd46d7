/*
 * Orders AnimKey objects by ascending time through Float.compare; passing anything else makes the
 * cast throw ClassCastException.
 */
package com.oplus.vfxsdk.common;

import java.util.Comparator;

public final class AnimKeyTimeComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return Float.compare(((AnimKey)first).getTime(), ((AnimKey)second).getTime());
   }
}

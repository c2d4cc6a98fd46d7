package app.wire.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers the protocol messages call for their list fields, equality and required-field checks.
 * Builders start with a {@link CopyOnWriteList} over an empty list; built messages hold a
 * {@link ReadOnlyList}.
 */
public final class WireInternal {
  private WireInternal() {
  }

  public static <T> List<T> newMutableList() {
    return new CopyOnWriteList<T>(Collections.<T>emptyList());
  }

  /** A mutable copy for a builder. A read-only list is only copied when the builder changes it. */
  public static <T> List<T> copyOf(String name, List<T> list) {
    if (list == Collections.emptyList() || list instanceof ReadOnlyList) {
      return new CopyOnWriteList<T>(list);
    }
    return new ArrayList<T>(list);
  }

  /** A read-only copy for a message; throws if an element is null. */
  @SuppressWarnings("unchecked")
  public static <T> List<T> immutableCopyOf(String name, List<T> list) {
    if (list instanceof CopyOnWriteList) {
      list = ((CopyOnWriteList<T>) list).getCurrent();
    }
    if (list == Collections.emptyList() || list instanceof ReadOnlyList) {
      return list;
    }
    List<T> result = (List<T>) (List<?>) new ReadOnlyList(list);
    if (result.contains(null)) {
      throw new IllegalArgumentException(name + ".contains(null)");
    }
    return result;
  }

  /** Takes value/name pairs and names every pair whose value is null. */
  public static IllegalStateException missingRequiredFields(Object... args) {
    StringBuilder missing = new StringBuilder();
    String plural = "";
    for (int i = 0; i < args.length; i += 2) {
      if (args[i] == null) {
        if (missing.length() > 0) {
          plural = "s";
        }
        missing.append("\n  ").append(args[i + 1]);
      }
    }
    return new IllegalStateException("Required field" + plural + " not set:" + missing);
  }

  public static void checkElementsNotNull(List<?> list) {
    for (int i = 0, size = list.size(); i < size; i++) {
      if (list.get(i) == null) {
        throw new NullPointerException("Element at index " + i + " is null");
      }
    }
  }

  public static boolean equals(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}

/*
 * Tracks focus-change listeners for EditText and MortgageInputPreference objects in a WeakHashMap
 * keyed by the view, so entries disappear once a view is garbage-collected. register attaches a
 * listener and records it. detachAll strips listeners from the views but keeps the map, and
 * restoreAll reattaches the recorded ones. clearAll strips them and empties the map; a view
 * already in the map ignores later registrations.
 */
package app.decimal;

import android.view.View;
import android.widget.EditText;

import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference;

import java.util.Map;
import java.util.WeakHashMap;

public final class FocusListenerRegistry {
  public final WeakHashMap<Object, View.OnFocusChangeListener> listeners = new WeakHashMap<>();

  public final void register(Object view, View.OnFocusChangeListener listener) {
    if (view instanceof EditText) {
      // A null listener is neither attached nor recorded, so a later non-null call can still
      // register this EditText.
      if (!this.listeners.keySet().contains(view) && listener != null) {
        this.listeners.put(view, listener);
        ((EditText) view).setOnFocusChangeListener(listener);
        return;
      }
      return;
    }
    // For a preference, the listener is passed even when null. The map then stores whatever
    // getFocusChangeListener returns afterwards, not the argument.
    if ((view instanceof MortgageInputPreference) && !this.listeners.keySet().contains(view)) {
      MortgageInputPreference preference = (MortgageInputPreference) view;
      preference.setOnFocusChangeListener(listener);
      this.listeners.put(view, preference.getFocusChangeListener());
    }
  }

  // Removes the listeners from their views but keeps them registered for restoreAll().
  public final void detachAll() {
    for (Map.Entry<Object, View.OnFocusChangeListener> entry : this.listeners.entrySet()) {
      Object key = entry.getKey();
      if (key instanceof EditText) {
        View view = (View) key;
        // Only an existing listener is nulled; the map entry is left untouched.
        if (((EditText) view).getOnFocusChangeListener() != null) {
          ((EditText) view).setOnFocusChangeListener(null);
        }
      } else if (key instanceof MortgageInputPreference) {
        ((MortgageInputPreference) key).clearFocusChangeListener();
      }
    }
  }

  public final void restoreAll() {
    for (Map.Entry<Object, View.OnFocusChangeListener> entry : this.listeners.entrySet()) {
      Object key = entry.getKey();
      View.OnFocusChangeListener listener = (View.OnFocusChangeListener) entry.getValue();
      // An EditText is restored only with a non-null stored listener. A preference gets its stored
      // value back unconditionally, null included.
      if (key instanceof EditText) {
        if (listener != null) {
          View view = (View) key;
          // Reattaches only if the EditText has no listener now, so one installed after detachAll
          // is left in place.
          if (((EditText) view).getOnFocusChangeListener() == null) {
            ((EditText) view).setOnFocusChangeListener(listener);
          }
        }
      } else if (key instanceof MortgageInputPreference) {
        ((MortgageInputPreference) key).setOnFocusChangeListener(listener);
      }
    }
  }

  public final void clearAll() {
    for (Map.Entry<Object, View.OnFocusChangeListener> entry : this.listeners.entrySet()) {
      Object key = entry.getKey();
      // Unlike detachAll, an EditText is nulled without first checking for a listener.
      if (key instanceof EditText) {
        ((EditText) key).setOnFocusChangeListener(null);
      } else if (key instanceof MortgageInputPreference) {
        ((MortgageInputPreference) key).clearFocusChangeListener();
      }
    }
    // The map is emptied after the loop, because removing entries while iterating its entry set
    // would throw ConcurrentModificationException.
    this.listeners.clear();
  }
}

/*
 * Attaches text watchers to EditText, MortgageInputPreference and COUIInputPreference objects and
 * records them in a WeakHashMap keyed by the view. clearAll removes them again and empties the
 * map. A view already present in the map is never attached a second time.
 */
package app.decimal;

import android.text.TextWatcher;
import android.widget.EditText;

import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference;
import com.garberex.appcompat.preference.COUIInputPreference;

import java.util.Map;
import java.util.WeakHashMap;

public final class TextWatcherRegistry {
  public final WeakHashMap<Object, TextWatcher> watchers = new WeakHashMap<>();

  public final void attach(Object view, TextWatcher watcher) {
    if (view instanceof EditText) {
      // A null watcher is neither added nor recorded for an EditText, so a later non-null call
      // still works.
      if (!this.watchers.keySet().contains(view) && watcher != null) {
        this.watchers.put(view, watcher);
        ((EditText) view).addTextChangedListener(watcher);
        return;
      }
      return;
    }
    // The preference adds its own watcher, so the argument is ignored. A null value is stored only
    // to mark the view as attached.
    if (view instanceof MortgageInputPreference) {
      if (!this.watchers.keySet().contains(view)) {
        ((MortgageInputPreference) view).addWatcher();
        this.watchers.put(view, null);
        return;
      }
      return;
    }
    // The watcher goes on the preference's inner EditText, and the key is recorded whatever the
    // watcher value is.
    if ((view instanceof COUIInputPreference) && !this.watchers.containsKey(view)) {
      ((COUIInputPreference) view).getEditText().addTextChangedListener(watcher);
      this.watchers.put(view, watcher);
    }
  }

  public final void clearAll() {
    for (Map.Entry<Object, TextWatcher> entry : this.watchers.entrySet()) {
      Object key = entry.getKey();
      TextWatcher watcher = (TextWatcher) entry.getValue();
      // A MortgageInputPreference is detached through removeWatcher despite its null entry. The
      // other key types need their stored watcher in order to remove it.
      if (key instanceof MortgageInputPreference) {
        ((MortgageInputPreference) key).removeWatcher();
      } else if (watcher != null) {
        if (key instanceof EditText) {
          ((EditText) key).removeTextChangedListener(watcher);
        } else if (key instanceof COUIInputPreference) {
          ((COUIInputPreference) key).getEditText().removeTextChangedListener(watcher);
        }
      }
    }
    // Cleared after the loop, so iteration over the entry set is not disturbed.
    this.watchers.clear();
  }
}

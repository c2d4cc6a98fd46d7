/*
 * Collects the activity, view arrays, preferences and callbacks through chained setters, then
 * build makes one ActivityKeyboardProxy and caches it. Later build calls return that same proxy,
 * so setters called after the first successful build have no effect. Each build call first
 * requires ActivityStack.isActive for the activity and throws otherwise.
 */
package app.keyboard;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIPreference;

import app.calculator.util.ActivityStack;

public class KeyboardProxyBuilder {

    public FragmentActivity activity = null;

    public View[] touchIgnoreViews = null;

    public COUIInputPreference[] inputPreferences = null;
    public COUIPreference[] calcPreferences;

    public View[] inputViews = null;

    /**
     * Set only after a proxy has been created; together with proxy it makes build return the
     * cached result.
     */
    public boolean built = false;

    public ActivityKeyboardProxy proxy = null;

    public ActivityKeyboardProxy.TouchCallback touchListener = null;
    public ActivityKeyboardProxy.FocusCallback stateListener = null;

    public KeyboardProxyBuilder setActivity(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public KeyboardProxyBuilder setCalcPreferences(COUIPreference[] calcPreferences) {
        this.calcPreferences = calcPreferences;
        return this;
    }

    public KeyboardProxyBuilder setInputViews(View[] inputViews) {
        this.inputViews = inputViews;
        return this;
    }

    public KeyboardProxyBuilder setTouchIgnoreViews(View[] touchIgnoreViews) {
        this.touchIgnoreViews = touchIgnoreViews;
        return this;
    }

    public KeyboardProxyBuilder setInputPreferences(COUIInputPreference[] inputPreferences) {
        this.inputPreferences = inputPreferences;
        return this;
    }

    public KeyboardProxyBuilder setTouchListener(ActivityKeyboardProxy.TouchCallback touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    public KeyboardProxyBuilder setStateListener(ActivityKeyboardProxy.FocusCallback stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public final ActivityKeyboardProxy build() throws Exception {
        // Runs before the cache check, so a cached proxy is not returned once the activity no
        // longer counts as active.
        if(!ActivityStack.isActive(activity)) {
            throw new Exception("Activity is not living err");
        }
        if(built) {
            return this.proxy;
        }
        // Arrays left unset stay null here; create turns them into empty arrays.
        this.proxy = ActivityKeyboardProxy.create(activity, touchIgnoreViews, inputPreferences, inputViews, calcPreferences, touchListener, stateListener);
        this.built = true;
        return this.proxy;
    }

}

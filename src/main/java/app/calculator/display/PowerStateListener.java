/*
 * A single callback with no arguments; it only signals that the state changed.
 */
package app.calculator.display;

/**
 * Told when the science keypad changes whether its advanced keys should be usable.
 */
public interface PowerStateListener {
    void onPowerStateChanged();
}

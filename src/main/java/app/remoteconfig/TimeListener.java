/*
 * Callback for time being advanced or reset, each with a time value.
 */
package app.remoteconfig;

public interface TimeListener {

    void onTimeAdvanced(long time);

    void onTimeReset(long time);
}

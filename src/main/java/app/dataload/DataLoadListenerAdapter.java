/*
 * Gives an empty body to every abstract DataLoadListener callback, so anonymous listeners override
 * only what they need, as checkUnitConvert does with onError.
 */
package app.dataload;

public class DataLoadListenerAdapter implements DataLoadListener {
    @Override
    public void onSuccess(int tag) {}

    @Override
    public void onError(int tag, LoadError error) {}

    @Override
    public void onServerOffline() {}

    @Override
    public void onStart2(int tag) {}
}

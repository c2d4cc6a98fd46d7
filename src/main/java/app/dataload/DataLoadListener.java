package app.dataload;

/**
 * Listener for the result of a data request.
 */
public interface DataLoadListener {
    /**
     * Notify when success process
     */
    void onSuccess(int tag);

    /**
     * Notify when error process
     */
    void onError(int tag, LoadError error);
    /**
     * Notify when server offline
     */
    void onServerOffline();
    /**
     * Receives the raw response body (used for house loan requests)
     */
    default void onData(byte[] result) {

    }

    /**
     * The engine calls this with type 2 just before it submits a follow-up currency info request.
     */
    void onStart2(int tag);
}

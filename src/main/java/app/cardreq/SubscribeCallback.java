/*
 * Reports a subscription result as an error code and message, or as success data.
 */
package app.cardreq;

public interface SubscribeCallback {
    void onError(int error, String message);

    void onSuccess(Object data);
}

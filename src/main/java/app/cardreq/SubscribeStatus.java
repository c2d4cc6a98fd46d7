/*
 * Numeric result codes for subscription requests. Zero is success, -1 to -3 cover unsupported,
 * server and permission failures, and -101 to -105 cover client-side failures such as limits,
 * timeouts, missing init and service binding.
 */
package app.cardreq;

import java.util.Arrays;

public enum SubscribeStatus {
    SUCCESS(0),
    NOT_SUPPORT(-1),
    SERVER_EXCEPTION(-2),
    PERMISSION_DENY(-3),
    CLIENT_EXCEPTION(-101),
    REQ_OVER_LIMITS(-102),
    REQ_TIME_OUT(-103),
    NOT_INIT(-104),
    BIND_SERVICE_EXCEPTION(-105);
    
    public final int code;

    SubscribeStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Returns a copy, so callers may modify the array freely.
     */
    public static final SubscribeStatus[] allValues() {
        return (SubscribeStatus[]) Arrays.copyOf(values(), values().length);
    }
}

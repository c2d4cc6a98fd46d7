package callback;

import okhttp3.Response;

public interface Interceptor {
    /**
     * Receives the current object together with the server's response to the request built from it.
     */
    Object intercept(Object o, Response response);
}

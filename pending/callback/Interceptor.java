package callback;

import chain.Chain;

public interface Interceptor {
    /**
     * Receives the current object together with the chain it is running in.
     */
    Object intercept(Object o, Chain chain);
}

/*
 * Abstract base class through which subclasses implement CryptoUtil; it holds no state.
 */
package app.base;

import app.crypto.CryptoUtil;

public abstract class BaseHolder implements CryptoUtil {
    public BaseHolder(){

    }
}

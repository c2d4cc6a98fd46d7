/*
 * Unchecked exception carrying an integer error code that also appears in its message; for
 * example, code 5 gives "Split Install Error: 5".
 */
package com.oplus.oms.split.full.core.splitinstall;

public class OplusSplitInstallException extends RuntimeException {

    public final int errorCode;

    public OplusSplitInstallException(int errorCode) {
        super("Split Install Error: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

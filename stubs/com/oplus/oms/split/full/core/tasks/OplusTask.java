// Stand-in for the split framework's task contract: the pending result of an asynchronous split
// install call. Play Core's Task stand-in is the implementation.
package com.oplus.oms.split.full.core.tasks;

public abstract class OplusTask<ResultT> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws while the task is running or when it failed. */
    public abstract ResultT getResult();

    /** The failure, or null. */
    public abstract Exception getException();
}

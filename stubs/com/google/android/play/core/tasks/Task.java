// Stand-in for the Play Core task library's Task: the pending result of an asynchronous call.
// Listeners run on the main thread once the task completes; a listener added after completion
// runs soon after it is added.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import com.oplus.oms.split.full.core.tasks.OplusTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no addOnCompleteListener and no executor overloads, which Play Core's Task offers.
 */
public class Task<ResultT> extends OplusTask<ResultT> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super ResultT>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            mainHandler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            mainHandler.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized ResultT getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A failed task throws a plain RuntimeException here, where Play Core throws
            // RuntimeExecutionException wrapping the cause.
            throw new RuntimeException(exception);
        }
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    /** Completes the task with a result (called by the API that returned it). */
    public void setResult(ResultT value) {
        final List<OnSuccessListener<? super ResultT>> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            listeners = new ArrayList<>(successListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        mainHandler.post(() -> {
            for (OnSuccessListener<? super ResultT> listener : listeners) {
                listener.onSuccess(value);
            }
        });
    }

    /** Completes the task with a failure (called by the API that returned it). */
    public void setException(Exception error) {
        final List<OnFailureListener> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = error;
            listeners = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        mainHandler.post(() -> {
            for (OnFailureListener listener : listeners) {
                listener.onFailure(error);
            }
        });
    }
}

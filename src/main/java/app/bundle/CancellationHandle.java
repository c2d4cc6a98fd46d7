/*
 * Cancellation flag guarded by the instance monitor. On the first cancel2 call it runs the
 * listener and cancels the stored CancellationSignal outside the lock. The executing flag with
 * wait and notifyAll lets setOnCancelListener block until those callbacks finish.
 */
package app.bundle;

import android.os.CancellationSignal;

public final class CancellationHandle {

  public interface OnCancelListener{
    void onCancel();
  }

  public boolean cancelled;
  public boolean executing;
  /**
   * Held as Object but cast to CancellationSignal when cancel2 runs.
   */
  public Object signal;
  public OnCancelListener listener;

  public void cancel2() {
    OnCancelListener obj;
    Object obj2;
    synchronized (this) {
      // Only the first call proceeds; repeat calls return without running the callbacks again.
      if (this.cancelled) {
        return;
      }
      this.cancelled = true;
      this.executing = true;
      obj = this.listener;
      obj2 = this.signal;
    }
    // The listener and signal were copied under the lock, so the callbacks run without holding the
    // monitor.
    try {
      if (obj != null) {
        obj.onCancel();
      }
      if (obj2 != null) {
        ((CancellationSignal) obj2).cancel();
      }
    } finally {
      // This is in finally so that waiters are woken even if a callback throws.
      synchronized (this) {
        this.executing = false;
        notifyAll();
      }
    }
  }

  public boolean isCancelled() {
    boolean z;
    synchronized (this) {
      z = this.cancelled;
    }
    return z;
  }

  public void setOnCancelListener(OnCancelListener onCancelListener) {
    synchronized (this) {
      // Waits for a running cancel2, so the listener is not swapped while its callback is
      // executing.
      waitForCancelCompletion();
      if (this.listener == onCancelListener) {
        return;
      }
      this.listener = onCancelListener;
      if (!this.cancelled || onCancelListener == null) {
        return;
      }
    }
    // A listener set after cancellation runs at once, outside the lock. Setting the same listener
    // again returns earlier and does not rerun it.
    onCancelListener.onCancel();
  }

  // Blocks while a running cancel2() is still invoking its callbacks.
  public final void waitForCancelCompletion() {
    while (this.executing) {
      try {
        // Callers must hold this monitor, as setOnCancelListener does. An interrupt is swallowed,
        // and the loop keeps waiting.
        wait();
      } catch (InterruptedException e) {
      }
    }
  }
}

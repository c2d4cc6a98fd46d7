/*
 * Singleton NanoClock backed by the monotonic System.nanoTime reading.
 */
package app.dispatch2;

public final class SystemNanoClock extends NanoClock {
  public static final SystemNanoClock INSTANCE = new SystemNanoClock();

  @Override
  public long nanoTime() {
    return System.nanoTime();
  }
}

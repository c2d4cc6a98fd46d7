/*
 * Singleton that sends every block to one shared dispatcher. Blocks arrive either through J or
 * through the Executor execute method.
 */
package app.dispatch2;

import bf.a0_2;
import bf.x0_2;

import gf.i0_2;

import we.l_2;

import ie.g_2;
import ie.h_2;

import java.util.concurrent.Executor;

public final class IoDispatcher extends x0_2 implements Executor {
  public static final IoDispatcher INSTANCE = new IoDispatcher();
  /**
   * Built once when the class loads. The value passed to L comes from i0_2.g, keyed by the string
   * kotlinx.coroutines.io.parallelism.
   */
  public static final a0_2 dispatcher =
      DefaultDispatcher.INSTANCE.L(
          i0_2.g(
              "kotlinx.coroutines.io.parallelism",
              l_2.c(64, i0_2.a()),
              0,
              0,
              12,
              null));

  @Override
  public void J(g_2 context, Runnable block) {
    dispatcher.J(context, block);
  }

  @Override
  public void close() {
    // Closing always throws, so this shared instance cannot be shut down through close.
    throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
  }

  @Override
  public void execute(Runnable command) {
    // execute has no context of its own, so it passes h_2.INSTANCE to J.
    J(h_2.INSTANCE, command);
  }

  @Override
  public String toString() {
    return "Dispatchers.IO";
  }
}

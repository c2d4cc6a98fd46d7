/*
 * Singleton dispatcher. Its J override hands every block to GlobalQueue.INSTANCE as a BLOCKING,
 * non-tail task and ignores the context argument.
 */
package app.dispatch2;

import bf.a0_2;

import gf.p_2;

import ie.g_2;

public final class DefaultDispatcher extends a0_2 {
  public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

  @Override
  public void J(g_2 context, Runnable block) {
    GlobalQueue.INSTANCE.dispatchTask(block, SchedulerConstants.BLOCKING, false);
  }

  @Override
  public a0_2 L(int parallelism) {
    p_2.a(parallelism);
    // p_2.a runs on the value before this check. A parallelism at or above MAX_PARALLELISM returns
    // this same instance instead of the superclass result.
    return parallelism >= SchedulerConstants.MAX_PARALLELISM
        ? this
        : super.L(parallelism);
  }
}

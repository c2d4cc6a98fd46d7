/*
 * Base dispatcher that owns one CoroutineScheduler, built from its pool sizes, keep-alive time and
 * name. J submits blocks without a context, while dispatchTask passes a caller-chosen TaskContext
 * and tail-dispatch flag straight to submit.
 */
package app.dispatch2;

import bf.x0_2;

import ie.g_2;

public abstract class SchedulerDispatcher extends x0_2 {
  public CoroutineScheduler coroutineScheduler;
  public final int corePoolSize;
  public final long idleWorkerKeepAliveNs;
  public final int maxPoolSize;
  public final String schedulerName;

  public SchedulerDispatcher(
      int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
    this.corePoolSize = corePoolSize;
    this.maxPoolSize = maxPoolSize;
    this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
    this.schedulerName = schedulerName;
    // createScheduler reads the four fields, so this must stay after their assignments. Moved
    // earlier, it would see zeros and a null name.
    this.coroutineScheduler = createScheduler();
  }

  public final void dispatchTask(Runnable block, TaskContext context, boolean tailDispatch) {
    this.coroutineScheduler.submit(block, context, tailDispatch);
  }

  @Override
  public void J(g_2 context, Runnable block) {
    // The context argument is not used; only block is passed on.
    CoroutineScheduler.dispatchWithDefaults$default(
        this.coroutineScheduler, block, null, false, 6, null);
  }

  public final CoroutineScheduler createScheduler() {
    return new CoroutineScheduler(
        this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
  }
}

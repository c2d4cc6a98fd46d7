/*
 * Wraps a plain Runnable as a SchedulerTask that carries its submission time and TaskContext.
 */
package app.dispatch2;

import bf.h0_2;

public final class RunnableTask extends SchedulerTask {
  public final Runnable block;

  public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
    super(submissionTime, taskContext);
    this.block = block;
  }

  @Override
  public void run() {
    try {
      this.block.run();
    } finally {
      // This sits in finally, so the context's afterTask runs even when the block throws.
      this.taskContext.afterTask();
    }
  }

  @Override
  public String toString() {
    return "Task[" + h0_2.a(this.block) + "@" + h0_2.b(this.block) + ", " + this.submissionTime + ", " + this.taskContext + "]";
  }
}

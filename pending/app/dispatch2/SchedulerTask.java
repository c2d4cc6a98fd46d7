/*
 * Base Runnable for scheduled work, holding a mutable submission time and TaskContext.
 */
package app.dispatch2;

public abstract class SchedulerTask implements Runnable {
  public long submissionTime;
  public TaskContext taskContext;

  public SchedulerTask(long submissionTime, TaskContext taskContext) {
    this.submissionTime = submissionTime;
    this.taskContext = taskContext;
  }

  public SchedulerTask() {
    // A task built without arguments starts at time 0 with the NON_BLOCKING context.
    this(0L, SchedulerConstants.NON_BLOCKING);
  }
}

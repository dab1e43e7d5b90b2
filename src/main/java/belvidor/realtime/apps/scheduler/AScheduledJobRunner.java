package belvidor.realtime.apps.scheduler;

/**
 * Class for running a given job.
 */
abstract class AScheduledJobRunner
{
  protected ScheduledJobDefn scheduled_job = null;
  /**
   * Name of the schedule currently being run, set through setCurrentScheduleName. It is null until
   * then.
   */
  protected String current_schedule_name = null;

  /**
   * No argument constructor. Do nothing.
   */
  AScheduledJobRunner()
  {
    // Delegates with a null job, so setScheduledJob must be called before run.
    this(null);
  }

  /**
   * @param scheduled_job
   *          The scheduled job to be run.
   */
  AScheduledJobRunner(ScheduledJobDefn scheduled_job)
  {
    setScheduledJob(scheduled_job);
  }

  /**
   * Initialises the job runner.
   *
   * @param scheduled_job
   *          The job to be run.
   */
  public void setScheduledJob(ScheduledJobDefn scheduled_job)
  {
    this.scheduled_job = scheduled_job;
  }

  /**
   *
   * @param current_schedule_name
   *          The name of the schedule that is being run.
   */
  public void setCurrentScheduleName(String current_schedule_name)
  {
    this.current_schedule_name = current_schedule_name;;
  }

  /**
   * Runs the scheduled job.
   *
   * @throws Exception
   *           if an error occurs.
   */
  public abstract void run() throws Exception;

  /**
   * Interrupts the job if it is running.
   *
   * @throws Exception
   *           if an error occurs.
   */
  public abstract void interrupt() throws Exception;

}

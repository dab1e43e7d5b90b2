package belvidor.realtime.apps.scheduler;

/**
 * The scheduler command request. I.e. this is passed into the scheduler
 * application to execute a command.
 *
 *
 */

public abstract class ASchedulerCommandRequest extends ASchedulerCommand
{
  /**
   * Default constructor.
   */
  public ASchedulerCommandRequest()
  {

  }

  /**
   * Executes the command.
   */
  public abstract Object execute() throws Exception;

  /**
   * The job the request acts on. It may be null, in which case getJobName returns null.
   */
  private ScheduledJobDefn job;

  /**
   * @param job
   *          The job used in this command.
   */
  public void setScheduledJob(ScheduledJobDefn job)
  {
    this.job = job;
  }

  /**
   * @return the scheduled job.
   */
  public ScheduledJobDefn getScheduledJob()
  {
    return job;
  }

  public String getJobName()
  {
    if(job!=null)
      return job.getName();
    else
      return null;
  }

}

package belvidor.realtime.apps.scheduler;

import java.sql.Timestamp;

/**
 * Strategy interface for the scheduling engine. Each job operation reports its outcome as a
 * CommandResult instead of throwing.
 */
abstract class AEngineStrategy
{
  /**
   * Gets the version of the scheduler.
   * 
   * @return The version of the scheduler.
   */
  public abstract String getVersion();

  /**
   * Starts the scheduling engine.
   *
   * @return The result of the command.
   */
  public abstract CommandResult startEngine();
  
  /**
   * Stops the scheduling engine.
   *
   * @return The result of the command.
   */
  public abstract CommandResult stopEngine();
  
  /**
   * Shuts down the scheduling engine.
   *
   * @return The result of the command.
   */
  public abstract CommandResult shutdownEngine();
  
  /**
   * Adds a jobs to the job queue. Used to store information of each job that is
   * run by the scheduler.
   *
   * @param scheduled_job
   *          the information on the scheduled job that is run
   * @return The result of the command.
   */
  public abstract CommandResult addScheduledJob(final ScheduledJobDefn scheduled_job);

  /**
   * Updates a job within the job queue used to store the scheduling
   * information of each job that is run by the scheduler.
   *
   * @param scheduled_job
   *          the information on the scheduled job that is run
   * @return The result of the command.
   */
  public abstract CommandResult updateScheduledJob(final ScheduledJobDefn scheduled_job);

  /**
   * Removes a job from the job queue. Used to store information of each job
   * that is run by the scheduler.
   *
   * @param scheduled_job
   *          the information on the scheduled job that is run
   * @return The result of the command.
   */
  public abstract CommandResult deleteScheduledJob(final ScheduledJobDefn scheduled_job);

  /**
   * Starts the given scheduled job.
   *
   * @param scheduled_job
   *          the information on the scheduled job that is run
   * @return The result of the command.
   */
  public abstract CommandResult startScheduledJob(final ScheduledJobDefn scheduled_job);

  /**
   * Stops the given scheduled job.
   *
   * @param scheduled_job
   *          the information on the scheduled job that is run
   * @return The result of the command.
   */
  public abstract CommandResult stopScheduledJob(final ScheduledJobDefn scheduled_job);

  /**
   * @return the next run date related to this scheduled job.
   * @param job
   *          The job to determine the next run date for.
   */
  public abstract Timestamp getNextRunDate(final ScheduledJobDefn job);
}

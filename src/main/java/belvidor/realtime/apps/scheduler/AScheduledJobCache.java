package belvidor.realtime.apps.scheduler;

import java.util.List;

/**
 * Abstract class for retrieving Job's from a data source. These could be from a
 * database, from an xml file or an insitu job cache
 */
abstract class AScheduledJobCache
{

  /**
   * Job persistence contract. Load methods are protected, so only the cache and its subclasses
   * read jobs directly.
   */
  public AScheduledJobCache()
  {
  }

  /**
   * Add a job to the cache.
   *
   * @param job
   *          The job to save in the cache.
   * @exception XSchedulerException
   *              if the job could not be added.
   */
  public abstract void addScheduledJob(ScheduledJobDefn job) throws XSchedulerException;

  /**
   * Update a job to the cache.
   *
   * @param job
   *          The job to update in the cache.
   * @exception XSchedulerException
   *              if the job could not be updated.
   */
  public abstract void updateScheduledJob(ScheduledJobDefn job) throws XSchedulerException;

  /**
   * Delete a job from the cache.
   *
   * @param job
   *          the job to delete from the cache.
   * @exception XSchedulerException
   *              if the job could not be deleted.
   */
  public abstract void deleteScheduledJob(ScheduledJobDefn job) throws XSchedulerException;

  /**
   * Get the job with the given name.
   *
   * @param name
   *          the name of the given job.
   * @return The job.
   * @exception XSchedulerException
   *              if the job could not be read.
   */
  protected abstract ScheduledJobDefn loadScheduledJob(String name) throws XSchedulerException;

  /**
   * @return the list of job's in the cache.
   * @exception XSchedulerException
   *              if the job could not be read.
   */
  protected abstract List<ScheduledJobDefn> loadScheduledJobs() throws XSchedulerException;

}

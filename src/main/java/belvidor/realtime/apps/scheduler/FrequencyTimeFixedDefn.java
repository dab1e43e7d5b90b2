package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/** 
 * This class models the time details for a single fixed time job.
 */
public class FrequencyTimeFixedDefn 
extends AFrequencyTimeDefn
{
	/** 
	 * Public constructor.
	 * <br><br> 
	 * @param start_time The start time for the job. This value must specify the fixed time of the scheduled run.
	 */
	public FrequencyTimeFixedDefn(
		Calendar         start_time)
	{
  	setStartTime(start_time);
	}
	
  /**
   * Get the type of frequency detail.
   * <br><br>
	 * @return the type identifier.
   */
  public int getType()
  {
	  // This is a fixed single run, so it has no interval bounds or validation.
	  return 0;
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	// Produces "second minute hour" from the start time. NullPointerException if no start time was
  	// set.
  	return 
  		Integer.toString(getStartTime().get(Calendar.SECOND)) + " " + 
  		Integer.toString(getStartTime().get(Calendar.MINUTE)) + " " +
  		Integer.toString(getStartTime().get(Calendar.HOUR_OF_DAY));
  }
}

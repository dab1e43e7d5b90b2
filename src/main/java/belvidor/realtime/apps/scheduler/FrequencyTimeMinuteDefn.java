package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/** This class models the time details for a minutely job type. */
public class FrequencyTimeMinuteDefn 
extends AFrequencyTimeDefn
{
	// private constants ..
	private static final int MIN_VALUE = 1;
	/**
	 * The interval is counted in minutes, up to one day (1440).
	 */
	private static final int MAX_VALUE = 24*60;
	
	/** 
	 * Public constructor.
	 * <br><br>
	 * Note that the start and end times must be specified. The job is not run at the end time. 
	 * <br><br>
	 * @param interval   The interval at which to run this scheduled job.
	 * @param start_time The start time for the job. 
	 * The seconds portion of this value specifies start second of the repeated run.
	 * @param end_time   The end time for the job. The job is not run at this value.
	 */
	public FrequencyTimeMinuteDefn(
		int         		interval,
		Calendar        start_time,
		Calendar        end_time)
	{
		setMinValue(MIN_VALUE);
	  setMaxValue(MAX_VALUE);
	
	  setInterval(interval);
  	setStartTime(start_time);
  	setEndTime(end_time);
  	
  	checkValid();
	}

  /**
   * Get the type of frequency detail.
   * <br><br>
	 * @return the type identifier.
   */
  public int getType()
  {
	  return 2;
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	checkValid();
  	
  	// Only the seconds field is fixed; every minute and hour matches, so spacing and window limits
  	// must be applied elsewhere.
  	int start_second = getStartTime().get(Calendar.SECOND);
    
    return Integer.toString(start_second) + " * *";
  }
}

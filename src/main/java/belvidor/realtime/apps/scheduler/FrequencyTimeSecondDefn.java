package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/** This class models the time details for a secondly job type. */
public class FrequencyTimeSecondDefn 
extends AFrequencyTimeDefn
{
	// private constants ..
	private static final int MIN_VALUE = 1;
	/**
	 * The interval is counted in seconds, from 1 to 59.
	 */
	private static final int MAX_VALUE = 59;
	
	/** 
	 * Public constructor.
	 * <br><br>
	 * Note that the start and end times must be specified. The job is not run at the end time. 
	 * <br><br>
	 * @param interval   The interval at which to run this scheduled job.
	 * @param start_time The start time for the job. 
	 * The seconds portion of this value specifies the first second of the repeated run.
	 * @param end_time   The end time for the job. The job is not run at this value.
	 */
	public FrequencyTimeSecondDefn(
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
   * Get the type of frequency detail
   * <br><br>
	 * @return the type identifier.
   */
  public int getType()
  {
	  return 1;
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	checkValid();
    
    // Every second matches; the interval and the start and end window are not part of this string.
    return "* * *";
  }
}

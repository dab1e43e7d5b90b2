package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/** This class models the time details for an hourly job type. */
public class FrequencyTimeHourDefn 
extends AFrequencyTimeDefn
{
	// private constants ...
	private static final int MIN_VALUE = 1;
	/**
	 * The interval is counted in hours, from 1 to 23.
	 */
	private static final int MAX_VALUE = 23;
	
	private static final int MIN_HOUR   = 0;
	private static final int MAX_HOUR   = 23;
	private static final int MIN_MINUTE = 0;
	private static final int MAX_MINUTE = 59;
	private static final int MIN_SECOND = 0;
	private static final int MAX_SECOND = 59;
	
	/** 
	 * Public constructor.
	 * <br><br>
	 * Note that the start and end times must be specified. 
	 * These values can span midnight. The job is not run at the end time. 
	 * <br><br>
	 * @param interval   The interval at which to run this scheduled job.
	 * @param start_time The start time for the job. This value must specify the fixed time of the scheduled run.
	 * @param end_time   The end time for the job. The job is not run at this value.
	 */
	public FrequencyTimeHourDefn(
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
	  return 3;
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	checkValid();
  	
  	Calendar start_time = getStartTime();
  	Calendar end_time   = getEndTime();
  	
  	// With no start or end time, the window defaults to the whole day, 00:00:00 to 23:00.
  	int start_hour   = MIN_HOUR;
  	int end_hour     = MAX_HOUR;
  	int start_minute = MIN_MINUTE;
  	int start_second = MIN_SECOND;
  	
  	if (start_time != null)
  	{
  		start_hour   = start_time.get(Calendar.HOUR_OF_DAY);
  		start_minute = start_time.get(Calendar.MINUTE);
  		start_second = start_time.get(Calendar.SECOND);
   	}
  	if (end_time != null)
  	{
  		end_hour = end_time.get(Calendar.HOUR_OF_DAY);
  	}
  	
  	String cron_hours = "";
  	
  	int i = start_hour;
  	boolean wrapped = false; // defines whether we are pre or post our midnight wrap point.
  	while (true)
  	{
  		if (i > MAX_HOUR)
  		{
  			// Subtracting 24 wraps the hour back to 0 after 23.
  			i -= MAX_HOUR + 1; // jump back to zero if we are over the limit
  			wrapped = true;
  		}
  		// do we wrap midnight??
  		if (start_hour < end_hour ? 
  				i >= end_hour : // pre midnight
  				(wrapped && i >= end_hour)) // post midnight
  		{
  			break;
  		}
  			
  		// The first entry has no comma in front. Each hour after that, even 0 after a wrap, gets
  		// one.
  		cron_hours += ((i == start_hour) ? "" : ",") + i;
  		i++;
  	}
  	
  	return Integer.toString(start_second) + " " + Integer.toString(start_minute) + " " + cron_hours;
  }
}

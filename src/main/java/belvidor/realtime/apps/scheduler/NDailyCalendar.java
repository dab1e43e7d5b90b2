package belvidor.realtime.apps.scheduler;

import java.io.Serializable;
import java.util.Date;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class 
NDailyCalendar 
extends BaseCalendar
implements Calendar, Serializable
{
  /**
   * The value computed for this class before NWeeklyCalendar and NMonthlyCalendar extended it, so
   * that daily calendars stored in qrtz_calendars still load.
   */
  private static final long serialVersionUID = -8721464799312881495L;

  protected java.util.Calendar first_run_time = null;
	private boolean span_midnight = false;
	private int interval = 1;
	
	/**
	 * 86,400,000 ms. The constant expression fits in an int.
	 */
	protected static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	public NDailyCalendar(
		Date	first_run_time,
		boolean span_midnight,
		int interval)
	{
		init(first_run_time, span_midnight, interval);
	}
	
  private 
  void init( 
  	Date	first_run_time, 
    boolean span_midnight,
    int interval )
  {
    if (interval < 1)
    {
      throw new XSoftwareFailure("Cannot specify a non-positive interval (" + interval + ")");
    }
    // NullPointerException if first_run_time is null.
    this.first_run_time  = getJavaCalendar(first_run_time.getTime());
    this.span_midnight = span_midnight;
    this.interval = interval;
  }

  /*
   * Determine (in local time) which days are in - and out of - the submitted time stamp.
   */
  public boolean 
  isTimeIncluded(long time_stamp) 
  {
  	if (!super.isTimeIncluded(time_stamp))
  	{
  		return false;
  	}
  	  	
  	// the number of millis from the first fire time to this time stamp ...
  	long difference = buildHoliday(time_stamp) - buildHoliday(first_run_time.getTimeInMillis());
  	  	
    java.util.Calendar candidate_run_time = getJavaCalendar(time_stamp);

    // create the normal daily time stamp for the current day  
    java.util.Calendar first_run_time_for_day = (java.util.Calendar) candidate_run_time.clone();
    first_run_time_for_day.set(java.util.Calendar.HOUR_OF_DAY, first_run_time.get(java.util.Calendar.HOUR_OF_DAY));
    first_run_time_for_day.set(java.util.Calendar.MINUTE, first_run_time.get(java.util.Calendar.MINUTE));
    first_run_time_for_day.set(java.util.Calendar.SECOND, first_run_time.get(java.util.Calendar.SECOND));
    first_run_time_for_day.set(java.util.Calendar.MILLISECOND, first_run_time.get(java.util.Calendar.MILLISECOND));
    
    // cater for the changes in DST by applying the difference in DST (if any) between the first fire time 
    // and the current candidate fire time ...
    java.util.Calendar candidate_calendar = getJavaCalendar(buildHoliday(time_stamp));
    // A run time and a first run time on opposite sides of a DST change differ by the DST offset.
    // Adding or removing that offset keeps the whole-day quotient correct, so an hour's shift does
    // not drop a day.
    if (candidate_calendar.getTimeZone().inDaylightTime(candidate_calendar.getTime()) && 
    	 	!first_run_time.getTimeZone().inDaylightTime(first_run_time.getTime()))
    {
    	// candidate time is in DST but first fire time is NOT
    	// add the DST diff
      difference = difference + candidate_calendar.getTimeZone().getDSTSavings();
    }
    else if (!candidate_calendar.getTimeZone().inDaylightTime(candidate_calendar.getTime()) && 
    	        first_run_time.getTimeZone().inDaylightTime(first_run_time.getTime()))
    {
    	// candidate time is NOT in DST but first fire time is
    	// subtract the DST diff
      difference = difference - candidate_calendar.getTimeZone().getDSTSavings();
    }
    
    // how many whole days have passed ...
    long quotient = difference / MILLIS_PER_DAY;

    // A run in the early hours after midnight belongs to the previous day's cycle. For example,
    // with an interval of 2 and a quotient of 3, 2 % 2 == 0, so the time is included.
    if (span_midnight && candidate_run_time.before(first_run_time_for_day))
    {
      //Now we're presumably travelled into a new day; however, if the current
      //time is before the daily start time,
      //we haven't quite travelled into a full new day.
      //So when considering the whole number of past days
      //for the modulo calculation, we will subtract 1
      if ((quotient - 1) % interval == 0)
      {
        return true;
      }
    }
    else if (quotient % interval == 0)
    {
      //If we can divide our whole number of past days
      //by our interval with no remainder,
      //then this must be a good day.
      return true;
    }
    
    return false;
  }

  /*
   * Find the next included time, stepping forward a day at a time
   * from the candidate time.
   */
  public long 
  getNextIncludedTime(long time_stamp) 
  {
    long base_time = super.getNextIncludedTime(time_stamp);
    // Start from the base calendar's answer only if it moves time forward; a result of 0 or less
    // is ignored.
    if(base_time > 0 && base_time > time_stamp) 
    {
      time_stamp = base_time;
    }

    java.util.Calendar calendar = getJavaCalendar(time_stamp);
    // This steps one day at a time with the same time of day. If no day ever qualifies, the loop
    // does not end.
    while (!isTimeIncluded(calendar.getTimeInMillis()))
    {
      calendar.add(java.util.Calendar.DATE, 1);
    }

    return calendar.getTime().getTime();
  }

  /*
   * The start of the day to which a run at the given time belongs: with runs spanning midnight, a
   * run before the daily start time belongs to the previous day.
   */
  protected java.util.Calendar getRunDay(long time_stamp)
  {
    java.util.Calendar run_day = getStartOfDayJavaCalendar(time_stamp);
    if (span_midnight)
    {
      java.util.Calendar candidate_run_time = createJavaCalendar(time_stamp);
      java.util.Calendar first_run_time_for_day = (java.util.Calendar) candidate_run_time.clone();
      first_run_time_for_day.set(java.util.Calendar.HOUR_OF_DAY, first_run_time.get(java.util.Calendar.HOUR_OF_DAY));
      first_run_time_for_day.set(java.util.Calendar.MINUTE, first_run_time.get(java.util.Calendar.MINUTE));
      first_run_time_for_day.set(java.util.Calendar.SECOND, first_run_time.get(java.util.Calendar.SECOND));
      first_run_time_for_day.set(java.util.Calendar.MILLISECOND, first_run_time.get(java.util.Calendar.MILLISECOND));
      if (candidate_run_time.before(first_run_time_for_day))
      {
        run_day.add(java.util.Calendar.DATE, -1);
      }
    }
    return run_day;
  }

  /*
   * The java calendar (in this calendar's time zone) for the given time stamp.
   */
  private java.util.Calendar getJavaCalendar(long time_stamp)
  {
    return createJavaCalendar(time_stamp);
  }

  /*
   * The start (midnight) of the day holding the given time stamp.
   */
  private long buildHoliday(long time_stamp)
  {
    return getStartOfDayJavaCalendar(time_stamp).getTimeInMillis();
  }
}

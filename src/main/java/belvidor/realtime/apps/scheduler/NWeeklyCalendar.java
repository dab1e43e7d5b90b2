package belvidor.realtime.apps.scheduler;

import java.io.Serializable;
import java.util.Date;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Quartz calendar for a weekly date frequency: it includes the chosen days of the week, in every
 * n-th week counted from the week (starting on Sunday) of the first run time.
 */
public class 
NWeeklyCalendar 
extends BaseCalendar
implements Calendar, Serializable
{
  private java.util.Calendar first_run_time = null;
  private boolean span_midnight = false;
  private int interval = 1;
  /**
   * Indexed by java.util.Calendar day of week, 1 (Sunday) to 7 (Saturday); element 0 is not used.
   * All days are included until setDaysIncluded is called.
   */
  private boolean[] days_included = { false, true, true, true, true, true, true, true };

  /**
   * 86,400,000 ms.
   */
  private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
  private static final int DAYS_PER_WEEK = 7;

  /**
   * @param first_run_time the first run of the schedule; weeks are counted from its week.
   * @param span_midnight  whether the daily runs go on past midnight, so that a run before the
   *                       daily start time belongs to the previous day.
   * @param interval       the number of weeks between two weeks with runs.
   */
  public NWeeklyCalendar(
    Date    first_run_time,
    boolean span_midnight,
    int     interval)
  {
    if (interval < 1)
    {
      throw new XSoftwareFailure("Cannot specify a non-positive interval (" + interval + ")");
    }
    // NullPointerException if first_run_time is null.
    this.first_run_time = createJavaCalendar(first_run_time.getTime());
    this.span_midnight = span_midnight;
    this.interval = interval;
  }

  /**
   * Sets the days of the week on which the schedule runs.
   * <br><br>
   * @param days_included Element i tells whether java.util.Calendar day of week i is included
   *                      (element 1 relates to Sunday), as given by
   *                      FrequencyDateWeekDefn.getIncludedDaysOfWeek().
   */
  public void setDaysIncluded(boolean[] days_included)
  {
    this.days_included = days_included;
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

    java.util.Calendar run_day = getRunDay(time_stamp);
    if (!days_included[run_day.get(java.util.Calendar.DAY_OF_WEEK)])
    {
      return false;
    }

    // Whole days from the Sunday that starts the first run's week to the run day; rounding absorbs
    // a change in DST in between.
    java.util.Calendar first_day = getStartOfDayJavaCalendar(first_run_time.getTimeInMillis());
    long days = Math.round((run_day.getTimeInMillis() - first_day.getTimeInMillis()) / (double) MILLIS_PER_DAY)
        + (first_day.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY);
    if (days < 0)
    {
      return false;
    }

    return (days / DAYS_PER_WEEK) % interval == 0;
  }

  /*
   * Find the next included time, stepping forward a day at a time
   * from the candidate time.
   */
  public long 
  getNextIncludedTime(long time_stamp) 
  {
    long base_time = super.getNextIncludedTime(time_stamp);
    // Start from the base calendar's answer only if it moves time forward.
    if (base_time > 0 && base_time > time_stamp)
    {
      time_stamp = base_time;
    }

    java.util.Calendar calendar = createJavaCalendar(time_stamp);
    // This steps one day at a time with the same time of day. If no day ever qualifies, the loop
    // does not end.
    while (!isTimeIncluded(calendar.getTimeInMillis()))
    {
      calendar.add(java.util.Calendar.DATE, 1);
    }

    return calendar.getTimeInMillis();
  }

  /*
   * The start of the day to which a run at the given time belongs: with runs spanning midnight, a
   * run before the daily start time belongs to the previous day.
   */
  private java.util.Calendar getRunDay(long time_stamp)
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
}

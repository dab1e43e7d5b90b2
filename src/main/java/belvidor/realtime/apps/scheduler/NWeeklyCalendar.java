package belvidor.realtime.apps.scheduler;

import java.util.Date;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Quartz calendar for a weekly date frequency: it includes the chosen days of the week, in every
 * n-th week counted from the week (starting on Sunday) of the first run time.
 */
public class 
NWeeklyCalendar 
extends NDailyCalendar
{
  private int interval = 1;
  /**
   * Indexed by java.util.Calendar day of week, 1 (Sunday) to 7 (Saturday); element 0 is not used.
   * All days are included until setDaysIncluded is called.
   */
  private boolean[] days_included = { false, true, true, true, true, true, true, true };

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
    // every day, narrowed down by isTimeIncluded
    super(first_run_time, span_midnight, 1);
    // Checked here so that isTimeIncluded never takes a remainder by zero.
    if (interval < 1)
    {
      throw new XSoftwareFailure("Cannot specify a non-positive interval (" + interval + ")");
    }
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
    // The array is kept as given and indexed by DAY_OF_WEEK up to 7, so it needs at least eight
    // elements.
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
    // Run days before the Sunday that starts the first run's week are out.
    if (days < 0)
    {
      return false;
    }

    // A first run on a Wednesday (DAY_OF_WEEK 4) adds 3 days. A run day four days later, on
    // Sunday, gives 7 days, which is week 1: included for interval 1 and not for interval 2.
    return (days / DAYS_PER_WEEK) % interval == 0;
  }
}

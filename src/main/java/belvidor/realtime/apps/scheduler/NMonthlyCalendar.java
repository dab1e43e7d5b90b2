package belvidor.realtime.apps.scheduler;

import java.util.Date;

import belvidor.realtime.apps.scheduler.FrequencyDateMonthDefn.DaysOfWeek;
import belvidor.realtime.apps.scheduler.FrequencyDateMonthDefn.RelativeDays;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Quartz calendar for a monthly date frequency: it includes one day of every n-th month, counted
 * from the month of the first run time. The day is either a fixed day of the month (a month
 * without that day has no run) or a relative one, such as the first weekday or the last Friday
 * of the month (see FrequencyDateMonthDefn).
 */
public class 
NMonthlyCalendar 
extends NDailyCalendar
{
  private int interval = 1;
  private int day = 1;
  private int relative_interval = -1;

  /**
   * @param first_run_time    the first run of the schedule; months are counted from its month.
   * @param span_midnight     whether the daily runs go on past midnight, so that a run before the
   *                          daily start time belongs to the previous day.
   * @param interval          the number of months between two months with runs.
   * @param day               the day of the month (1 to 31) when relative_interval is -1;
   *                          otherwise a FrequencyDateMonthDefn.DaysOfWeek value.
   * @param relative_interval -1 for a fixed day of the month; otherwise a mask of
   *                          FrequencyDateMonthDefn.RelativeDays values.
   */
  public NMonthlyCalendar(
    Date    first_run_time,
    boolean span_midnight,
    int     interval,
    int     day,
    int     relative_interval)
  {
    // every day, narrowed down by isTimeIncluded
    super(first_run_time, span_midnight, 1);
    // Checked here so that isTimeIncluded never takes a remainder by zero.
    if (interval < 1)
    {
      throw new XSoftwareFailure("Cannot specify a non-positive interval (" + interval + ")");
    }
    this.interval = interval;
    this.day = day;
    this.relative_interval = relative_interval;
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

    // whole months from the first run's month to the run day's month
    int months = (run_day.get(java.util.Calendar.YEAR) - first_run_time.get(java.util.Calendar.YEAR)) * 12
        + run_day.get(java.util.Calendar.MONTH) - first_run_time.get(java.util.Calendar.MONTH);
    // MONTH is 0-based. A first run in November (10) and a run day in February of the next year
    // (1) give 12 + 1 - 10 = 3 months, which is included for an interval of 1 or 3. Negative
    // values are run days before the first run's month.
    if (months < 0 || months % interval != 0)
    {
      return false;
    }

    if (relative_interval == -1)
    {
      return run_day.get(java.util.Calendar.DAY_OF_MONTH) == day;
    }

    // The run day itself must be of the wanted type, so the count below includes it and is never
    // 0.
    if (!DaysOfWeek.isDayOfType(run_day.get(java.util.Calendar.DAY_OF_WEEK), day))
    {
      return false;
    }

    // Count the days of the month up to the run day that are of the wanted type, and check whether
    // one follows it in the month.
    int occurrence = 0;
    boolean last = true;
    // A clone, so that stepping through the month leaves run_day unchanged.
    java.util.Calendar month_day = (java.util.Calendar) run_day.clone();
    // getActualMaximum gives 28 to 31 for the month at hand.
    int days_in_month = run_day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    for (int i = 1; i <= days_in_month; i++)
    {
      month_day.set(java.util.Calendar.DAY_OF_MONTH, i);
      if (DaysOfWeek.isDayOfType(month_day.get(java.util.Calendar.DAY_OF_WEEK), day))
      {
        if (i <= run_day.get(java.util.Calendar.DAY_OF_MONTH))
        {
          occurrence++;
        }
        else
        {
          last = false;
          break;
        }
      }
    }

    // The first four occurrences map onto the FIRST to FOURTH flags (1, 2, 4, 8).
    if (occurrence <= 4 && (relative_interval & (1 << (occurrence - 1))) != 0)
    {
      return true;
    }
    // With Fridays on 3, 10, 17, 24 and 31, day 24 is occurrence 4 and not last, because 31
    // follows. Day 31 is occurrence 5 and is matched only by the LAST flag.
    return last && (relative_interval & RelativeDays.LAST) != 0;
  }
}

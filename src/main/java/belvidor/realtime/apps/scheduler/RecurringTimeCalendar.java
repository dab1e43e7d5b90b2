package belvidor.realtime.apps.scheduler;

import java.io.Serializable;
import java.util.Date;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Quartz calendar for the times of day of a recurring time frequency (every n seconds, minutes
 * or hours between a start and an end time). The cron expression of the schedule fires every
 * second, minute or hour; this calendar keeps only the times that lie within the daily time
 * window and fall a whole number of intervals after the start of that day's window.
 * <p>
 * The window is given with inclusive bounds. When the start time is after the end time the
 * window spans midnight, and the range from the end time to the start time (both inclusive) is
 * excluded instead; for example a start of 21:59:59 and an end of 02:00:00 include 22:00:00 up to
 * 01:59:59.
 */
public class 
RecurringTimeCalendar 
extends BaseCalendar
implements Calendar, Serializable
{
  /**
   * Both its instant (the earliest included time) and its time of day (the origin of the interval
   * count) are used.
   */
  private java.util.Calendar first_run_time = null;
  private long interval_millis = 0;
  private long window_start = 0;
  private long window_end = 0;

  private static final long MILLIS_PER_SECOND = 1000;
  private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
  private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
  private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

  /**
   * @param first_run_time the first run of the schedule; its time of day is the start of the daily
   *                       window from which the intervals are counted, and no earlier time is
   *                       included.
   * @param type           the time frequency type (AFrequencyTimeDefn.Type SECOND, MINUTE or HOUR).
   * @param interval       the number of seconds, minutes or hours between two runs.
   * @param start_time     the first included time of day.
   * @param end_time       the last included time of day.
   */
  public RecurringTimeCalendar(
    Date               first_run_time,
    int                type,
    int                interval,
    java.util.Calendar start_time,
    java.util.Calendar end_time)
  {
    // A zero interval would make the modulo in isTimeIncluded divide by zero.
    if (interval < 1)
    {
      throw new XSoftwareFailure("Cannot specify a non-positive interval (" + interval + ")");
    }

    long unit;
    if (type == AFrequencyTimeDefn.Type.SECOND)
    {
      unit = MILLIS_PER_SECOND;
    }
    else if (type == AFrequencyTimeDefn.Type.MINUTE)
    {
      unit = MILLIS_PER_MINUTE;
    }
    else if (type == AFrequencyTimeDefn.Type.HOUR)
    {
      unit = MILLIS_PER_HOUR;
    }
    else
    {
      throw new XSoftwareFailure("Cannot create a recurring time calendar for time frequency type " + type);
    }

    // NullPointerException if first_run_time is null.
    this.first_run_time = createJavaCalendar(first_run_time.getTime());
    // This is a long multiplication because unit is long; for example an interval of 15 with
    // MINUTE gives 900000 ms.
    this.interval_millis = interval * unit;
    // Only the time of day of start_time and end_time is kept; their dates are ignored.
    this.window_start = getTimeOfDay(start_time);
    this.window_end = getTimeOfDay(end_time);
  }

  /*
   * Determine (in local time) whether the submitted time stamp is one of the run times.
   */
  public boolean 
  isTimeIncluded(long time_stamp) 
  {
    // The base calendar's exclusions apply first.
    if (!super.isTimeIncluded(time_stamp))
    {
      return false;
    }

    // There is no run before the first run time.
    if (time_stamp < first_run_time.getTimeInMillis())
    {
      return false;
    }

    java.util.Calendar candidate_run_time = createJavaCalendar(time_stamp);
    if (!isInWindow(candidate_run_time))
    {
      return false;
    }

    // A whole number of intervals since the start of the window.
    return (getElapsedTime(candidate_run_time) % interval_millis) == 0;
  }

  /*
   * Find the next included time, moving to the next interval within the window, or to the start
   * of the next window.
   */
  public long 
  getNextIncludedTime(long time_stamp) 
  {
    // The base calendar can answer 0, or a time that is not after time_stamp; both are ignored.
    long base_time = super.getNextIncludedTime(time_stamp);
    // Start from the base calendar's answer only if it moves time forward.
    if (base_time > 0 && base_time > time_stamp)
    {
      time_stamp = base_time;
    }
    // Clamping to the first run keeps the loop from stepping through every interval before it.
    if (time_stamp < first_run_time.getTimeInMillis())
    {
      time_stamp = first_run_time.getTimeInMillis();
    }

    java.util.Calendar calendar = createJavaCalendar(time_stamp);
    // Each pass moves either to the next interval boundary in the window or to the next window
    // start, so time only moves forward.
    while (!isTimeIncluded(calendar.getTimeInMillis()))
    {
      if (isInWindow(calendar))
      {
        // on to the next whole interval
        long remainder = getElapsedTime(calendar) % interval_millis;
        // Example: with a 15-minute interval and 7 minutes elapsed, 8 minutes are added. On a
        // boundary the base calendar excluded, the remainder is 0 and a whole interval is added.
        calendar.add(java.util.Calendar.MILLISECOND, (int) (interval_millis - remainder));
      }
      else
      {
        // on to the start of the next window, which is the first run time's time of day
        if (getTimeOfDay(calendar) >= getTimeOfDay(first_run_time))
        {
          // From the window start's time of day onwards the next start is tomorrow; before it,
          // today's start is still ahead.
          calendar.add(java.util.Calendar.DATE, 1);
        }
        setTimeOfDay(calendar, first_run_time);
      }
    }

    return calendar.getTimeInMillis();
  }

  /*
   * Whether the time of day of the calendar lies within the daily window.
   */
  private boolean isInWindow(java.util.Calendar calendar)
  {
    long time_of_day = getTimeOfDay(calendar);

    // Both bounds are inclusive; for example 08:00:00 to 17:00:00 includes both ends.
    if (window_start <= window_end)
    {
      return (time_of_day >= window_start && time_of_day <= window_end);
    }
    // The window spans midnight: the range from the end to the start is excluded.
    return (time_of_day < window_end || time_of_day > window_start);
  }

  /*
   * The time elapsed since the start of the window that holds the calendar's time; before the
   * start time of day the window started the previous day.
   */
  private long getElapsedTime(java.util.Calendar calendar)
  {
    // Example: a first run at 22:00 and a time of 01:30 give -20.5 hours, plus one day is 3.5
    // hours.
    long elapsed = getTimeOfDay(calendar) - getTimeOfDay(first_run_time);
    if (elapsed < 0)
    {
      elapsed += MILLIS_PER_DAY;
    }
    return elapsed;
  }

  /*
   * The (wall clock) time of day of the calendar in milliseconds, so that a change in DST does not
   * move the run times.
   */
  private static long getTimeOfDay(java.util.Calendar calendar)
  {
    // Milliseconds count, so a stamp with a non-zero millisecond part is not on an interval
    // boundary.
    return calendar.get(java.util.Calendar.HOUR_OF_DAY) * MILLIS_PER_HOUR
        + calendar.get(java.util.Calendar.MINUTE) * MILLIS_PER_MINUTE
        + calendar.get(java.util.Calendar.SECOND) * MILLIS_PER_SECOND
        + calendar.get(java.util.Calendar.MILLISECOND);
  }

  private static void setTimeOfDay(java.util.Calendar calendar, java.util.Calendar time)
  {
    // Wall-clock fields are set, so the window start keeps its local time of day across a DST
    // change.
    calendar.set(java.util.Calendar.HOUR_OF_DAY, time.get(java.util.Calendar.HOUR_OF_DAY));
    calendar.set(java.util.Calendar.MINUTE, time.get(java.util.Calendar.MINUTE));
    calendar.set(java.util.Calendar.SECOND, time.get(java.util.Calendar.SECOND));
    calendar.set(java.util.Calendar.MILLISECOND, time.get(java.util.Calendar.MILLISECOND));
  }
}

package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/**
 * This class models a schedule that runs its job repeatedly within an active period: on the days
 * given by its date frequency, at the times of day given by its time frequency.
 */
public class RecurringScheduleDefn extends AScheduleDefn
{
  /**
   * Null when the active period has no end.
   */
  private Calendar end_date;
  private AFrequencyTimeDefn time_frequency;
  private AFrequencyDateDefn date_frequency;

  /**
   * Public constructor.
   * <br><br>
   * @param start_date     The first day of the active period.
   * @param end_date       The last day of the active period, or null if the period has no end.
   * @param time_frequency The times of day at which the job runs.
   * @param date_frequency The days on which the job runs.
   */
  public RecurringScheduleDefn(
    Calendar           start_date,
    Calendar           end_date,
    AFrequencyTimeDefn time_frequency,
    AFrequencyDateDefn date_frequency)
  {
    super(start_date);

    this.end_date = end_date;
    this.time_frequency = time_frequency;
    this.date_frequency = date_frequency;
  }

  /**
   * Get the type of schedule.
   * <br><br>
   * @return the type identifier.
   */
  public int getType()
  {
    return Type.RECURRING;
  }

  /**
   * @return the first day of the active period.
   */
  public Calendar getStartDate()
  {
    // The base class holds the start date as its start time.
    return getStartTime();
  }

  /**
   * @return the last day of the active period, or null if the period has no end.
   */
  public Calendar getEndDate()
  {
    return end_date;
  }

  public AFrequencyTimeDefn getTimeFrequency()
  {
    return time_frequency;
  }

  public AFrequencyDateDefn getDateFrequency()
  {
    return date_frequency;
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * The time frequency gives the seconds, minutes and hours fields and the date frequency the
   * day-of-month, month and day-of-week fields; for example "0 30 8" and "* * ?" give
   * "0 30 8 * * ?". Intervals and time windows are not part of the expression: the calendars
   * attached to the trigger apply them.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
    // Each part gives three fields, so the joined expression has the six fields Quartz expects,
    // with a single space between the parts.
    return time_frequency.getCronExpression() + " " + date_frequency.getCronExpression();
  }
}

package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/**
 * This class models a schedule that runs its job once, at a fixed date and time.
 */
public class RunOnceScheduleDefn extends AScheduleDefn
{
  /**
   * Public constructor.
   * <br><br>
   * @param start_time The date and time of the single run.
   */
  public RunOnceScheduleDefn(Calendar start_time)
  {
    // The base class keeps the date and time of the single run as the schedule's start time.
    super(start_time);
  }

  /**
   * Get the type of schedule.
   * <br><br>
   * @return the type identifier.
   */
  public int getType()
  {
    return Type.RUN_ONCE;
  }
}

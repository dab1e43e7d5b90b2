package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/**
 * The schedule definition abstract parent class. A schedule belongs to a scheduled job and
 * tells the engine when the job must run; its name is unique within the job.
 */
public abstract class AScheduleDefn
{
  private String name = null;
  /**
   * A new schedule is disabled until setEnabled(true) is called.
   */
  private boolean is_enabled = false;
  private Calendar start_time = null;

  /**
   * Integer codes returned by getType to tell run-once and recurring schedules apart.
   */
  public final class Type
  {
    public static final int RUN_ONCE = 0;
    public static final int RECURRING = 1;
  }

  /**
   * @param start_time the date/time from which the schedule takes effect.
   */
  protected AScheduleDefn(Calendar start_time)
  {
    // The Calendar is kept as given, and getStartTime returns the same object, so a change made to
    // it changes the schedule.
    this.start_time = start_time;
  }

  /**
   * Returns one of the Type constants of this class.
   */
  public abstract int getType();

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    // The name drives equals and hashCode. Renaming a schedule held in a hash set or map key
    // leaves it filed under its old hash.
    this.name = name;
  }

  public boolean isEnabled()
  {
    return is_enabled;
  }

  public void setEnabled(boolean is_enabled)
  {
    this.is_enabled = is_enabled;
  }

  /**
   * @return the date/time from which the schedule takes effect: the time of the single run of a
   *         run-once schedule, or the start of the active period of a recurring one.
   */
  public Calendar getStartTime()
  {
    return start_time;
  }

  /**
   * Schedules are identical if they share the same name, the name of the Quartz trigger that
   * fires them.
   */
  public boolean equals(Object obj)
  {
    // A schedule with no name is never equal to anything, not even to itself.
    return (obj instanceof AScheduleDefn && name != null && name.equals(((AScheduleDefn) obj).getName()));
  }

  /**
   * Two schedules are equal if they share the same name, so the hash-code is the one of the
   * name (0 while no name is set).
   */
  public int hashCode()
  {
    return (name == null) ? 0 : name.hashCode();
  }

  public String toString()
  {
    return getName();
  }
}

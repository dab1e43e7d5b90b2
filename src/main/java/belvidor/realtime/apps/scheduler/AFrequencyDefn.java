/*
 * Holds an interval with its allowed bounds and validates it; a subclass such as
 * FrequencyDateDayDefn sets the bounds first, then the interval, and may supply a cron fragment.
 */
package belvidor.realtime.apps.scheduler;

/**
 * This is the frequency definition abstract parent class.
 */
public abstract class AFrequencyDefn
{
  private int interval;
  
  private int min_value;
  private int max_value;

  public String getCronExpression()
  {
    // Default of no cron expression, which subclasses override.
    return null;
  }
  
  public int getInterval()
  {
    return interval;
  }
  public void setInterval(int interval)
  {
    this.interval = interval;
  }
  public int getMinValue()
  {
    return min_value;
  }
  public void setMinValue(int min_value)
  {
    this.min_value = min_value;
  }
  public int getMaxValue()
  {
    return max_value;
  }
  public void setMaxValue(int max_value)
  {
    this.max_value = max_value;
  }

  /**
   * Passes only when 0 <= interval and min <= interval <= max; with bounds [1,31], an interval of
   * 32 throws "Invalid interval of '32'. Must be within the range [1,31]".
   */
  public void checkValid()
  {
    if(interval < 0 
        || interval < min_value
        || interval > max_value)
    {
      throw new IllegalArgumentException(
          "Invalid interval of '" +
          interval +
          "'. Must be within the range ["+getMinValue()+","+getMaxValue()+"]");
    }
  }
}

/*
 * Day-of-month frequency whose interval must lie in 1..31; the constructor validates at once, so
 * new FrequencyDateDayDefn(0) throws IllegalArgumentException.
 */
package belvidor.realtime.apps.scheduler;

/**
 * The frequency date definition for a given day.
 */
public class FrequencyDateDayDefn extends AFrequencyDateDefn
{
  private static final int MIN_VALUE = 1;
  private static final int MAX_VALUE = 31;

  public FrequencyDateDayDefn(int interval)
  {
    setMinValue(MIN_VALUE);
    setMaxValue(MAX_VALUE);
    setInterval(interval);
    
    checkValid();
  }

  public int getType()
  {
    return Type.DAY;
  }

  public String getCronExpression()
  {
    checkValid();
    
    // Returns a fixed fragment, whatever the interval.
    return "* * ?";
  }
  
}

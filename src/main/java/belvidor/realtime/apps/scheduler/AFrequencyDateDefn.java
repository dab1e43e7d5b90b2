/*
 * Base for date-based frequencies, whose subclasses report DAY, WEEK or MONTH from Type through
 * getType.
 */
package belvidor.realtime.apps.scheduler;

/**
 * The frequency date definition abstract class.
 */
public abstract class AFrequencyDateDefn extends AFrequencyDefn
{
  
  public final class Type
  {
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
  }
  
  public abstract int getType();
}

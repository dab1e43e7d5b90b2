/*
 * Time-of-day frequency with an optional window: start and end keep only hour, minute and second,
 * and isActive checks whether the current time of day lies strictly inside that window, with FIXED
 * types always active.
 */
package belvidor.realtime.apps.scheduler;

import java.util.Calendar;

/**
 * The frequency time definition abstract class.
 */
public abstract class AFrequencyTimeDefn extends AFrequencyDefn
{

  private Calendar start_time;
  private Calendar end_time;
  
  public final class Type
  {
    public static final int FIXED = 0;
    public static final int SECOND = 1;
    public static final int MINUTE = 2;
    public static final int HOUR = 3;
  }
  
  public abstract int getType();
  
  public Calendar getStartTime()
  {
    return start_time;
  }
  public void setStartTime(Calendar start_time)
  {
    // A cleared Calendar takes its date from the epoch default, so copying only hour, minute and
    // second makes every stored time share one date and compare by time of day alone.
    Calendar start = Calendar.getInstance();
    start.clear();
    start.set(Calendar.SECOND, start_time.get(Calendar.SECOND));
    start.set(Calendar.MINUTE, start_time.get(Calendar.MINUTE));
    start.set(Calendar.HOUR_OF_DAY, start_time.get(Calendar.HOUR_OF_DAY));
   
    this.start_time = start;
  }
  public Calendar getEndTime()
  {
    return end_time;
  }
  
  public void setEndTime(Calendar end_time)
  {
    Calendar end = Calendar.getInstance();
    end.clear();
    end.set(Calendar.SECOND, end_time.get(Calendar.SECOND));
    end.set(Calendar.MINUTE, end_time.get(Calendar.MINUTE));
    end.set(Calendar.HOUR_OF_DAY, end_time.get(Calendar.HOUR_OF_DAY));
    
    this.end_time = end;
  }

  public boolean isActive()
  {
    if(getType()==Type.FIXED)
      return true;

    Calendar now = Calendar.getInstance();
    Calendar compare = Calendar.getInstance();
    compare.clear();
    compare.set(Calendar.SECOND, now.get(Calendar.SECOND));
    compare.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
    compare.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
    
    // Both bounds are exclusive and start must precede end: for 08:00 to 17:00, 12:30 is active
    // but 08:00:00 is not; an unset bound makes after or before return false.
    return(compare.after(start_time) &&
           compare.before(end_time));
  }
  
  

}

package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * <p>
 * Represents a Threshold which varies according to the time of day. At each point in the time-line, there is
 * only one Threshold in effect. If no Thresholds are defined for the whole day then a TimeSlicedThreshold with
 * one component is created and isDisabled() returns true.
 * </p>
 * 
 * <p>
 * Accesses to this object are guarded by synchronised blocks synchronizing on the mutex object.
 * </p>
 * 
 */
@SuppressWarnings("unchecked")
class TimeSlicedThreshold extends AThreshold implements TimedHashtable.IUser
{

  /**
   * The component which corresponds to this objects value as recorded by getCalculationInterval() etc.
   */
  private AThreshold current_threshold;

  /**
   * A contiguous chain of components, each of which is a BasicThreshold with times of day. One of these must be
   * current_threshold.
   */
  private AThreshold[] components;

  /**
   * Holds the components which are not current; each one times out when its period begins, at which point it
   * becomes current_threshold.
   */
  private TimedHashtable buffer;
  /**
   * Mutex used to protect accesses to current_threshold, components and buffer.
   */
  private final Object mutex = new Object();

  private static final long DEFAULT_EXPIRY_TIME = 1000L;
  /**
   * One second short of 24 hours, so the day ends at 23:59:59 on the same reference date as the
   * other component times rather than rolling over to the next day.
   */
  private static final long _24_HOURS = (1000L * 60 * 60 * 24) - 1000L;

  // ------------------------------------------------------
  // Constructor

  /**
   * @param initial_components may be empty but not containing null objects
   */
  public TimeSlicedThreshold(AThreshold[] initial_components)
  {
    super();

    // Split the initial components up so that none span midnight
    //
    initial_components = splitMidnightComponent(initial_components);

    // Validate their contents
    //
    validateInitialComponents(initial_components); // throws XSoftwareFailure.

    // Build a sequence of components which completely cover the time-line.
    //
    components = getThresholdSchedule(initial_components);
    // The schedule starts at 00:00:00 of the reference date, so some component normally has a from
    // time not after now; -1 is left only if no component qualifies.
    int cur_index = getCurrentIndex(components);
    if (cur_index == -1)
    {
      throw new XSoftwareFailure("Invalid threshold config: Could not select current component.");
    }
    // Add each of the components to the timed buffer, and set a timer to go off when the next one begins.
    // Exclude the current component
    //
    buffer = new TimedHashtable(this, DEFAULT_EXPIRY_TIME);
    // The current component stays out of the buffer; every other component waits there until its
    // own from time comes round.
    synchronized (mutex)
    {
      current_threshold = components[cur_index];
      for (int i = 0; i < components.length; i++)
      {
        if (i != cur_index)
        {
          add(components[i]);
        }
      }
    }
  }

  // ------------------------------------------------------
  // Instance methods

  @Override
  public String toString()
  {
    StringBuffer s = new StringBuffer("TimeSlicedThreshold: [");
    for (int i = 0; i < components.length - 1; i++)
    {
      s.append(components[i].toString() + ",");
    }
    s.append(components[components.length - 1].toString() + "]");
    return s.toString();
  }

  // -------------------------------------------------------
  // Interface: TimedHashtable.IUser
  //

  @Override
  @SuppressWarnings("cast")
  public void processElementTimeout(TimedHashtable.Element element)
  {
    synchronized (mutex)
    {
      // The timed-out element's key is the component itself, because add() stores each component
      // as both key and value.
      AThreshold temp = (AThreshold) element.key;
      // The outgoing component goes back into the buffer so that it fires again at its next from
      // time, which keeps the daily cycle going.
      add(current_threshold);
      current_threshold = temp;
    }
    // Recorded outside the mutex, after the swap, so the current threshold has already changed
    // when the event is raised.
    EventRecorder.recordEvent(new ThresholdStartEvent());
  }

  // -------------------------------------------------------
  // Getters
  //

  @Override
  int getTripThreshold()
  {
    synchronized (mutex)
    {
      return current_threshold.getTripThreshold();
    }
  }

  @Override
  int getClearThreshold()
  {
    synchronized (mutex)
    {
      return current_threshold.getClearThreshold();
    }
  }

  @Override
  int getCalculationInterval()
  {
    synchronized (mutex)
    {
      return current_threshold.getCalculationInterval();
    }
  }

  @Override
  int getCounterMeasure()
  {
    synchronized (mutex)
    {
      return current_threshold.getCounterMeasure();
    }
  }

  @Override
  Timestamp getFromTime()
  {
    synchronized (mutex)
    {
      return current_threshold.getFromTime();
    }
  }

  @Override
  Timestamp getToTime()
  {
    synchronized (mutex)
    {
      return current_threshold.getToTime();
    }
  }

  @Override
  boolean isDisabled()
  {
    synchronized (mutex)
    {
      return current_threshold.isDisabled();
    }
  }

  @Override
  boolean isEquivalentTo(AThreshold other)
  {
    synchronized (mutex)
    {
      return current_threshold.isEquivalentTo(other);
    }
  }

  @Override
  void setCalculationInterval(int value)
  {
    // The interval comes from whichever component is current, so setting it on the whole object is
    // refused.
    throw new XSoftwareFailure("Cannot set the calculation interval for a TimeSlicedThreshold.");
  }

  @Override
  void setCounterMeasure(int value)
  {
    throw new XSoftwareFailure("Cannot set the counter_measure for a TimeSlicedThreshold.");
  }

  /**
   * Find out the number of components which make up this object.
   */
  int getNumComponents()
  {
    return components.length;
  }

  // -------------------------------------------------------
  // Private methods
  //

  /**
   * Puts the given component into the timed buffer so that it times out at the next occurrence of its from
   * time.
   */
  private void add(AThreshold threshold)
  {
    synchronized (mutex)
    {
      long wait;
      try
      {
        // The wait counts only the hours, minutes and seconds of the from time; the reference date
        // of the Timestamp plays no part in it.
        wait =
            DateTime.getNumMillisUntilNextOccurance(threshold.getFromTime().getHours(), threshold.getFromTime()
                .getMinutes(), threshold.getFromTime().getSeconds());
        buffer.put(threshold, threshold, wait);
      }
      catch (XInputParameterError x)
      {
        // The times come from validated components, so a parameter error here is raised as a
        // software failure.
        throw new XSoftwareFailure(x);
      }
    }
  }

  /**
   * Check whether the last component spans midnight. If so split it into two. Throws an exception if more than
   * one component spans midnight, or if a component other than the last one does.
   */
  private AThreshold[] splitMidnightComponent(AThreshold[] initial_components) throws XSoftwareFailure
  {
    // Deal with an empty or null matrix
    //
    if ((initial_components == null) || (initial_components.length == 0))
    {
      // A null array is passed on unchanged, and validateInitialComponents then fails on it.
      return initial_components;
    }

    // Count the number of components that span midnight. If more than one throw an exception.
    //
    int span_midnight_count = 0;
    for (int i = 0; i < initial_components.length; i++)
    {
      AThreshold cur = initial_components[i];
      // A component spans midnight when its to time is before its from time, e.g. 22:00 to 02:00.
      if (cur.getToTime().before(cur.getFromTime()))
      {
        span_midnight_count++;
      }
    }
    if (span_midnight_count > 1)
    {
      throw new XSoftwareFailure("Invalid threshold configuration: this trend has more than "
          + "one threshold period configured across midnight.");
    }

    // Get the last component in the list.
    //
    AThreshold last = initial_components[initial_components.length - 1];

    // If it spans midnight split it in two.
    //
    if (last.getToTime().before(last.getFromTime()))
    {
      // Make an 'end of the day' component.
      //
      AThreshold end;
      {
        // The evening half runs from the original from time to 23:59:59, the same end-of-day bound
        // used by getThresholdSchedule.
        end =
            new BasicThreshold(last.getCalculationInterval(), last.getTripThreshold(), last.getClearThreshold(),
                last.getCounterMeasure(), last.getFromTime(), new Timestamp(-1, 11, 30, 23, 59, 59, 0));
      }

      // Make a 'start of the day' component.
      //
      AThreshold start;
      {
        start =
            new BasicThreshold(last.getCalculationInterval(), last.getTripThreshold(), last.getClearThreshold(),
                last.getCounterMeasure(), new Timestamp(-1, 11, 30, 0, 0, 0, 0), last.getToTime());
      }

      // A period ending exactly at midnight needs no 'start of the day' part.
      //
      if (!last.getToTime().after(start.getFromTime()))
      {
        AThreshold[] new_components = initial_components.clone();
        new_components[new_components.length - 1] = end;
        return new_components;
      }

      // Replace last component in initial component list with two _new_ object
      //
      AThreshold[] new_components = new AThreshold[initial_components.length + 1];
      // Copying from index 1 shifts every component up by one, so the start half sits first and
      // the end half overwrites the old last slot; the order then stays ascending by from time.
      System.arraycopy(initial_components, 0, new_components, 1, initial_components.length);
      new_components[0] = start;
      new_components[new_components.length - 1] = end;

      return new_components;
    }
    else if (span_midnight_count > 0)
    {
      // A midnight-spanning component that is not last would be out of order, so it is rejected.
      throw new XSoftwareFailure("Invalid threshold configuration: this trend has a threshold "
          + "configured which spans midnight but overlaps with " + last);
    }

    return initial_components;
  }

  /**
   * Check for overlaps in the given components
   */
  private void validateInitialComponents(AThreshold[] initial_components) throws XSoftwareFailure
  {
    // Check that the from times are before the to times
    //
    for (int i = 0; i < initial_components.length; i++)
    {

      Timestamp t0 = initial_components[i].getFromTime();
      Timestamp t1 = initial_components[i].getToTime();

      // Zero-length components, where the from time equals the to time, are also rejected.
      if (!t0.before(t1))
      {
        throw new XSoftwareFailure("Invalid threshold configuration: " + initial_components[i]
            + " has an earlier " + "to_time than from_time.");
      }
    }

    // Check there there are no overlaps between components.
    // Each one must start after the previous one starts and not before the previous one ends.
    //
    for (int i = 0; i < initial_components.length - 1; i++)
    {

      Timestamp t0 = initial_components[i].getFromTime();
      Timestamp t1 = initial_components[i].getToTime();
      Timestamp t2 = initial_components[i + 1].getFromTime();

      if (!t0.before(t2))
      {
        throw new XSoftwareFailure("Invalid threshold configuration: " + initial_components[i + 1]
            + " < " + initial_components[i]);
      }
      // A component may start exactly when the previous one ends, e.g. 08:00-12:00 followed by
      // 12:00-18:00.
      if (!t1.before(t2) && !t1.equals(t2))
      {
        throw new XSoftwareFailure("Invalid threshold configuration: " + initial_components[i]
            + " overlaps with " + initial_components[i + 1]);
      }
    }
  }

  /**
   * Converts a set of components which may be non-contigous from 0:00 to 24:00 to a set which are contigous and
   * cover the time-line. Gaps are filled with disabled components carrying the parameters of the preceding
   * component.
   */
  private AThreshold[] getThresholdSchedule(AThreshold[] initial_components)
  {
    // All times of day share one reference date, so they can be compared as plain millisecond
    // values.
    Timestamp start_time = new Timestamp(-1, 11, 30, 0, 0, 0, 0);
    if (initial_components.length == 0)
    {
      Timestamp end_time = new Timestamp(-1, 11, 30, 23, 59, 59, 0);
      // With no components, one disabled component covers the whole day and isDisabled() returns
      // true.
      return new AThreshold[]
      { new BasicThreshold(0, 0, 0, 0, start_time, end_time, true)};
    }
    Vector result = new Vector();
    long mark_time = start_time.getTime();
    // A gap before the first component takes its parameters from the last component, the one that
    // runs up to midnight.
    AThreshold previous_component = initial_components[initial_components.length - 1];
    for (int i = 0; i < initial_components.length; i++)
    {
      // create a "disabled" threshold to fill a gap
      //
      if (initial_components[i].getFromTime().getTime() > mark_time)
      {
        AThreshold temp =
            new BasicThreshold(previous_component.getCalculationInterval(), previous_component
                .getTripThreshold(), previous_component.getClearThreshold(), previous_component
                .getCounterMeasure(), new Timestamp(mark_time), initial_components[i].getFromTime(), true);
        result.addElement(temp);
      }
      result.addElement(initial_components[i]);
      mark_time = initial_components[i].getToTime().getTime();
      previous_component = initial_components[i];
    }

    // create a "disabled" threshold to fill a gap at the end of the day
    //
    if (mark_time < start_time.getTime() + _24_HOURS)
    {
      AThreshold temp =
          new BasicThreshold(previous_component.getCalculationInterval(), previous_component
              .getTripThreshold(), previous_component.getClearThreshold(), previous_component
              .getCounterMeasure(), new Timestamp(mark_time), new Timestamp(start_time.getTime() + _24_HOURS), true);
      result.addElement(temp);
    }
    AThreshold[] result_array = new AThreshold[result.size()];
    result.copyInto(result_array);
    return result_array;
  }

  /**
   * Search for a component which corresponds to time of day now.
   * 
   * @param components list of components covering whole time-line.
   * @return index of the selected component or -1 if not found.
   */
  private int getCurrentIndex(AThreshold[] components)
  {
    int index = -1;
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // The date of now is moved to the reference date so that only its time of day is compared with
    // the component times.
    now.setYear(-1);
    now.setMonth(11);
    now.setDate(30);
    Timestamp current = new Timestamp(-1, 11, 30, 0, 0, 0, 0);
    for (int i = 0; i < components.length; i++)
    {
      // This picks the latest from time strictly before now, using the ascending order built by
      // getThresholdSchedule.
      if (components[i].getFromTime().before(now)
          && (components[i].getFromTime().after(current) || components[i].getFromTime().equals(current)))
      {
        current = components[i].getFromTime();
        index = i;
      }
    }
    return index;
  }

  // ---------------------------------------------------------------
  // equals() and hashcode()
  //

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (!(obj instanceof TimeSlicedThreshold))
    {
      return false;
    }
    else
    {
      TimeSlicedThreshold other = (TimeSlicedThreshold) obj;
      // Equality also needs the same current component, so two objects with the same schedule
      // differ while different periods are active.
      if (!Arrays.equals(this.components, other.components))
      {
        return false;
      }
      else if (!this.current_threshold.equals(other.current_threshold))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }

  @Override
  public int hashCode()
  {
    int result = 0;
    for (int i = 0; i < components.length; i++)
    {
      // XOR of the same fields that equals() compares, so equal objects always give the same hash.
      result ^= components[i].hashCode();
    }
    result ^= current_threshold.hashCode();
    return result;
  }

}

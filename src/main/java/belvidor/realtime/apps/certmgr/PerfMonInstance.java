package belvidor.realtime.apps.certmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.perfmon.CounterType;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.ObjectID;
import belvidor.realtime.sdk.util.perfmon.PerfCounter;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Base class for the perf. mon instances.
 */
abstract class PerfMonInstance 
{
  /**
   * Creates a new perf. mon. instance class using the total instance.
   */
  protected PerfMonInstance( PerfObject perf_object )
  {
    // With dummy instances instance stays null, so every counter request returns NULL_COUNTER.
    if( PerfMonManager.useDummyInstances() )
      return;
    
    try 
    {
      // Any Throwable, including Errors, is logged and swallowed; instance then stays null and
      // counters fall back to NULL_COUNTER.
      instance = perf_object.getTotalInstance();
    } 
    catch( Throwable e )
    {
      // catch this throwable so perf mon does not bring down the caller, but log it all the same
      EventRecorder.recordEvent( e ); 
    }
  }

  /**
   * Creates a new perf. mon. instance class.
   */
  protected PerfMonInstance( PerfObject perf_object, String name )
  {
    if( PerfMonManager.useDummyInstances() )
      return;
    
    try 
    {
      instance = perf_object.createInstance( name );
    } 
    catch( Throwable e )
    {
      // catch this throwable so perf mon does not bring down the caller, but log it all the same
      EventRecorder.recordEvent( e ); 
    }
  }

  protected void open()
  {
    // Subclasses call this last in their constructors; until then isClosed is true and all update
    // methods return early.
    closed = false;
  }

  protected synchronized boolean isClosed()
  {
    return closed;
  }

  /**
   * Idempotent. An instance that was never opened is already flagged closed, so this returns
   * without touching its PerfInstance.
   */
  public synchronized void close()
  {
    // if already closed, flow straight through
    if( closed )
      return;

    // close and release the instance reference
    if( instance != null )
    {
      instance.close();
      instance = null;
    }

    // flag closed
    closed = true;
  }

  protected synchronized ICounterNumeric getNumericCounter( ObjectID id )
  {
    // if instance is null, i.e. due to perf. mon being disabled for example, then return null counter
    if( instance == null )
      return NULL_COUNTER;

    // else return counter registered with instance 
    return ( ICounterNumeric )instance.getCounter( id );
  }

  protected synchronized ICounterFractional getFractionalCounter( ObjectID id )
  {
    // if instance is null, i.e. due to perf. mon being disabled for example, then return null counter
    if( instance == null )
      return NULL_COUNTER;

    // else return counter registered with instance 
    return ( ICounterFractional )instance.getCounter( id );
  }

  public abstract void initializeCounterValues();

  /**
   * One stateless counter shared by every instance; it serves as both numeric and fractional.
   */
  private static final NullCounter NULL_COUNTER = new NullCounter();

  /**
   * Null when dummy instances are in use or creation failed.
   */
  private PerfInstance instance;

  // <code>true</code> if the instance has been closed, else <code>false</code>.
  private boolean closed = true;

  /**
   * A dummy counter to report into when there are no reporting points (e.g. due to perf. 
   * mon. being disabled).
   */
  private static class NullCounter extends PerfCounter implements ICounterFractional, ICounterNumeric
  {
    public NullCounter()
    {
      
    }
    
    public void increment( long delta )
    {
      
    }

    public void decrement( long delta )
    {

    }

    public void setValue( long delta )
    {

    }

    public void increment( long delta, long base )
    {

    }

    public void decrement( long delta, long base )
    {

    }

    public void setValue( long delta, long base )
    {

    }

    public long getValue()
    {
      // All reads return 0 and all writes are discarded, so callers never need a null check.
      return 0;
    }

    public long getNumeratorValue()
    {
      return 0;
    }

    public long getDenominatorValue()
    {
      return 0;
    }

    public void refresh()
    {

    }

    public CounterType getCounterType()
    {
      return CounterType.PERF_COUNTER_RAWCOUNT;
    }
    
    public CounterType getDenominatorCounterType()
    {
      return CounterType.PERF_COUNTER_RAWCOUNT;
    }
  };
}

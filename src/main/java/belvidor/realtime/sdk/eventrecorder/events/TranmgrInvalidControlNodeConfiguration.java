/*
 * Defines a Transaction Manager event record whose superclass call supplies three categories:
 * Error, ConfigurationError and LegacyEventLogEvent. It also supplies a layout made of one
 * ControlNodeContext class followed by three Integer positions. All eight constructors finish in
 * the three-argument form, with null standing in for any argument left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;

/**
 * This error is reported when the configuration of a control node is invalid.
 *
 */
public class TranmgrInvalidControlNodeConfiguration extends AEventRecord
{
  /**
   * The layout is a ControlNodeContext class followed by the Integers 0, 1 and 2. No other context
   * class is listed.
   */
  private final static Object[] PARAM_SOURCES = { 
      ControlNodeContext   .class, 
                             0,
                             1,
                             2 };

  /**
   * This is a compile-time constant, and any change needs dependent classes recompiled.
   */
  public final static int EVENT_ID         = -1073736751;
  /**
   * This is computed by a method call during class initialization, so it is not inlined the way
   * EVENT_ID is.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Null is passed to the superclass for both CLOSES arrays.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidControlNodeConfiguration()
  {
    // A bare null passed to a one-argument constructor will not compile without a cast, because
    // byte[] and Object[] are both applicable and unrelated.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidControlNodeConfiguration(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidControlNodeConfiguration(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidControlNodeConfiguration(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidControlNodeConfiguration(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidControlNodeConfiguration(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidControlNodeConfiguration(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidControlNodeConfiguration(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // Error is written fully qualified because its simple name would otherwise refer to
    // java.lang.Error, which Java imports implicitly.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        ConfigurationError.getInstance(),
        LegacyEventLogEvent  .getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}

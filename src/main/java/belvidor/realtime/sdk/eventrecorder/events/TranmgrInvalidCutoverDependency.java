/*
 * Defines a Transaction Manager event record whose parameter layout interleaves two context
 * classes with Integer positions. Each constructor forwards to the three-argument form with null
 * for anything omitted. That form passes the constants and the Warning, ConfigurationError and
 * LegacyEventLogEvent categories to AEventRecord. Nothing is stored per instance beyond what the
 * superclass keeps.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.DependentNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrusteeNodeContext;

/**
 * Instances add no fields of their own. Everything specific to this event lives in the static
 * constants below.
 */
public class TranmgrInvalidCutoverDependency extends AEventRecord
{
  /**
   * The entries alternate: TrusteeNodeContext, 0, DependentNodeContext, 1. Each Integer follows a
   * context class, and the Integers still count up from 0 without gaps.
   */
  private final static Object[] PARAM_SOURCES = { 
      TrusteeNodeContext   .class, 
                             0, 
      DependentNodeContext .class, 
                             1 };

  /**
   * This is a compile-time constant, so readers in other classes hold an inlined copy.
   */
  public final static int EVENT_ID         = -2147478576;
  /**
   * This is set during class initialization from EVENT_ID through a method call.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * This stays null, as does CLOSES_SUPPORT_IDS.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidCutoverDependency()
  {
    // Every overload ends here, so the no-argument form sends null contexts, parameters and
    // cookie.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidCutoverDependency(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidCutoverDependency(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidCutoverDependency(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidCutoverDependency(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidCutoverDependency(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidCutoverDependency(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidCutoverDependency(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // A new array of three categories is made on each construction, in the order Warning,
    // ConfigurationError, LegacyEventLogEvent.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        Warning          .getInstance(),
        ConfigurationError.getInstance(),
        LegacyEventLogEvent  .getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}

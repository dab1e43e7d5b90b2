/*
 * Defines one event record type for AEventRecord, which receives everything specific to this event
 * through a single super call. Each constructor passes its arguments on to the three-argument
 * constructor, filling each omitted argument with null. That constructor adds the fixed static
 * constants and the Warning and ConfigurationError categories. The class keeps no instance state
 * of its own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * This warning event is reported when an inconsistent DCC currency code is encountered.
 *
 */
public class TranmgrInconsistentDCCCurrencyCode extends AEventRecord
{
  /**
   * Passed to the superclass as the parameter-source layout. The entries are context Class objects
   * and autoboxed Integers, in this order: NodeContext, 0, 1, TranInfoContext. Reordering or
   * inserting entries changes what the superclass receives.
   */
  private final static Object[] PARAM_SOURCES = { 
      NodeContext          .class, 
                             0,
                             1,
      TranInfoContext      .class };

  /**
   * This is a compile-time constant, so classes that read it get the value inlined and must be
   * recompiled if it changes.
   */
  public final static int EVENT_ID         = -2147478422;
  /**
   * This is not a compile-time constant because it comes from a method call, so it is computed
   * once when the class initializes.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Both CLOSES arrays stay null and reach the superclass as null.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInconsistentDCCCurrencyCode()
  {
    // A caller passing a bare null to a one-argument constructor gets an ambiguity error, because
    // byte[] and Object[] are unrelated types and neither overload is more specific.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInconsistentDCCCurrencyCode(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInconsistentDCCCurrencyCode(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInconsistentDCCCurrencyCode(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInconsistentDCCCurrencyCode(AContext[] contextV)
  {
    // Java picks this overload over the Object[] one for an AContext[] argument, because
    // AContext[] is the more specific subtype of Object[].
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInconsistentDCCCurrencyCode(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInconsistentDCCCurrencyCode(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInconsistentDCCCurrencyCode(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // A new category array is built on every construction, holding Warning and then
    // ConfigurationError.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ Warning.getInstance(),
                         ConfigurationError.getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}

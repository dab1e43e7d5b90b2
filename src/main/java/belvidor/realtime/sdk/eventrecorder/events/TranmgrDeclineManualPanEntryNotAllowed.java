/*
 * Defines an event record type under the "Transaction Manager" support interface, tagged Warning,
 * Declined and LegacyEventLogEvent. Each constructor funnels through the three-argument one. That
 * constructor hands AEventRecord the event id, the support id derived from it, a fresh category
 * array, the caller's contexts, parameters and associated data, and the static PARAM_SOURCES list.
 * Any argument a shorter constructor omits reaches the base class as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineManualPanEntryNotAllowed extends AEventRecord
{
  /**
   * Class literals are held as Object so they can share the PARAM_SOURCES array with boxed integer
   * entries; they reach the base class only through that array.
   */
  private static final Object ANODE = NodeContext.class;
  private static final Object AACQ = AcquirerContext.class;
  private static final Object ACRDA = CardAcceptorContext.class;
  private static final Object ATERM = TerminalContext.class;

  private static final Object CARD = CardContext.class;
  /**
   * Autoboxed to Integer 0, making it the one numeric entry in PARAM_SOURCES, after the five
   * context classes.
   */
  private static final Object VALUE_0 = 0;

  // Context classes and indices into the detail array that supply the event parameters
  private static final Object [] PARAM_SOURCES =
  {
    ANODE,
    AACQ,
    ACRDA,
    ATERM,
    CARD,
    VALUE_0
  };

  /**
   * Public, so other code can refer to this event by id; every instance passes this same value to
   * the base constructor.
   */
  public static final int EVENT_ID = 0x8000139f;

  /**
   * Computed once at class load from EVENT_ID, so editing EVENT_ID also changes this value.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  /**
   * Both closing arrays are null, so the base constructor receives no closing ids for this event.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclineManualPanEntryNotAllowed
  ()
  {
    // All three arguments are null; the casts give each null the parameter type of the
    // three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }
  
  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // The category array is created anew on each construction, while PARAM_SOURCES is one static
    // array passed to every instance.
    super
    (
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        Warning.getInstance (), 
        Declined.getInstance (), 
        LegacyEventLogEvent.getInstance ()
      },
      a_contexts, 
      a_params, 
      PARAM_SOURCES, 
      CLOSES,
      CLOSES_SUPPORT_IDS, 
      a_assoc_data
    );
  }
  
  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    Object [] a_params
  )
  {
    // A caller passing a bare null to a single-argument constructor must cast it, because the
    // AContext[], Object[] and byte[] overloads all accept null and the call would be ambiguous.
    this ((AContext[])null, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // Contexts are left null here; only the parameters and associated data come from the caller.
    this ((AContext[])null, a_params, a_assoc_data);
  }
  
  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclineManualPanEntryNotAllowed
  (
    byte [] a_assoc_data
  )
  {
    // Only associated data is supplied; contexts and parameters go to the base class as null.
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
}

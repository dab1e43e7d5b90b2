/*
 * Defines a "Transaction Manager" event record tagged Informational, Declined and
 * LegacyEventLogEvent. Its parameter sources are the node, acquirer, card acceptor, terminal and
 * card context classes, then index 0. Each overload delegates to the three-argument constructor,
 * the single caller of AEventRecord, with null standing in for omitted contexts, parameters or
 * associated data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclinePinInvalid extends AEventRecord
{
  /**
   * Typed as Object so the class literals and the boxed index fit one array.
   */
  private static final Object ANODE = NodeContext.class;
  private static final Object AACQ = AcquirerContext.class;
  private static final Object ACRDA = CardAcceptorContext.class;
  private static final Object ATERM = TerminalContext.class;

  private static final Object CARD = CardContext.class;
  /**
   * Autoboxed Integer 0, placed last in PARAM_SOURCES.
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
   * Public id that every instance passes unchanged to the base constructor.
   */
  public static final int EVENT_ID = 0x400013aa;

  /**
   * Evaluated once from EVENT_ID when the class loads.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  /**
   * Both closing arrays are null, so no closing ids are given to the base class.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclinePinInvalid
  ()
  {
    // The casts give each null the parameter type of the three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }
  
  public
  TranmgrDeclinePinInvalid
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // The category array starts with Informational and is rebuilt on every construction.
    super
    (
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        Informational.getInstance (), 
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
  TranmgrDeclinePinInvalid
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclinePinInvalid
  (
    Object [] a_params
  )
  {
    // Callers passing null here must cast it to avoid ambiguity among the three single-argument
    // overloads.
    this ((AContext[])null, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclinePinInvalid
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, a_params, a_assoc_data);
  }
  
  public
  TranmgrDeclinePinInvalid
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclinePinInvalid
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    // Parameters are null while contexts and associated data are forwarded.
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclinePinInvalid
  (
    byte [] a_assoc_data
  )
  {
    // Only associated data is supplied; contexts and parameters reach the base class as null.
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
}

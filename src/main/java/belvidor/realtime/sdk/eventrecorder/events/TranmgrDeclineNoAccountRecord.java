/*
 * Defines a "Transaction Manager" event record tagged Warning, Declined and LegacyEventLogEvent.
 * Its parameter sources are the node, acquirer, card acceptor and terminal context classes, then
 * index 0, the card context class and index 1. All the overloads delegate to the three-argument
 * constructor, the only one that calls AEventRecord. Missing contexts, parameters or associated
 * data are passed on as null.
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

public class TranmgrDeclineNoAccountRecord extends AEventRecord
{
  /**
   * Stored as Object so that class literals and boxed integers can share one array type.
   */
  private static final Object ANODE = NodeContext.class;
  private static final Object AACQ = AcquirerContext.class;
  private static final Object ACRDA = CardAcceptorContext.class;
  private static final Object ATERM = TerminalContext.class;

  /**
   * Index 0 sits between the terminal and card context classes, so the numeric entries in
   * PARAM_SOURCES are interleaved with the context classes rather than grouped at the end.
   */
  private static final Object ROLE = 0;
  private static final Object CARD = CardContext.class;
  /**
   * Index 1, the last entry; together with ROLE it is one of two numeric entries, so PARAM_SOURCES
   * holds seven items in all.
   */
  private static final Object ACCOUNT_TYPE = 1;

  // Context classes and indices into the detail array that supply the event parameters
  private static final Object [] PARAM_SOURCES =
  {
    ANODE,
    AACQ,
    ACRDA,
    ATERM,
    ROLE,
    CARD,
    ACCOUNT_TYPE
  };

  /**
   * Shared by every instance and exposed publicly for matching this event type.
   */
  public static final int EVENT_ID = 0x800013a3;

  /**
   * Derived from EVENT_ID during class initialisation, so the two values always change together.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  
  /**
   * Null closing arrays mean no closing ids are handed to the base class.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclineNoAccountRecord
  ()
  {
    // The casts type each null to match the three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountRecord
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // Only this constructor reaches super; a new ACategory array is built for every record, while
    // PARAM_SOURCES stays one shared static array.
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
  TranmgrDeclineNoAccountRecord
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountRecord
  (
    Object [] a_params
  )
  {
    // A bare null argument here must be cast by the caller, because three single-argument
    // overloads accept null.
    this ((AContext[])null, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountRecord
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, a_params, a_assoc_data);
  }
  
  public
  TranmgrDeclineNoAccountRecord
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineNoAccountRecord
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    // Parameters are left null while contexts and associated data come from the caller.
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclineNoAccountRecord
  (
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
}

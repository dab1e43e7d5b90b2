/*
 * Defines a "Transaction Manager" event record tagged Warning, Declined and LegacyEventLogEvent.
 * Its parameter sources are limited to the node, acquirer, card acceptor and terminal context
 * classes, with no integer entries. Each constructor delegates to the three-argument one, which
 * alone calls AEventRecord, passing null for whatever the caller left out.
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
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineNoAccountType extends AEventRecord
{
  /**
   * Class literals typed as Object to fit the Object[] parameter-source list.
   */
  private static final Object ANODE = NodeContext.class;
  private static final Object AACQ = AcquirerContext.class;
  private static final Object ACRDA = CardAcceptorContext.class;
  private static final Object ATERM = TerminalContext.class;

  // Context classes that supply the event parameters
  private static final Object [] PARAM_SOURCES =
  {
    ANODE,
    AACQ,
    ACRDA,
    ATERM,
  };

  /**
   * Exposed publicly; the same id goes to the base constructor for every instance.
   */
  public static final int EVENT_ID = 0x80001398;

  /**
   * Computed once from EVENT_ID when the class loads.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  /**
   * With both closing arrays null, the base constructor is given no closing ids.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclineNoAccountType
  ()
  {
    // Typed nulls select the single three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountType
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // A fresh category array is allocated per instance; PARAM_SOURCES is the one static array
    // passed to every instance.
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
  TranmgrDeclineNoAccountType
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountType
  (
    Object [] a_params
  )
  {
    // Callers passing null here need a cast, since the AContext[], Object[] and byte[] overloads
    // would otherwise be ambiguous.
    this ((AContext[])null, a_params, (byte[])null);
  }
  
  public
  TranmgrDeclineNoAccountType
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, a_params, a_assoc_data);
  }
  
  public
  TranmgrDeclineNoAccountType
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineNoAccountType
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    // Parameters stay null; contexts and associated data pass through unchanged.
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclineNoAccountType
  (
    byte [] a_assoc_data
  )
  {
    // Only associated data is forwarded; contexts and parameters become null.
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
  
}

/*
 * Defines a "Transaction Manager" event record tagged Error, LegacyEventLogEvent and Declined. Its
 * parameter sources are the node, acquirer, card acceptor and terminal context classes, then the
 * indices 0, 1 and 2. Every overload delegates to the three-argument constructor, the only caller
 * of AEventRecord, substituting null for whatever it does not take.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineOriginalTranMsgTypeInvalid extends AEventRecord
{
  /**
   * Class literals typed as Object to share the mixed PARAM_SOURCES array.
   */
  private static final Object ANODE = NodeContext.class;
  private static final Object AACQ = AcquirerContext.class;
  private static final Object ACRDA = CardAcceptorContext.class;
  private static final Object ATERM = TerminalContext.class;

  /**
   * Indices 0, 1 and 2 follow the four context classes in ascending order, making seven entries in
   * PARAM_SOURCES.
   */
  private static final Object ORIG_MSG_TYPE = 0;
  private static final Object ORIG_TER = 1;
  private static final Object TRAN_NR = 2;

  // Context classes and indices into the detail array that supply the event parameters
  private static final Object [] PARAM_SOURCES =
  {
    ANODE,
    AACQ,
    ACRDA,
    ATERM,
    ORIG_MSG_TYPE,
    ORIG_TER,
    TRAN_NR
  };

  /**
   * Public id shared by all instances of this record.
   */
  public static final int EVENT_ID = 0xc00013c1;

  /**
   * Derived from EVENT_ID once, at class load.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  /**
   * Both closing arrays are null, so the base constructor gets no closing ids.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  ()
  {
    // The casts type each null for the three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // The Error category is qualified by its full package name; the category array is allocated
    // anew per instance.
    super
    (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
        LegacyEventLogEvent.getInstance (),
        Declined.getInstance ()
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
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    Object [] a_params
  )
  {
    // Callers must cast a bare null here, because three single-argument overloads accept null.
    this ((AContext[])null, a_params, (byte[])null);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, a_params, a_assoc_data);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    // Contexts and associated data pass through while parameters are null.
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclineOriginalTranMsgTypeInvalid
  (
    byte [] a_assoc_data
  )
  {
    // Contexts and parameters become null; associated data is forwarded.
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
}

/*
 * Defines a Transaction Manager event record with the same parameter layout and the same three
 * categories as the invalid-duplicate-request event. Only EVENT_ID, and the SUPPORT_ID derived
 * from it, differ. Each constructor forwards to the three-argument form, with null for every
 * omitted argument, and only that form calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

/**
 * This event is reported if the transaction manager receives an invalid duplicate response.
 *
 */
public class TranmgrInvalidDuplicateResponse extends AEventRecord
{
  /**
   * There are eight entries. NodeContext comes with positions 0 to 2 and PanContext with positions
   * 3 to 5. The Integers run continuously across both classes.
   */
  private final static Object[] PARAM_SOURCES = { 
      NodeContext          .class, 
                             0, 
                             1, 
                             2, 
      PanContext           .class, 
                             3, 
                             4, 
                             5 };

  /**
   * This int literal is a compile-time constant and is inlined by readers in other classes.
   */
  public final static int EVENT_ID         = -2147478467;
  /**
   * This is computed once during class initialization from EVENT_ID, and EVENT_ID is already a
   * constant at that point.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Both CLOSES arrays are passed to the superclass as null.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";



  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidDuplicateResponse()
  {
    // With no arguments, null is sent for contexts, parameters and cookie alike.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDuplicateResponse(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidDuplicateResponse(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidDuplicateResponse(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidDuplicateResponse(AContext[] contextV)
  {
    // An AContext[] argument resolves to this overload rather than the Object[] one, because
    // AContext[] is the more specific type.
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDuplicateResponse(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidDuplicateResponse(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidDuplicateResponse(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // The categories are Warning, OperationalIssue and LegacyEventLogEvent, in that order, in a
    // new array each time.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        Warning          .getInstance(),
        OperationalIssue     .getInstance(),
        LegacyEventLogEvent  .getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}

/*
 * Defines a Transaction Manager event record with the same parameter layout and the same three
 * categories as the accepted-DCC-offer event. It differs from that event only in EVENT_ID.
 * Constructors taking fewer arguments substitute null and forward to the three-argument form,
 * which alone calls the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;

/**
 * This event is reported when a DCC card rate request transaction is invalid.
 * 
 */
public class TranmgrInvalidDCCCardRateRequestTran extends AEventRecord
{
  /**
   * The layout has four entries: NodeContext, TranInfoContext, the Integer 0 and ExceptionContext.
   * The final comma is a legal trailing comma and adds no entry.
   */
  private final static Object[] PARAM_SOURCES = { 
      NodeContext          .class, 
      TranInfoContext      .class, 
                             0, 
      ExceptionContext     .class,};

  /**
   * This is a constant int literal, inlined into classes that read it.
   */
  public final static int EVENT_ID = -2147478424;
  /**
   * This is computed at class initialization by passing EVENT_ID to getLowWord.
   */
  public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Null is passed for both CLOSES arrays.
   */
  private final static int[] CLOSES = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidDCCCardRateRequestTran()
  {
    // A bare null passed to a one-argument constructor is ambiguous at compile time between the
    // byte[] and Object[] overloads, so callers must cast.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDCCCardRateRequestTran(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidDCCCardRateRequestTran(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidDCCCardRateRequestTran(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidDCCCardRateRequestTran(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDCCCardRateRequestTran(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidDCCCardRateRequestTran(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidDCCCardRateRequestTran(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // The categories are passed in the order Warning, Declined, OperationalIssue, in a new array
    // per instance.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
        Declined.getInstance(), OperationalIssue.getInstance() }, contextV, paramV,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie);
  }
}

/*
 * Describes one Transaction Manager event to AEventRecord. Each constructor ends at the
 * three-argument form, which passes the static constants on together with the caller's contexts,
 * parameters and cookie. The categories passed are Warning, Declined and OperationalIssue.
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
 * This event is reported when a transaction with an accepted DCC offer is invalid.
 * 
 */
public class TranmgrInvalidAcceptedDCCOfferTran extends AEventRecord
{
  /**
   * The trailing comma is legal Java and adds no element, so the array holds four entries:
   * NodeContext, TranInfoContext, 0 and ExceptionContext. Only one Integer entry appears here,
   * between the context classes.
   */
  private final static Object[] PARAM_SOURCES = { 
      NodeContext          .class, 
      TranInfoContext      .class, 
                             0,
      ExceptionContext     .class,};
  /**
   * The value is inlined into any class that reads it, because it is a constant int with a literal
   * value.
   */
  public final static int EVENT_ID = -2147478425;
  /**
   * This is derived from EVENT_ID when the class initializes. EVENT_ID is declared above it and is
   * a constant, so it is already set by then.
   */
  public final static int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  /**
   * This stays null, and so does CLOSES_SUPPORT_IDS; both go to the superclass unchanged.
   */
  private final static int[] CLOSES = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidAcceptedDCCOfferTran()
  {
    // Any argument not supplied is replaced by null, so the no-argument form passes null for
    // contexts, parameters and cookie.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(AContext[] contextV, Object[] paramV)
  {
    // An AContext[] always binds to contextV here, even though it would also fit Object[].
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidAcceptedDCCOfferTran(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // The category order passed is Warning, Declined, OperationalIssue, and a fresh array is
    // created each time.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
        Declined.getInstance(), OperationalIssue.getInstance() }, contextV, paramV,
        PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie);
  }
}

package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrPreAuthAmountUnknown;

/**
 * The transaction manager was unable to determine the total transaction amount for authorisation reversal,
 * pre-authorisation, pre-authorisation completion, expired/canceled pre-authorisation, or timeout processing.
 */
public class XTmOverageAmountCalculationError extends XTmAuthorizationImpactUnknown
{
   /** To indicate that the transaction number is not available. */
   static final int UNKNOWN_TRAN_NR = -1;
   
   /**
    * Stands in for a null msgReason so the event always has a non-null parameter.
    */
   private static final String UNKNOWN_STRING = "<unknown>";

   /**
    * Create a new <code>XTmOverageAmountCalculationError</code> instance
    * @param tranNr the transaction number for context
    */
   protected XTmOverageAmountCalculationError (long tranNr)
   {
       this (tranNr, null);
   }
   
   /**
    * Create a new <code>XTmOverageAmountCalculationError</code> instance
    * @param tranNr the transaction number for context
    * @param msgReason an optional message reason for the failure 
    */
   protected XTmOverageAmountCalculationError (long tranNr, String msgReason)
   {
       // A null reason is reported as "<unknown>".
       String msgReasonParam = (msgReason == null ? UNKNOWN_STRING : msgReason);
       AEventRecord event_record = new TranmgrPreAuthAmountUnknown (
             new String []{msgReasonParam});

       // The transaction context is added only when a real number was given. UNKNOWN_TRAN_NR (-1)
       // leaves it out.
       if (tranNr != UNKNOWN_TRAN_NR)
       {
          event_record.addContext (new TransactionContext (tranNr));
       }
       
       super.setEventRecord (event_record);
   }
}

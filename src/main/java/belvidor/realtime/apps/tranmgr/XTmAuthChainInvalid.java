/*
 * Records an invalid authorisation chain as an XTmAuthorizationImpactUnknown whose event record
 * carries only what is known; both short constructors feed the three-argument one, passing -1 or
 * null for missing values.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIncAuthChainTranElemNotFound;

/**
 * Thrown when an invalid transaction request chain is encountered by Tran Mgr.
 */
public class XTmAuthChainInvalid extends XTmAuthorizationImpactUnknown
{

   //==========
   // CONSTANTS
   //==========

   static final int    UNKNOWN_TRAN_NR                  = -1;


   /**
    * This is used to indicate that a value is unknown.
    */
   private static final String UNKNOWN_STRING = "<unknown>";

   //==========
   // FUNCTIONS
   //==========

   /**
    * Constructor
    */
   protected XTmAuthChainInvalid(long tranNr)
   {
      this(tranNr, null, null);
   }

   protected XTmAuthChainInvalid(String source_node, String source_node_switch_key)
   {
      this(UNKNOWN_TRAN_NR, source_node, source_node_switch_key);
   }


   protected XTmAuthChainInvalid(long tranNr, String source_node, String source_node_switch_key)
   {
      // The switch key is always the sole detail, replaced by "<unknown>" when null; e.g.
      // XTmAuthChainInvalid(42L) gives detail "<unknown>", a TransactionContext for 42 and no
      // source node context.
      String switch_key_param = (source_node_switch_key == null) ? UNKNOWN_STRING : 
                                                            source_node_switch_key;
      
      AEventRecord event_record = new TranmgrIncAuthChainTranElemNotFound(new String[] 
                                    { switch_key_param });
      
      // A real tran number of -1 is indistinguishable from the sentinel, so no context is added
      // for it.
      if (tranNr != UNKNOWN_TRAN_NR)
      {
         event_record.addContext(new TransactionContext(tranNr));
      }
     
      if (source_node != null)
      {
         event_record.addContext(new SourceNodeContext(source_node));
      }
      
      super.setEventRecord(event_record);
   }

}

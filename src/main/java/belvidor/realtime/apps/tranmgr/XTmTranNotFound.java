/*
 * Builds the event record for the exception raised when a transaction record cannot be found.
 * Every constructor ends in the four-argument one. That constructor picks one detail string in
 * order of precedence: the source node's switch key if given, otherwise the transaction reference,
 * otherwise a placeholder. It adds a transaction context only for a real transaction number and a
 * source node context only for a non-null node name, then attaches the record with setEventRecord.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranNotFound;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.XBelvidor;

/** Exception used when the transaction record is not found.
  */
public class XTmTranNotFound extends XBelvidor
{
  /**
   * Sentinel compared against at the end of the main constructor; when tran_nr equals it, no
   * TransactionContext is added.
   */
  static final int UNKNOWN_TRAN_NR = -1;

  protected XTmTranNotFound ()
  {
    this (UNKNOWN_TRAN_NR, null, null);
  }

  protected XTmTranNotFound (long tran_nr)
  {
    this (tran_nr, null, null);
  }

  protected XTmTranNotFound (String source_node, TransactionReference transaction_reference)
  {
    // Passes a null switch key so the reference branch can be reached, because a non-null switch
    // key takes precedence over any reference.
    this (UNKNOWN_TRAN_NR, source_node, null, transaction_reference);
  }

  protected XTmTranNotFound (String source_node, String source_node_switch_key)
  {
    this (UNKNOWN_TRAN_NR, source_node, source_node_switch_key);
  }

  protected XTmTranNotFound (long tran_nr, String source_node, String source_node_switch_key)
  {
    this (tran_nr, source_node, source_node_switch_key, UNKNOWN_TRAN_REF);
  }

  protected XTmTranNotFound (long tran_nr, String source_node, String source_node_switch_key, TransactionReference transaction_reference)
  {
    AEventRecord event_record = null;

    // do we have a switch key of the source node?...

    if (source_node_switch_key != null)
    {
      String source_node_param_detail = 
        "source node key: " +
        "'" +
        source_node_switch_key +
        "'";

      String src_node_lookup_key_param =
        source_node_param_detail;

      // we have a switch key...

      event_record = new TranmgrTranNotFound 
        (
        new String[] 
        {
          src_node_lookup_key_param
        }
        );
    }
    // do we have a transaction reference?...

    else if (transaction_reference != null)
    {
      String tran_ref_string = UNKNOWN_STRING;

      // With zero original references the detail reads transaction reference: '<unknown>' instead
      // of showing an empty value.
      if (transaction_reference.getOriginalReferenceCount() > 0)
      {
        tran_ref_string = transaction_reference.getOriginalReferences();
      }

      String tran_ref_param_detail = 
        "transaction reference: " +
        "'" +
        tran_ref_string +
        "'";

      String tran_ref_lookup_key_param =
        tran_ref_param_detail;

      // we have a transaction reference...

      event_record = new TranmgrTranNotFound 
        (
        new String[] 
        {
          tran_ref_lookup_key_param
        }
        );
    }
    else
    {
      String no_lookup_key_param_detail = 
        "matching key: " +
        "'" +
        UNKNOWN_STRING +
        "'";
    
      // we have neither...

      event_record = new TranmgrTranNotFound 
        (
        new String[] 
        {
          no_lookup_key_param_detail
        }
        );
    }

    // Contexts are added after the detail is chosen, so they apply whichever branch ran.
    if (tran_nr != UNKNOWN_TRAN_NR)
    {
      event_record.addContext(new TransactionContext(tran_nr));
    }

    if (source_node != null)
    {
      event_record.addContext(new SourceNodeContext(source_node));
    }

    super.setEventRecord (event_record);
  }

  /**
   * Null means no reference, so the three-argument constructor always ends in the switch-key
   * branch or the placeholder branch.
   */
  static final TransactionReference UNKNOWN_TRAN_REF = null;

  private static final String UNKNOWN_STRING = "<unknown>";
}

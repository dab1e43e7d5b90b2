/*
 * Handles online financial transactions by asking the transaction itself whether source or sink
 * completions are needed. It extends final-amount setting with signed impact amounts: credits and
 * types 51 and 53 add the final amount, debits and type 50 subtract it, and type 04 and all other
 * types have zero impact. A sink completion sets state 3 and queues the transaction, and the final
 * state depends on draft capture.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;

/**
 * Online transaction event handler.
 */
class EventHandlerOnlineTran extends EventHandlerOnline
{
    protected boolean isSourceNodeCompletionRequired(Tran t) throws Exception
    {
        return t.isSourceNodeCompletionRequiredForTranReq();
    }
    
    protected boolean isSinkNodeCompletionRequired(Tran t) throws Exception
    {
        return t.isSinkNodeCompletionRequiredForTranReq();
    }
    
    protected void handleSourceNodeCompletionRequired(Tran t) throws Exception
    {
        // Sets only state 2; the base class then saves the transaction.
        t.db.state = 2;
    }

    protected void updateFinalAmounts(Tran t) throws Exception
    {
        super.updateFinalAmounts(t);

        // Evaluated before the base class picks a follow-up, so both flags already indicated and
        // the required checks are consulted.
        boolean is_sink_node_advice_or_reversal_required = 
            t.isSinkNodeAdviceIndicated() ||
            t.isSinkNodeReversalIndicated() ||
            isSinkNodeReversalRequired(t) || 
            isSinkNodeAdviceRequired(t);
        
        boolean is_conceptual_sink_node_adv = t.isConceptualSinkNodeAdvRequired();

        if ( Iso8583.TranType.isCredit(t.db.tran_type)
             || "51".equals(t.db.tran_type)
             || "53".equals(t.db.tran_type))
        {
            t.db.source_node_amount_impact  = t.db.source_node_amount_final;

            // A non-conceptual sink advice or reversal zeroes only the sink impact. For example,
            // final 30.00 with a reversal required gives source impact 30.00 and sink impact 0.0.
            if ( is_sink_node_advice_or_reversal_required && 
                !is_conceptual_sink_node_adv)
            {
                t.db.sink_node_amount_impact = 0.0;
            }
            else
            {
                t.db.sink_node_amount_impact = t.db.sink_node_amount_final;             
            }

            t.db.amount_tran_impact = t.db.amount_tran_final;   
        }
        else if ( Iso8583.TranType.isDebit(t.db.tran_type)
                || "50".equals(t.db.tran_type))
        {
            // Type 04 is tested inside the debit branch and gets zero impact on every amount.
            if (t.db.tran_type.equals("04"))
            {
                t.db.source_node_amount_impact  = 0.0;
                t.db.sink_node_amount_impact    = 0.0;
                t.db.amount_tran_impact         = 0.0;
            }
            else
            {
                // Debit impacts are stored negative, so a final 25.00 gives -25.00.
                t.db.source_node_amount_impact  = -t.db.source_node_amount_final;
                
                if ( is_sink_node_advice_or_reversal_required && 
                    !is_conceptual_sink_node_adv)
                {
                    t.db.sink_node_amount_impact = 0.0;
                }
                else
                {
                    t.db.sink_node_amount_impact = -t.db.sink_node_amount_final;                
                }    
                
                t.db.amount_tran_impact = -t.db.amount_tran_final;
                
            }
        }
        else  // No impact on the bank account
        {
            t.db.source_node_amount_impact = 0.0;
            t.db.sink_node_amount_impact   = 0.0;
            t.db.amount_tran_impact        = 0.0;
        }
    }
    
    protected void appendSinkNodeCompletion(Tran t) throws Exception
    {
        // Both codes are overwritten unconditionally, unlike appendSinkNodeReversal, which only
        // fills null values.
        t.db.rsp_code_cmp   = "68";
        t.db.msg_reason_code_rev = "4021";
        
        t.db.state = 3;
        t.mem.sfwd_queue.append(t);
    }

    protected void moveTranToFinalState(Tran t) throws Exception
    {
        // Draft capture 2 ends in state 98; any other value ends in 99.
        if (t.db.draft_capture == 2)
            t.db.state = 98;
        else
            t.db.state = 99;
    }

    protected void setSinkNodeOriginalDataElements(Tran t) throws XFieldUnableToConstruct
    {
        int original_msg_type = -1;
        // Draft capture 0 references message type 512; any other value references 256.
        if (t.db.draft_capture == 0)
            original_msg_type = 512;
        else
            original_msg_type = 256;

        OriginalDataElements data = new OriginalDataElements(
            original_msg_type,
            t.db.sink_node_req_sys_trace,
            t.db.gmt_date_time,
            t.db.sink_node_acquiring_inst,
            t.db.sink_node_forwarding_inst);

        t.db.sink_node_original_data = data.toString();
    }
}

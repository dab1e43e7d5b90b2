package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidFinancialCompletion;
import belvidor.realtime.sdk.util.Convert;

/**
 * Declines with code "12" a financial completion that does not fit its original transaction.
 */
class XTmInvalidFinancialCompletion	extends				XTmDeclineTran
{
	/**
	 * Shown in place of any original-transaction field that is null.
	 */
	private static final String UNKNOWN = "[unknown]";


	XTmInvalidFinancialCompletion (Tran tran, Tran original_tran, String invalid_reason)
	{
		// ----------------------------------------------------
		// Call the super constructor to ge the ball rolling
		// ----------------------------------------------------

		super.init (tran, "12");
		
		// ---------------------------------------------------------
		// To help identify the original tran, build the information
		// it in a buffer. It is always possible that data is be be
		// parsed from the binary, but we may not neccessarily
		// have all the data parsed from it. Some fields may be
		// missing. We want to cater for these scenarios gracefully.
		// ---------------------------------------------------------

		StringBuffer orig_tran_str = new StringBuffer();

		// Builds a text such as "from node: N1, original PAN: [unknown], ..." so the original can
		// be found even with fields missing.
		orig_tran_str.append ("from node: ");
		if (original_tran.db.source_node == null)
		{
			orig_tran_str.append (UNKNOWN);
		}
		else
		{
			orig_tran_str.append (original_tran.db.source_node);
		}

		orig_tran_str.append (", original PAN: ");
		if (original_tran.db.pan == null)
		{
			orig_tran_str.append (UNKNOWN);
		}
		else
		{
			// The PAN goes through the PAN context so it is masked whenever system settings ask
			// for event data to be desensitized.
			String pan = new PanContext(original_tran.db.pan).toParameterString(SystemProperties.shouldDesensitizeEventData()) ;
			orig_tran_str.append (pan);
		}

		orig_tran_str.append (", original acquirer: ");
		if (original_tran.db.acquiring_inst == null)
		{
			orig_tran_str.append (UNKNOWN);
		}
		else
		{
			orig_tran_str.append (original_tran.db.acquiring_inst);
		}

		orig_tran_str.append (", original card acceptor: ");
		if (original_tran.db.card_acceptor_id_code == null)
		{
			orig_tran_str.append (UNKNOWN);
		}
		else
		{
			orig_tran_str.append (original_tran.db.card_acceptor_id_code);
		}

		orig_tran_str.append (", original terminal: ");
		if (original_tran.db.card_acceptor_term_id == null)
		{
			orig_tran_str.append (UNKNOWN);
		}
		else
		{
			orig_tran_str.append (original_tran.db.card_acceptor_term_id);
		}

		// The message type is int based, so it has no null check and is always converted.
		orig_tran_str.append (", message type: " + Convert.fromIntToMsgType (original_tran.db.msg_type));

		AEventRecord event_record = new TranmgrInvalidFinancialCompletion
		(
			new String[] 
			{
				orig_tran_str.toString(),
				invalid_reason
			}
		);
		
		// ----------------------------------------------------
		// To make the message event specific we must change
		// the event record once it was set by the super class
		// ----------------------------------------------------

		super.setEventRecord (event_record);
	}
}

package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidDCCCardRateRequestTran;

/**
 * Invalid card rate request transaction processing exception.
 * A dynamic currency conversion card rate request was not sent correctly. 
 * The processing is aborted and the transaction declined.
 */
public class XTmInvalidDCCCardRateRequest extends XTmDeclineTran
{
	/**
	 * Constructor.
	 * 
	 * @param	tran - the transaction to be declined.
	 * @param	rspCode - the decline reponse code.
	 * @param	reason - the reason for declining the transaction.
	 */
	public XTmInvalidDCCCardRateRequest(Tran tran, String rspCode, String reason)
	{
		// A null cause means no exception context and no chained cause.
		this(tran, rspCode, reason, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param	tran - the transaction to be declined.
	 * @param	rspCode - the decline reponse code.
	 * @param	reason - the reason for declining the transaction.
	 * @param   cause - the cause of the exception.
	 */
	public XTmInvalidDCCCardRateRequest(Tran tran, String rspCode, String reason, Throwable cause)
	{
		// The base constructor is called first; its default event is replaced below.
		super(tran, rspCode);
		
		// Stays null without a cause, leaving a null entry in the context array.
		ExceptionContext exceptionContext =  null;

		if (cause != null)
		{
			// Chains the cause for stack traces while also logging it in the event.
			initCause(cause);
			exceptionContext = new ExceptionContext(cause);
		}

		// Names the source node, since the rate request came from there; tran and tran.db must be
		// non-null.
		AEventRecord event =
			new TranmgrInvalidDCCCardRateRequestTran(
				new AContext[]{new NodeContext(tran.db.getSourceNodeName()), new TranInfoContext(tran.db), exceptionContext},
				new String[]{reason});

		super.setEventRecord(event);
	}
}

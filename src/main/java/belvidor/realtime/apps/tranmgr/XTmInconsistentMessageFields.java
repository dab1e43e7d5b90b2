/*
 * Declines a transaction, with the caller's response code, because two message fields disagree on
 * one value, then sets an event record naming the value and both fields. The public constructor
 * unwraps an authorizing proxy and delegates to the package-private one.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInconsistentMessageFields;

public class XTmInconsistentMessageFields	extends				XTmDeclineTran
{
	XTmInconsistentMessageFields
	(
		Tran 		tran,
		String		value_name,
		String 		first_field,
		String 		first_value,
		String 		second_field,
		String 		second_value,
		String		rsp_code
	)
	{
		super.init (tran, rsp_code);

		// Each value comes before its field name, not in parameter order: value_name "amount" with
		// fields 4 and 5 holding 100 and 200 gives {amount, 100, 4, 200, 5}.
		String[] detail =
		{
			value_name,
			first_value,
			first_field,
			second_value,
			second_field
		};
		
		AEventRecord event_record = new TranmgrDeclineInconsistentMessageFields (detail);
		
		super.setEventRecord (event_record);
	}

	public XTmInconsistentMessageFields
	(
		AuthorizingTranProxy		tran,
		String				value_name,
		String proxy_first_field,
		String proxy_first_value,
		String proxy_second_field,
		String proxy_second_value,
		String				rsp_code
	)
	{
		this
		(
			tran.getTran(), 
			value_name,
			proxy_first_field,
			proxy_first_value,
			proxy_second_field,
			proxy_second_value,
			rsp_code
		);
	}
}

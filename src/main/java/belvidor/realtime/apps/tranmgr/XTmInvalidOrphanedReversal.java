/*
 * Declines an orphaned reversal with response code "30". The event detail names the offending
 * field, so bit 11 gives "Field 11", or "<unknown>" when only a parse error is known, which is
 * chained as the cause.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidOrphanedReversal;

class XTmInvalidOrphanedReversal	extends				XTmDeclineTran
{
	XTmInvalidOrphanedReversal (Tran tran, Throwable thr_field_parse_error)
	{
		super (tran, "30");
		initCause (thr_field_parse_error); // this is intended to chain exceptions for later reference
		super.setEventRecord (new TranmgrInvalidOrphanedReversal (new String[] { "<unknown>" }));
	}


	XTmInvalidOrphanedReversal (Tran tran, int bit)
	{
		super (tran, "30");
		super.setEventRecord (new TranmgrInvalidOrphanedReversal (new String[] { "Field "+bit }));
	}
}

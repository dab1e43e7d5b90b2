/*
 * Declines a transaction with response code "14" for inconsistent PAN data and sets a PAN-specific
 * decline event record.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInconsistentPanData;
import belvidor.realtime.sdk.message.bitmap.Track2;

public class XTmInconsistentPanData	 extends				XTmDeclineTran 
{
	XTmInconsistentPanData (Tran tran, String pan, Track2 track2_data)
	{
		super.init (tran, "14");

		AEventRecord event = new TranmgrDeclineInconsistentPanData();
		
		super.setEventRecord (event);

		// The PAN and track 2 contexts are each optional: a null argument omits that context, so
		// either, both or neither may appear on the event.
		if (pan != null)
		{
			event.addContext (new PanContext (pan));
		}

		if (track2_data != null)
		{
			event.addContext (new Track2Context (track2_data));
		}
	}
}

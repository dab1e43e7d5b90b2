package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidPricingGroupRule;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The pricing group's rule for a given network is invalid for the given reason.
 */
public class XInvalidPricingGroupRule extends XBelvidor {
	
	/**
	 * Event parameters are ordered as network name, then reason.
	 */
	XInvalidPricingGroupRule (String networkName, String reason) {
		AEventRecord event_record = new InvalidPricingGroupRule(new String[] { networkName, reason });
		super.setEventRecord(event_record);	
	}
	
}

/*
 * Raises an exception that carries an InvalidDefaultNetworkPricingRule event for one network.
 */
package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.InvalidDefaultNetworkPricingRule;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The default pricing rule for a given network is invalid.
 */
public class XInvalidDefaultNetworkPricingRule extends XBelvidor {
	
	XInvalidDefaultNetworkPricingRule (String networkName) {
		// The network name is the event's only parameter, and setEventRecord attaches the event to
		// this exception.
		AEventRecord event_record = new InvalidDefaultNetworkPricingRule(new String[] { networkName });
		super.setEventRecord(event_record);
	}
	
}

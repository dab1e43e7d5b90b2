/*
 * Supplies the pos entity queue regulator's low and high thresholds, each read from a system
 * property with a built-in default.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.env.QueueRegulator;
import belvidor.realtime.sdk.env.SystemProperties;

class PosEntityQueueRegulator extends QueueRegulator
{
// ----------------------------------------------------- constants ------------------------------------------------------

 	private static final int APP_QUEUE_HIGH_THRESHOLD = 5000;
 	private static final int APP_QUEUE_LOW_THRESHOLD = 1000;

// ------------------------------------------------------ methods -------------------------------------------------------

    protected int getLowThresholdValue()
    {
    	// The built-in defaults are 1000 for low and 5000 for high. Nothing here checks that the
    	// low threshold stays below the high one.
    	return SystemProperties.getAsInt( "belvidor.app.queue.low_threshold", APP_QUEUE_LOW_THRESHOLD );
    }

    protected int getHighThresholdValue()
    {
    	return SystemProperties.getAsInt( "belvidor.app.queue.high_threshold", APP_QUEUE_HIGH_THRESHOLD );
    }
}

/*
 * Callback receiving each recorded event together with two long state values.
 */
package belvidor.realtime.sdk.eventrecorder.scribes;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public interface ISupportFrameworkScribeListener {
	public void eventRecorded( AEventRecord event, long user_state, long scriber_state );
}

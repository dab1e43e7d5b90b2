package belvidor.realtime.sdk.eventrecorder.trend;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendInitializationFailed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XTrendInitFailed is used to capture problems that have occurred during the
 * initialization of a newly created Trend object. This Exception wraps another
 * that caused the failure.
 **/
class XTrendInitFailed
	extends XBelvidor
{
	/**
	 * Builds the event details as { trendName, cause }. When throwable is null the cause entry
	 * stays null and no cause is chained.
	 */
	public XTrendInitFailed(Throwable throwable, String trendName)
	{
		// set the following fields (as sent in the event log):
		String[] infoAboutCauseAsStr = new String[2];
		infoAboutCauseAsStr[0] = trendName;
		
		// now set the failure cause...
		if (throwable != null)
		{
			String errMsg = throwable.getMessage();
			// A cause with no message is reported by its class name instead.
			infoAboutCauseAsStr[1] = (errMsg != null) ? errMsg : throwable.getClass().getName();
			
			// now let's pass in the failure cause so that the stack will appear in the event log...
			this.initCause(throwable);
		}

		// finally attach the event record to this exception...
		AEventRecord eventRecord = new TrendInitializationFailed(infoAboutCauseAsStr);
		
		// The application context is attached only when the application has a name.
		if(App.getName() != null)
		{
			eventRecord.addContext(new ApplicationContext(App.getName()));
		}
		
		super.setEventRecord(eventRecord);
	}
}

/*
 * Wraps a per-trend configuration failure as an exception carrying a ready TrendFailedToLoad
 * event, so TrendFactory.getTrends can pass it straight to EventRecorder.recordEvent and carry on
 * with the next trend. Each constructor fills a three-slot detail array: trend name, cause text,
 * then a threshold's time window or an empty string.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendFailedToLoad;
import belvidor.realtime.sdk.util.XBelvidor;

class XTrendFailedToLoad extends XBelvidor 
{
	public XTrendFailedToLoad(Throwable cause, String trend_name)
	{
		String detail[] = new String[3];
		detail[0] = trend_name;
		// A null cause leaves detail[1] null; a cause with no message falls back to its class
		// name, so a bare NullPointerException gives java.lang.NullPointerException.
		if (cause != null)
		{
			String msg = cause.getMessage();
			detail[1] = (msg != null) ? msg : cause.getClass().getName();
			this.initCause(cause);
		}
		detail[2] = "";
		
		AEventRecord event = new TrendFailedToLoad(detail);
		if (App.getName() != null) event.addContext(new ApplicationContext(App.getName()));
		super.setEventRecord(event);
	}

	public XTrendFailedToLoad(String cause, String trend_name)
	{
		String detail[] = new String[3];
		detail[0] = trend_name;
		detail[1] = cause;
		detail[2] = "";
		
		AEventRecord event = new TrendFailedToLoad(detail);
		if (App.getName() != null) event.addContext(new ApplicationContext(App.getName()));
		super.setEventRecord(event);
	}
	
	public XTrendFailedToLoad(String cause, String trend_name, String from_time, String to_time)
	{
		String detail[] = new String[3];
		detail[0] = trend_name;
		detail[1] = cause;
		detail[2] = "The threshold at fault operates using a 'From Time' of " +
					from_time + " and a 'To Time' of " + to_time + ".";
		
		AEventRecord event = new TrendFailedToLoad(detail);
		if (App.getName() != null) event.addContext(new ApplicationContext(App.getName()));
		super.setEventRecord(event);
	}
}

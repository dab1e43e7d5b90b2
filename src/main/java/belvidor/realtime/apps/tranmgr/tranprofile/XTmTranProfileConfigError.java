package belvidor.realtime.apps.tranmgr.tranprofile;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranProfileConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * This exception indicates that an error has occurred while loading the tran
 * profile config.
 * 
 */
public class XTmTranProfileConfigError extends XBelvidor {
	
	public XTmTranProfileConfigError(String message, Throwable cause) {
		AEventRecord eventRecord = new TranmgrTranProfileConfigError(
				new String[] { message });
		
		if (null != cause) {
			eventRecord.addContext(new ExceptionContext(cause));
		}
		
		setEventRecord(eventRecord);
	}
}

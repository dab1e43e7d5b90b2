/*
 * Exception whose event record is a tranmgr encryption key error event; an exception context is
 * attached only when a cause is given, and the one-argument form passes a null cause.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrEncryptionKeyError;
import belvidor.realtime.sdk.util.XBelvidor;

public class XTmEncryptionKeyError	extends				XBelvidor
{
	public XTmEncryptionKeyError (String msg)
	{
		this (msg, null);
	}
	
	public XTmEncryptionKeyError (String msg, Throwable cause)
	{
		AEventRecord event = new TranmgrEncryptionKeyError();

		if (cause != null)
		{
			event.addContext (new ExceptionContext (cause));
		}

		super.setEventRecord (event);
	}
}

package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.BinCouldNotBeDecrypted;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Indicates that a BIN could not be decrypted correctly.
 *
 */
public class XBinNotEncryptedCorrectly extends XBelvidor
{
	/**
	 * Creates XBinNotEncryptedCorrectly
	 * @param bin_number BIN Number that could not be decrypted
	 * @param e exception that was thrown during decryption attempt. Can be null.
	 */
	public XBinNotEncryptedCorrectly(String bin_number, Exception e)
	{
		// Create the event record and fill in the metadata
		AEventRecord event = new BinCouldNotBeDecrypted(new String[] { bin_number });
		
		// If the cause of the exception was not null then add a ExceptionContext where appropriate
		if (e != null)
		{
			// Without a cause, the event carries only the BIN number.
			initCause(e);
			event.addContext(new ExceptionContext(e));
		}
		
		// Finally pass the information from the exception to the generic XBelvidor for handling
		super.setEventRecord(event);
	}
}

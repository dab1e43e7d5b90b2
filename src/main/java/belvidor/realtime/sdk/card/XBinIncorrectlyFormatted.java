package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.BinIncorrectlyFormatted;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Indicates that a BIN was incorrectly formatted.
 *
 */
public class XBinIncorrectlyFormatted extends XBelvidor
{
	/**
	 * Create XBinIncorrectlyFormatted
	 * 
	 * @param bin_number Bin Number that was incorrectly formatted
	 * @param e Exception when reading Bins that are incorrectly formatted.  Can be null.
	 */
	public XBinIncorrectlyFormatted(String bin_number, Exception e)
	{
		// Create an event and fill in the metadata
		AEventRecord event = new BinIncorrectlyFormatted(new String[] { bin_number });
		
		// Add a exception context where necessary
		if (e != null)
		{
			// The cause is set only when one is given, so the exception may carry no cause at all.
			this.initCause(e);
			event.addContext(new ExceptionContext(e));
		}
		
		// Initialize the generic XBelvidor with the EventRecord
		super.setEventRecord(event);
	}
}

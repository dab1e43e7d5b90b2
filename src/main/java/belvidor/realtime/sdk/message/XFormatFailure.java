/*
 * Signals a format failure and carries a FormatError event record built from a one-element
 * description array.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.eventrecorder.events.FormatError;
import belvidor.realtime.sdk.util.XBelvidor;

public class XFormatFailure extends XBelvidor
{
	// Constructors
	// =========================================================================
	public XFormatFailure ()
	{
		// The description defaults to "Unspecified".
		this("Unspecified");
	}

	public XFormatFailure (final String description)
	{
		super.setEventRecord(new FormatError(new String[] {description}));
	}

}

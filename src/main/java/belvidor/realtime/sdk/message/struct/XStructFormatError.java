/*
 * Exception that carries a description string as a StructFormatError event record set on its
 * XBelvidor base.
 */
package belvidor.realtime.sdk.message.struct;

import belvidor.realtime.sdk.eventrecorder.events.StructFormatError;
import belvidor.realtime.sdk.util.XBelvidor;

public class XStructFormatError extends XBelvidor
{
	public XStructFormatError (String description)
	{
		super.setEventRecord(new StructFormatError(new String[] {description}));
	}
}

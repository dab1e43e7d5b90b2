package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyspaceUnknown;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* This exception is thrown when an unknown Key Space is referenced.
* */
public class XKeySpaceUnknown extends XBelvidor
{
    //------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	* @param ring_name the name of the Key Ring
	*/
	XKeySpaceUnknown(String ring_name)
	{
		super();
		
		// The ring name is not null-checked before it becomes the context.
		AEventRecord event_record = new CryptoKeyspaceUnknown( new AContext [] { new CryptoKeySpaceContext( ring_name ), CryptoManager.getStaticConfiguration().getHsmContext() } );
		
		super.setEventRecord(event_record);
	}
}

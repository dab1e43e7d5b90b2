package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyspaceError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* This exception is thrown when key space errors occur,
* e.g.
* <UL>
* <LI> The key spaces cannot be loaded for some reason.
* <LI> The key spaces cannot be updated for some reason.
* <LI> The key space information (index) is corrupted.
* </UL>
* */
public class XKeySpaceError extends XBelvidor
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------
    
	/**
	* Constructor.
	* @param ring_name the name of the Key Ring
	*/
	XKeySpaceError(String ring_name)
	{
		super();
		
		// This depends on the static crypto configuration already being available, because the HSM
		// context is read from it here.
		AEventRecord event_record = new CryptoKeyspaceError( new AContext [] { new CryptoKeySpaceContext( ring_name ), CryptoManager.getStaticConfiguration().getHsmContext() } );
		
		super.setEventRecord(event_record);
	}
}

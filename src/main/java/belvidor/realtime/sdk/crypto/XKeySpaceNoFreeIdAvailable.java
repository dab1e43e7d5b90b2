package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyspaceNoFreeIdAvailable;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* This exception is thrown when a Key Space entry needs to be added but there are
* no more free entry ID's available, i.e. All entry ID's are in use.
* */
public class XKeySpaceNoFreeIdAvailable extends XBelvidor
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------
    
	/**
	* Constructor.
	* @param ring_name the name of the Key Ring
	*/
	XKeySpaceNoFreeIdAvailable(String ring_name)
	{
		super();
		
		// This is thrown when every entry ID in the ring is in use; the ring name and HSM context
		// identify where.
		AEventRecord event_record = new CryptoKeyspaceNoFreeIdAvailable( new AContext [] { new CryptoKeySpaceContext( ring_name ), CryptoManager.getStaticConfiguration().getHsmContext() } );
		
		super.setEventRecord(event_record);
	}
}

package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeySpaceContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyspaceAlreadyExists;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* This exception is thrown when a Key Ring create attempt is made but the Key Ring
* already exists.
* */
public class XKeySpaceAlreadyExists extends XBelvidor
{
    //------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------
    
	/**
	* Constructor.
	* @param ring_name the name of the Key Ring
	*/
	XKeySpaceAlreadyExists(String ring_name)
	{
		// The constructor is package-private, so only code in this package can create it.
		super();
		
		// The ring name is carried in a key space context along with the HSM context taken from
		// the static crypto configuration.
		AEventRecord event_record = new CryptoKeyspaceAlreadyExists( new AContext [] { new CryptoKeySpaceContext( ring_name ), CryptoManager.getStaticConfiguration().getHsmContext() } );
		
		super.setEventRecord(event_record);
	}
}

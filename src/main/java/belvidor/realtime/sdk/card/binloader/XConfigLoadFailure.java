package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception is raised if an error occurs retrieving the configuration from the database.
 */
@SuppressWarnings("serial")
public class XConfigLoadFailure extends XBelvidor {
    
    /**
     * Constructor
     */
	public XConfigLoadFailure() {
		// A null cause is passed on, so the no-argument form still records the same message.
		this(null);
	}
	
    /**
     * Constructor
     *  
     * @param cause The cause of the exception
     */
	public XConfigLoadFailure(Throwable cause) {
		  
		  String[] detail = 
		         {"could not load configuration" };
		      
		  // create the event record
		  AEventRecord  event = new SoftwareFailureDescription( detail );
		
		  // store the event record in the super class
		  super.setEventRecord(event);
		      
		  // store the cause in the super class
		  super.initCause( cause);
	}
}

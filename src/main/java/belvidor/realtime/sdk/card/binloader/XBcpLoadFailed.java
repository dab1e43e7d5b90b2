package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception is raised when the BCP load failed.
 */
@SuppressWarnings("serial")
public class XBcpLoadFailed extends XBelvidor {
   
   /**
    *  Constructor
    *  
    * @param   err_file   The name of the file.
    */
   public XBcpLoadFailed( String err_file ) {
      
      // The file name is placed in the message exactly as given, including null, so the event
      // record always has one detail line.
      String[] detail = 
         {"BIN load failed.  " +
         "Please see the file " +
         "\"" + err_file + "\"" +
         " for an error report" };
      
      AEventRecord  event_record = new SoftwareFailureDescription( detail );
      
      super.setEventRecord( event_record ); 
   }
}

/*
 * Builds an exception reporting a rejected BIN file parser implementation, wrapping one message
 * line in a SoftwareFailureDescription event record.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidBinFileParser is thrown when a BIN file parser is invalid.
 */
public class XInvalidBinFileParser extends XBelvidor
{
   /**
    * The class name is quoted in single quotes and followed by the caller's error text.
    */
   public XInvalidBinFileParser (String bfp_class_name, String err_msg)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN file parser implementation '" +
                  bfp_class_name + "' is invalid: " + err_msg
               }
         );

      super.setEventRecord (evt);
   }
}

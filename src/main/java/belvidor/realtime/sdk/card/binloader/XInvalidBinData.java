/*
 * Builds an exception for a BIN field value that failed validation, recording a one-line
 * SoftwareFailureDescription naming the field and its rejected data.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidBinData is thrown when invalid BIN data is found.
 */
public class XInvalidBinData extends XBelvidor
{
   /**
    * The data value appears before the field name in the message text.
    */
   public XInvalidBinData (String field_name, String data)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN data \"" + data + " for field \"" + field_name + "\" is invalid"
               }
         );

      super.setEventRecord (evt);
   }
}

/*
 * Builds an invalid-BIN exception carrying a SoftwareFailureDescription event whose single line
 * joins the BIN and the caller's reason; the Bin and ABin overloads produce identical text.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidBin is thrown when a BIN is invalid.
 */
public class XInvalidBin extends XBelvidor
{
   /**
    * A null bin or err is concatenated as the text null when building the message rather than
    * failing.
    */
   public XInvalidBin (Bin bin, String err)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN " + bin + " is invalid: " + err
               }
         );

      super.setEventRecord (evt);
   }


   public XInvalidBin (ABin bin, String err)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN " + bin + " is invalid: " + err
               }
         );

      super.setEventRecord (evt);
   }
}

/*
 * Builds an exception for a BIN list supplier name that was not found, recording a one-line
 * SoftwareFailureDescription event.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidBinListSupplier is thrown when an invalid BIN list
 * supplier is found.
 */
public class XInvalidBinListSupplier extends XBelvidor
{
   /**
    * The message states the supplier is absent from the Belvidor Database; the caller supplies
    * only the name, not a reason.
    */
   public XInvalidBinListSupplier (String bls)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN list supplier \"" + bls + "\" does not exist " +
                  "in the Belvidor Database"
               }
         );

      super.setEventRecord (evt);
   }
}

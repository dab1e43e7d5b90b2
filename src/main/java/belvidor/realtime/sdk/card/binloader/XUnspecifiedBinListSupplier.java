package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XUnspecifiedBinListSupplier is thrown when a BIN List Supplier is 
 * not one of the allowed BIN List Suppliers.
 */
public class XUnspecifiedBinListSupplier extends XBelvidor
{
   /**
    * The message ends in a newline, unlike the other binloader exceptions.
    */
   public XUnspecifiedBinListSupplier (String bls)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN list supplier \"" + bls  + "\"" +
                  " is not one of the allowed BIN list suppliers\n"
               }
         );

      super.setEventRecord (evt);
   }
}

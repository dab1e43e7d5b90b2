/*
 * Builds an exception for a card product name that was not found, recording a one-line
 * SoftwareFailureDescription event.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidCardProduct is thrown when an invalid card product is found.
 */
public class XInvalidCardProduct extends XBelvidor
{
   /**
    * Only the product name is taken; the rest of the message, stating absence from the Belvidor
    * Database, is fixed.
    */
   public XInvalidCardProduct (String cp)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The card product \"" + cp + "\" does not " +
                  "exist in the Belvidor Database"
               }
         );

      super.setEventRecord (evt);
   }
}

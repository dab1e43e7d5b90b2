/*
 * Builds an exception for a rejected BIN list, recording a SoftwareFailureDescription whose single
 * line quotes the list id and appends the reason.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XInvalidBinList is thrown when invalid BIN list is found.
 */
public class XInvalidBinList extends XBelvidor
{
   public XInvalidBinList (String bin_list_id, String err_msg)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN list '" +
                  bin_list_id + "' is invalid: " + err_msg
               }
         );

      // Attaches the built event to this exception through the inherited setter.
      super.setEventRecord (evt);
   }
}

/*
 * Builds a duplicate-BIN exception whose event record is a SoftwareFailureDescription carrying one
 * message line that names both BINs. Both constructors build the same text and differ only in
 * taking Bin or ABin arguments.
 */
package belvidor.realtime.sdk.card.binloader;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * XDuplicateBin is thrown when a duplicate Bin is found.
 */
public class XDuplicateBin extends XBelvidor
{
   /**
    * The duplicate BIN is named first and the previously returned one second; each is rendered
    * through string concatenation.
    */
   public XDuplicateBin (Bin old_bin, Bin dup_bin)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN " + dup_bin +
                  " hash already been returned by the BIN file parser as "  + old_bin
               }
         );

      super.setEventRecord (evt);
   }


   public XDuplicateBin (ABin old_bin, ABin dup_bin)
   {
      /* Addressable Event */
      AEventRecord
         evt = new SoftwareFailureDescription (
            new String[]
               {
                  "The BIN " + dup_bin +
                  " hash already been returned by the BIN file parser as "  + old_bin
               }
         );

      super.setEventRecord (evt);
   }
}

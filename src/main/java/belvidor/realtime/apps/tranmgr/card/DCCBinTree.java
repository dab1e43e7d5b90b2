/*
 * Wraps the root DCCBinNode and keeps a count of the DCC BINs actually added, which it registers
 * with the CollectionRegistry under a fixed name for size instrumentation. A lookup copies the PAN
 * into a char array and lets the nodes walk it digit by digit, considering only candidates whose
 * BIN list is in the given table.
 */
package belvidor.realtime.apps.tranmgr.card;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.Parameters;

public class DCCBinTree
     implements ICollection
{
     private DCCBinNode root     = null;

     private int binCount        = 0;

     DCCBinTree()
     {
          root = new DCCBinNode();

          // register for the size instrumentation
          CollectionRegistry.getInstance().registerCollection("DCCBinTree.binCount", this);
     }

     //----------------------------------------
     // Overriding super class method
     //----------------------------------------
     @Override
     public String toString()
     {
          return root.toString();
     }

     //----------------------------------------
     // Overriding super class method
     // @see belvidor.realtime.sdk.util.ICollection#size()
     //----------------------------------------
     @Override
     public int size()
     {
          return binCount;
     }

     void insert (DCCBin candidate)
     {
          // Only inserts that add a new entry are counted, so size is the number of distinct list,
          // BIN and PAN length triples.
          if (root.insert(candidate, 0)) { binCount++; } // else possibly duplicate
     }

     DCCBin getBinMatch (String pan, CaselessHashtable binLists)
     {
         Parameters.requireNonNull(pan, "pan");
         Parameters.requireNonNull(binLists, "binLists");

         // With no lists to consider nothing can match, so the walk is skipped.
         if ( binLists.isEmpty()) { return null; }

         char[] panAsCharArray = new char[pan.length()];
         pan.getChars(0, pan.length(), panAsCharArray, 0);

         // The walk starts with no best match, so null means no prefix had a fitting candidate in
         // the given lists.
         DCCBin bestMatch = root.getBinMatch(panAsCharArray, binLists, 0, null);

         return bestMatch;
     }
}

/*
 * Wraps the root CurrencyBinNode and keeps a count of the BINs actually added, which it registers
 * with the CollectionRegistry under a fixed name for size instrumentation. Each new tree,
 * including one built by a reload, registers under that same name.
 */
package belvidor.realtime.apps.tranmgr.card;

import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.Parameters;

public class CurrencyBinTree
     implements ICollection
{
     private CurrencyBinNode root     = null;

     private int binCount        = 0;

     CurrencyBinTree ()
     {
          root = new CurrencyBinNode();

          // register for the size instrumentation
          CollectionRegistry.getInstance().registerCollection ("CurrencyBinTree.binCount", this);
     }

     //----------------------------------------
     // Overriding super class method
     //----------------------------------------
     public String toString()
     {
          return root.toString();
     }

     //----------------------------------------
     // Overriding super class method
     // @see belvidor.realtime.sdk.util.ICollection#size()
     //----------------------------------------
     public int size()
     {
          return binCount;
     }

     void insert (CurrencyBin candidate)
     {
          // Only inserts that add a new candidate are counted, so size is the number of distinct
          // BIN and PAN length pairs.
          if (root.insert(candidate, 0)) { binCount++; } // else possibly duplicate
     }

     CurrencyBin getBinMatch (String pan)
     {
          Parameters.requireNonNull (pan, "pan");

          // The PAN is copied into a char array so the nodes can index its digits directly; an
          // empty PAN stops at the root without descending.
          char[] panAsCharArray = new char [pan.length()];
          pan.getChars (0, pan.length(), panAsCharArray, 0);

          // The search starts with no best match, so null comes back when no prefix fits.
          CurrencyBin bestMatch = root.getBinMatch(panAsCharArray, 0, null);

          return bestMatch;
     }
}

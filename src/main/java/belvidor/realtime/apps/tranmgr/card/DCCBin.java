/*
 * Models one DCC BIN entry: a BIN prefix and a PAN length that belong to a named BIN list, plus a
 * currency code. equals, hashCode and the comparator in DCCBinNode all identify an entry by list
 * name (case ignored), BIN and PAN length. The same BIN can therefore appear once in each list,
 * and the currency is not part of identity.
 */
package belvidor.realtime.apps.tranmgr.card;

import belvidor.realtime.sdk.card.ABinCandidate;
import belvidor.realtime.sdk.card.XBinIncorrectlyFormatted;
import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;
import belvidor.realtime.sdk.util.Parameters;

public class DCCBin
     extends ABinCandidate
{
     private String currencyCode = null;
     private String binListName  = null;

     public DCCBin (String bin, int pan_length, String currency_code, String bin_list_name)
          throws XBinIncorrectlyFormatted
     {
          super (bin, pan_length);
          // The list name is required because equals, hashCode and the tree's comparator all
          // dereference it.
          Parameters.requireNonNull (bin_list_name, "binListName");

          this.currencyCode = currency_code;
          this.binListName = bin_list_name;
     }

     public String getCurrencyCode ()
     {
          return this.currencyCode;
     }
     
     public String getBinListName()
     {
          return this.binListName;
     }

     //Overridden super class
     public String keyFields (boolean sanitize)
     {
          // The key mirrors identity: list name, the BIN formatted by BinContext according to
          // sanitize, and the PAN length.
          String sanitizedBin = new BinContext(bin).toParameterString(sanitize);
          String fields =
               "bin list:"     + getBinListName() + ", " +
               "bin:"          + sanitizedBin + ", " +
               "pan length:"   + getPanLength() + ";";

          return fields;
     }

     //Overridden super class
     public String toString ()
     {
          // Unlike keyFields, this prints the BIN as stored, without passing it through
          // BinContext.
          String correct_format = getBinListName() + " : " + getBin() + " : " + getPanLength() + " , " + getCurrencyCode();
          return correct_format;
     }

     /**
      * Cached hash value; Integer.MIN_VALUE means not yet computed.
      */
     private int hashcode = Integer.MIN_VALUE;          
     @Override
     public int hashCode()
     {
         if(hashcode == Integer.MIN_VALUE)    
         {
             final int prime = 31;
             int result = 1;
             // The list name is lowercased before hashing so that names differing only in case,
             // which equals treats as equal, give the same hash.
             result = prime * result + this.getBinListName().toLowerCase().hashCode();
             result = prime * result + this.getBin().hashCode();
             result = prime * result + this.getPanLength();
             hashcode = result;
         }
         return hashcode;
     }

     @Override
     public boolean equals(Object other)
     {
         // Is the other object a DCCBin?
    	 if (!(other instanceof DCCBin)) { return false; }
          
         DCCBin otherBin = (DCCBin) other;
         
         // Are the Bin list names the same?
         if (!this.getBinListName().equalsIgnoreCase(otherBin.getBinListName())) { return false; }
         
         // Are the bin's the same?
         if (!this.getBin().equals(otherBin.getBin())) { return false; }
         
         // Are the PAN lengths the same?
         if (this.getPanLength() != otherBin.getPanLength()) { return false; }

         // It's the same item
         return true;
     }
}

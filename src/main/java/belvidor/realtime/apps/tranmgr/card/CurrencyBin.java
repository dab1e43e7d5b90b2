/*
 * Models one BIN range used for currency lookup: a BIN prefix, a PAN length, a currency code and
 * an optional context string. Equality and hashing use only the BIN and the PAN length. The BIN
 * tree keeps its candidates in hash sets, so two rows that differ only in currency or context
 * count as duplicates, and the second one is not added.
 */
package belvidor.realtime.apps.tranmgr.card;

import belvidor.realtime.sdk.card.ABinCandidate;
import belvidor.realtime.sdk.card.XBinIncorrectlyFormatted;
import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;

public class CurrencyBin
     extends ABinCandidate
{
     private String currencyCode = null;
     private String context      = null;

     public CurrencyBin (String bin, int pan_length, String currency_code, String context)
          throws XBinIncorrectlyFormatted 
     {
          super (bin, pan_length);
          this.currencyCode = currency_code;
          this.context = context;
     }

     public String getCurrencyCode ()
     {
          return this.currencyCode;
     }
     
     public String getContext()
     {
          return this.context;
     }

     //Overridden super class
     @Override
     public String keyFields (boolean sanitize)
     {
          // The BIN is formatted by BinContext according to the sanitize flag, and only BIN and
          // PAN length appear, the same fields that equals compares.
          String sanitizedBin = new BinContext(bin).toParameterString(sanitize);
          String fields = "bin:" + sanitizedBin + ", " +
                          "pan length:" + getPanLength() + ";";
          
          return fields;
     }

     //Overridden super class
     public String toString ()
     {
          String correctly_formatted = bin + " : " + getPanLength() + " , " + currencyCode;
          if (this.context != null)
          {
              correctly_formatted = correctly_formatted + " , " + this.context;
          }
          
          return correctly_formatted;
     }
     
     /**
      * Cached hash value; Integer.MIN_VALUE marks it as not yet computed, so a real hash equal to
      * MIN_VALUE is simply recomputed on every call.
      */
     private int hashcode = Integer.MIN_VALUE;          
     @Override
     public int hashCode()
     {
         if(hashcode == Integer.MIN_VALUE)    
         {
             // Hashes the BIN joined with the PAN length, e.g. BIN 4000 with length 16 hashes the
             // string "400016", so equal objects always give equal hashes.
             hashcode = (getBin() + getPanLength()).hashCode();
         }
         return hashcode;
     }
     
     @Override
     public boolean equals(Object other)
     {         
         // Is the other object a CurrencyBin?
         if (!(other instanceof CurrencyBin)) { return false; }
         
         CurrencyBin otherBin = (CurrencyBin) other;
          
         // Are the bin's the same?
         if (!this.getBin().equals(otherBin.getBin())) { return false; }
         
         // Are the PAN lengths the same?
         if (this.getPanLength() != otherBin.getPanLength()) { return false; }

         // It's the same item
         return true;
     }     
}

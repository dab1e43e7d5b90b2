/*
 * Wraps a BIN string that the constructor requires to be non-null, and it throws XInvalidParameter
 * otherwise. The sanitized form keeps at most the first six characters and masks the rest.
 * Equality and hashing use the BIN text.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context to construct part of the parameter part for event records that make use of a BIN number.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class BinContext extends CardContext {

   private String bin;

   public BinContext(String bin) {

      if (bin == null) {
         throw new XInvalidParameter("BinContext", "bin", bin);
      }

      this.bin = bin;

   }

   public String toParameterString() {
      return bin;
   }

    public String toParameterString(boolean sanitized) {
        if (!sanitized) {
            return toParameterString();
        }
        try {
            final int max_unmasked_length = 6;
            int bin_length = bin.length();
            // A BIN of six characters or fewer is returned whole, even when sanitized.
            if (bin_length <= max_unmasked_length) {
                return toParameterString();
            }
            // Example: "12345678" has 8 characters, so the result is "123456" plus 2 asterisks,
            // giving "123456**".
            return bin.substring(0, max_unmasked_length)
                    + Pack.resize("", bin_length - max_unmasked_length, '*', true);
        } catch (Exception ex) {
            // If masking fails, the error is recorded and every character is masked instead.
            EventRecorder.recordEvent(ex);
            return Pack.resize("", bin.length(), '*', true);
        }
    }
    
   public boolean equals(Object other) {
       if (other == this) {
           return true;
       }
       
      if (other instanceof  BinContext) {
         return bin.equals(((BinContext) other).bin);
      }
      return false;

   }

   public int hashCode() {
      return bin.hashCode();
   }
}

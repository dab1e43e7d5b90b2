/*
 * Validates a block made of repeated 20-byte entries. Each entry is 4 bytes passing isValidN, 3
 * passing isValidAOrN, then a 13-byte signed value with one sign byte and 12 bytes passing
 * isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

public final class ValidatorAdditionalAmounts implements IValidator
{
   public final String describe()
   {
      return "an* ";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data, field.data.length);
   }
   
   public static final boolean isValid(byte[] data, int length)
   {
      // Allows at most six entries, so 120 bytes. A length of 0 passes because the loop never
      // runs, and 30 bytes fails as not a multiple of 20.
      if (length > 6 * 1 * 20 || length % 20 != 0) return false;

      for (int i = 0; i < length; i += 20)
         if (Validator.isValidN       (data, i    ,  4) == false  //n 4: account type
          || Validator.isValidAOrN    (data, i + 4,  3) == false  //a or n 3: amount type 
          || ValidatorSignedNumeric.isValid(data, i + 7, 13) == false) return false; //x+n 13 : amount 
   
      return true;
   }
}

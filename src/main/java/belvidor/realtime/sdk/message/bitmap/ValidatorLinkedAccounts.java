/*
 * Validates a sequence of 46-byte entries, each checked with the same three spans as
 * ValidatorLinkedAccount; the first failing entry rejects the whole field.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorLinkedAccounts implements IValidator
{
   public final String describe()
   {
      return "ans* ";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data, field.data.length);
   }
   
   public static final boolean isValid(byte[] data, int length)
   {
      // At most twenty entries, so 920 bytes; 92 bytes passes as two entries, 100 fails, and 0
      // passes with no entries to check.
      if (length > 20 * 46 || length % 46 != 0) return false;

      for (int i = 0; i < length; i += 46)
         if ( Validator.isValidAns     (data, i, 28) == false // ans 28: BIT 102
          ||   Validator.isValidN       (data, i + 28,  5) == false // n 5: BIT 3 + 001
          || ValidatorSignedNumeric.isValid(data, i + 33, 13) == false) return false; // x+n 13: BIT 4
      
      return true;
   }
}

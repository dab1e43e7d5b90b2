/*
 * Validates a sequence of 47-byte entries laid out as in ValidatorLinkedBill, with every span
 * offset moved by i. Any entry that fails rejects the whole field.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorLinkedBills implements IValidator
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
      // At most twenty entries, so 940 bytes. 94 bytes is checked as two entries, 100 fails at
      // once, and a length of 0 passes because the loop body never runs.
      if (length > 20 * 47 || length % 47 != 0) return false;

      for (int i = 0; i < length; i += 47)
         if (Validator.isValidN (data, i,  4) == false
          || Validator.isValidAns(data, i + 4, 20) == false // BIT 39
             || (!(((data[i + 24] == ' ' && Validator.isValidChar ( ' ', data, i + 24,  8)) // BIT 4
               || Validator.isValidN  (data, i + 24,  8)))
                  || (!(((data[i + 32] == ' ' && Validator.isValidChar ( ' ', data, i + 32,  3)) // BIT 49
               || Validator.isValidN  (data, i + 32,  3)))
                  || (!(((data[i + 35] == ' ' && Validator.isValidChar ( ' ', data, i + 35, 12)) // BIT 6
               || Validator.isValidN  (data, i + 35, 12))))))) return false;
         return true;
   }
}

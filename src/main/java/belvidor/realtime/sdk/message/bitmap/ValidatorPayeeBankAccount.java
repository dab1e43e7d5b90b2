/*
 * Accepts exactly 45 bytes: two spans passing isValidAns, 11 bytes at offset 0 and 28 at 11,
 * followed by 6 bytes passing isValidN at offset 39.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorPayeeBankAccount implements IValidator
{
   public final String describe()
   {
      return "ans ";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data);
   }

   public static final boolean isValid(byte[] data)
   {
      return data.length == 45                   // length
          && Validator.isValidAns(data,  0, 11)  // ans 11
          && Validator.isValidAns(data, 11, 28)  // ans 28
          && Validator.isValidN(data, 39,  6);   // n 6
   }
}

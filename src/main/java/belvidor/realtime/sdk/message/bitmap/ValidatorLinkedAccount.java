/*
 * Validates one 46-byte entry of the layout repeated by ValidatorLinkedAccounts. It is laid out as
 * 28 bytes passing isValidAns at offset 0, 5 passing isValidN at 28, and a 13-byte signed value at
 * 33, made of one sign byte and 12 bytes passing isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

//see ValidatorLinkedAccounts
final class ValidatorLinkedAccount implements IValidator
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
      return data.length == 46                  // length
          && Validator.isValidAns     (data,  0, 28) // ans 28: BIT 102
          && Validator.isValidN       (data, 28,  5) // n 5: BIT 3 + 001
          && ValidatorSignedNumeric.isValid(data, 33, 13); // x+n 13: BIT 4
   }
}

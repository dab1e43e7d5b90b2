/*
 * Validates one 47-byte entry. It is 4 bytes passing isValidN, then 20 passing isValidAns at
 * offset 4. Three more spans follow, 8 bytes at 24, 3 at 32 and 12 at 35. Each either starts with
 * a space and passes isValidChar for space over the whole span, or passes isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

//see ValidatorLinkedBills
final class ValidatorLinkedBill implements IValidator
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
      return data.length == 47                  // length
          && Validator.isValidN (data,  0,  4)
          && Validator.isValidAns(data,  4, 20)   // BIT 39
             && (((data[24] == ' ' && Validator.isValidChar ( ' ', data, 24,  8)) // BIT 4
               || Validator.isValidN  (data, 24,  8)))
             && (((data[32] == ' ' && Validator.isValidChar ( ' ', data, 32,  3)) // BIT 49
               || Validator.isValidN  (data, 32,  3)))
             && (((data[35] == ' ' && Validator.isValidChar ( ' ', data, 35, 12)) // BIT 6
               || Validator.isValidN  (data, 35, 12)));
   }
}

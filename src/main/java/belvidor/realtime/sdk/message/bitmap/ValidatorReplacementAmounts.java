/*
 * Accepts exactly 42 bytes. The first 24 bytes must pass isValidN. They are followed by two 9-byte
 * signed values at offsets 24 and 33, each made of one sign byte from ValidatorSign and 8 bytes
 * passing isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

public final class ValidatorReplacementAmounts implements IValidator
{
   public String describe()
   {
      return "an* ";
   }

   public boolean isValid(Field field)
   {
      return isValid(field.data);
   }

   public static boolean isValid(byte[] data)
   {
      return data.length == 42                       // length
             && Validator.isValidN          (data,  0, 24)  // n 24
             && ValidatorSignedNumeric.isValid(data, 24,  9)  // x+n 9: amount
             && ValidatorSignedNumeric.isValid(data, 33,  9); // x+n 9: replacement amount
   }
}

/*
 * Accepts a field only when it is exactly one byte and that byte passes isValidAn. describe
 * returns the format tag reported for this field.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorAdditionalPosDataCode implements IValidator
{
   public final String describe()
   {
      return "an* ";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data);
   }

   public static final boolean isValid(byte[] data)
   {
      return data.length == 1                     // length
      && Validator.isValidAn(data, 0, 1);  // an 1 : Additional POS data code
   }
}

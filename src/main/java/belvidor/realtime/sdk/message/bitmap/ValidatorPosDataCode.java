/*
 * Accepts exactly 15 bytes. It expects 1 byte passing isValidAn at offset 0 and 10 passing
 * isValidN at 1. Then comes 1 more isValidAn byte at 11 and 3 isValidN bytes at 12.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorPosDataCode implements IValidator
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
      return data.length == 15                    //length
             && Validator.isValidAn(data,  0,  1) //an 1
             && Validator.isValidN (data,  1, 10) //n 10
             && Validator.isValidAn(data, 11,  1) //an 1
             && Validator.isValidN (data, 12,  3); //n 3
   }
}

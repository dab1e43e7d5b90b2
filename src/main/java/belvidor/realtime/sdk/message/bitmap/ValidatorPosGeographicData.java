/*
 * Accepts exactly 17 bytes split into four spans at offsets 0, 2, 5 and 14. A span is accepted
 * when its first byte is a space and isValidChar for space holds over the whole span.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorPosGeographicData implements IValidator
{
   public final String describe()
   {
      return "ans*";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data);
   }

   /**
    * Otherwise the 2-, 3- and final 3-byte spans must pass isValidN, while the 9-byte span at
    * offset 5 must pass isValidAn.
    */
   public static final boolean isValid(byte[] data)
   {
      // | 2 country code/blank | 3 currency code/blank | 9 reg call char/blank | 3 time zone id /blank
      return data.length == 17
             && (((data[ 0] == ' ' && Validator.isValidChar (' ', data,  0, 2))
               || Validator.isValidN   (data,  0, 2)))
                && (((data[ 2] == ' ' && Validator.isValidChar (' ', data,  2, 3))
               || Validator.isValidN   (data,  2, 3)))
                && (((data[ 5] == ' ' && Validator.isValidChar (' ', data,  5, 9))
               || Validator.isValidAn   (data,  5, 9)))
                && (((data[14] == ' ' && Validator.isValidChar (' ', data, 14, 3))
               || Validator.isValidN   (data, 14, 3)));
   }
}

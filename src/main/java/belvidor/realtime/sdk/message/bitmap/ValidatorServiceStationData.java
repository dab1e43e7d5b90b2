/*
 * Accepts exactly 73 bytes: 7 bytes passing isValidN, then three 22-byte spans at offsets 7, 29
 * and 51, since 7 plus 3 times 22 is 73. Each span either starts with a space and passes
 * isValidChar for space over all 22 bytes, or passes isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorServiceStationData implements IValidator
{
   public final String describe()
   {
      return "ns* ";
   }

   public final boolean isValid(Field field)
   {
      return  isValid(field.data);
   }

   public static final boolean isValid(byte[] data)
   {
      return data.length == 73                   // length
             && (  Validator.isValidN (data,  0,  7)
             && ((data[ 7] == ' ' && Validator.isValidChar (' ', data,  7, 22) //hw version
               || Validator.isValidN   (data,  7, 22)))
             && (((data[29] == ' ' && Validator.isValidChar (' ', data, 29, 22) //prev sw version
               || Validator.isValidN   (data, 29, 22))))
             && (((data[51] == ' ' && Validator.isValidChar (' ', data, 51, 22) //curr sw version
               || Validator.isValidN   (data, 51, 22)))));               
   }
}

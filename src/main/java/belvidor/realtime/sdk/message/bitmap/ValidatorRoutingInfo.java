/*
 * Accepts exactly 48 bytes. It needs 24 bytes passing isValidAns at offset 0, then two 6-byte
 * spans at 24 and 30, and finally 12 bytes passing isValidAns at 36. Each 6-byte span either
 * starts with a space and passes isValidChar for space throughout, or passes isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorRoutingInfo implements IValidator
{
   public final String describe()
   {
      return "ans*";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data);
   }

   public static final boolean isValid(byte[] data)
   {
      return data.length == 48                  // length
          && Validator.isValidAns(data,  0, 24) // ans 24: sms reference id
             && (((data[24] == ' ' && Validator.isValidChar ( ' ', data, 24,  6)) //msisdn
               || Validator.isValidN  (data, 24,  6)))
             && (((data[30] == ' ' && Validator.isValidChar ( ' ', data, 30,  6)) //msisdn
               || Validator.isValidN  (data, 30,  6)))
          && Validator.isValidAns(data, 36, 12); // guidref  
   }
}

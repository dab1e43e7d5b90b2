/*
 * Checks a signed numeric value: the first byte must be one of ValidatorSign's accepted
 * characters, '+', '-', 'C' or 'D', and the remaining bytes must pass isValidN.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Transform;

public class ValidatorSignedNumeric implements IValidator
/**
 * Checks that data is a valid signed numeric field.
 */
{
   public final String describe()
   {
      return "x+n ";
   }

   public final boolean isValid(Field field)
   {
      return isValid(field.data, 0, field.data.length);
   }

   public static final boolean isValid(String str)
   {
      byte[] data = Transform.getData(str);
      return isValid(data, 0, data.length);
   }

   public static boolean isValid(byte[] data, int offset, int len)
   {
      // The post-increment passes the original offset to the sign check, then moves past it. For
      // len 13 at offset 7 the sign is byte 7 and isValidN covers the 12 bytes from 8.
      return ValidatorSign.isValid(data, offset++)
             &&  Validator.isValidN (data, offset, len - 1);
   }
}

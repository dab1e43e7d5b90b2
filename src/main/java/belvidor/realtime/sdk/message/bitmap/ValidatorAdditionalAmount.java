package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Checks one 20-byte additional amount entry starting at offset 0.
 */
final class ValidatorAdditionalAmount
{
   public static final boolean isValid(byte[] data)
   {
      return Validator.isValidN     (data, 0,  4)  //n 4: account type
          && Validator.isValidAOrN  (data, 4,  3)  //a or n 3: amount type 
          && ValidatorSignedNumeric.isValid(data, 7, 13);   //x+n 13: amount 
   }
}

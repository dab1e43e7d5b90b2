package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;

final class ValidatorCheckData implements IValidator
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
    * A leading "0" is required, and the second byte selects one of four fixed layouts; any other
    * value fails.
    */
   public static final boolean isValid(byte[] data)
   {
      //first must be zero
      if (data.length < 2 || data[0] != '0') return false;
      
      //check data layouts
      //  0           1          2                  8                             10                          16                                        40
      //| 1 "0"      | 1 "0"    | 6 transit number | 2 customer entry type      | 6 customer identification | 24 PIN entry and customer name          |
      //or
      //| 1 "0"      | 1 "1"    | 6 transit number | 2 customer entry type      | 33 customer identification | optional 1 proof type                 |
      //or
      //| 1 "0"      | 1 "2"    | 6 transit number | 2 customer entry type      |
      //or
      //| 1 "0"      | 1 "3"    | 65 data                                                                                                            |
      if (data[1] == '0')
         return data.length == 40                  // length
            && Validator.isValidAns (data, 2,  6)  // ans 6  : transit number
             && (((data[8] == ' ' && Validator.isValidChar (' ', data, 8, 2)) //ans 2: entry type
               || Validator.isValidN  (data, 8,  2)))
             && Validator.isValidN   (data,10,  6)  // customer identification
             && Validator.isValidAns (data,16, 24); //name
      else if (data[1] == '1')
         return (data.length == 43                  // length
            && Validator.isValidAns(data, 2,   6)   // transit number
             && (((data[8] == ' ' && Validator.isValidChar (' ', data, 8, 2)) //entry type
               || Validator.isValidN  (data, 8, 2)))
             && Validator.isValidAns(data,10,  33)) // identification num
         || (data.length == 44                  // length
            && Validator.isValidAns(data, 2,   6)   // transit number
             && (((data[8] == ' ' && Validator.isValidChar (' ', data, 8, 2)) //entry type
               || Validator.isValidN  (data, 8, 2)))
             && Validator.isValidAns(data,10,  33)   // identification num
             && Validator.isValidN  (data,43,  1)); // proof type
      else if (data[1] == '2')
         return data.length == 10                  // length
            && Validator.isValidAns (data, 2,  6)  // transit number
             && (((data[8] == ' ' && Validator.isValidChar (' ', data, 8, 2)) //entry type
               || Validator.isValidN  (data, 8, 2)));
      else if (data[1] == '3')
         return data.length == 67                  // length
            && Validator.isValidAns (data, 2, 65); // ans 65: data

      // Reached only when the second byte is not '0' to '3'.
      return false;
   }
}

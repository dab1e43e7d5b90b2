package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Transform;

public final class ValidatorSign
{
   /**
    * Lookup table of allowed sign bytes: '+', '-', 'C' and 'D'.
    */
   private static final boolean[] valid = new boolean[256];

   static
   {
      for (int i = 0; i < 256; i++)
         valid[i] =  false;
      valid['+'] = true; 
      valid['-'] = true; 
      valid['C'] = true; 
      valid['D'] = true; 
   }

   public static final boolean isValid(String str)
   {
      byte[] data = Transform.getData(str);
      return isValid(data, 0);
   }

   /**
    * Checks the single byte at offset; the byte is read as an unsigned value.
    */
   public static final boolean isValid(byte[] data, int offset)
   {
      return valid[data[offset] & 0xFF];
   }
}

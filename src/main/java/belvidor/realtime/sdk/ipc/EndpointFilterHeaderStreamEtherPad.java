package belvidor.realtime.sdk.ipc;

public class EndpointFilterHeaderStreamEtherPad extends EndpointFilterHeaderStream
{

   /**
    * We insert an ASCII representation of the length in the first 4 bytes.
    *
    * <b>Note:</b> THIS IMPLEMENTATION IS CONSTRAINED BY THE ASCII RANGE OF THE DIGITS 0 - 9!!!
    *
    */

   public final byte[] newPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+4];

      // Four ASCII decimal digits, filled from the right. For example, 123 bytes gives "0123". A
      // length of 10000 or more loses its high digits.
      for(int i=3; i>=0; i--)
      {
         buf[i] = (byte)(((nb % 10) | 0x30));
         nb     =         nb / 10;
      }

      System.arraycopy(pData, 0, buf, 4, pData.length);
      return buf;
   }
   
   public final int  getBufferSize(byte[] pHdr)
   {
      int  nb = 0;      // number of bytes to be read

      for(int i=0; i<4; i++)
      {
         // Any byte that is not an ASCII digit makes the whole length 0. Digits already read are
         // discarded.
         if (pHdr[i]<0x30 || pHdr[i]>0x39)
         {
            nb = 0;
            break;
         }
         nb = nb * 10 + (pHdr[i] & 0xf);
      }

      return nb;
   }
   
   public final int getHeaderSize()
   {
      return 4;
   }
}

/*
 * Applies 7-bit parity to the filter chain. Outgoing bytes are masked to 7 bits, and the
 * subclass's table lookup then sets bit 0x80. Incoming bytes have bit 0x80 cleared in place before
 * they go up. The static initializer builds both tables once from calcParity.
 */
package belvidor.realtime.sdk.ipc;

/**
 * Strips the parity bit from received data and sets it on sent data, using
 * precomputed parity tables for 7-bit characters.
 */
public abstract class EndpointFilterParity extends EndpointFilter
{
   public abstract byte getByte(byte pB);
   
   static byte[] even_parity = new byte[128];
   static byte[] odd_parity  = new byte[128];

   static
   {
      for(int i=0; i<128; i++)
      {
         even_parity[i] = (byte)(i | calcParity(true,  (byte)i));
         odd_parity [i] = (byte)(i | calcParity(false, (byte)i));
      }
   }

   public void send(byte[] pMsg)
   {
      int length = pMsg.length;
      byte[] new_data = new byte[length];

      for(int i=0; i<length; i++)
      {
         new_data[i] = getByte( (byte)(pMsg[i] & 0x7F) );
      }
      
      super.send(new_data);
   }

   public void dataEvent(byte[] pMsg)
   {
      for(int i=0; i<pMsg.length; i++)
      {
         pMsg[i] &= 0x7F;
      }

      super.dataEvent(pMsg);
   }

   static byte calcParity(boolean pEven, byte pB)
   {
      int count = 0;

      for(; pB>0; pB/=2)
      {
         count += pB%2;
      }

      // Worked example: 3 has two one-bits, so an even count gives 0 for even parity and 0x80 for
      // odd parity, making 0x83.
      if (((count % 2 == 0) && pEven) || (!((count % 2 == 0) || pEven)))
      {
         return 0;
      }

      return (byte)0x80;
   }
}

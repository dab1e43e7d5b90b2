/*
 * Odd-parity variant, reading each masked byte from odd_parity.
 */
package belvidor.realtime.sdk.ipc;

class EndpointFilterParityOdd extends EndpointFilterParity
{
   public final byte getByte(byte pB)
   {
      return odd_parity[pB];
   }   
}

package belvidor.realtime.sdk.ipc;

/**
 * We insert a 2 byte header containing the number of bytes to follow in
 * network byte order; the length does not include the header itself.
 */
public class EndpointFilterHeaderStreamGE extends EndpointFilterHeaderStream
{
   public final byte[] newPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+2];

      // Big-endian, so 300 bytes gives 0x01 0x2C. The length must stay at or below 65535, since
      // any higher bits are dropped.
      buf[0] = (byte)((nb >> 8) & 0xFF);
      buf[1] = (byte)(nb        & 0xFF);

      System.arraycopy(pData, 0, buf, 2, nb);

      return buf;
   }

   public final int  getBufferSize(byte[] pHdr)
   {
      // The 0xFF masks stop negative bytes from sign-extending, so 0x01 0x2C reads back as 300 and
      // the result is never negative.
      return ((pHdr[0] & 0xFF)<< 8) |
             ((pHdr[1] & 0xFF)    );
   }

   public final int getHeaderSize()
   {
      // This must match the two bytes written by newPacket and read by getBufferSize.
      return 2;
   }
}

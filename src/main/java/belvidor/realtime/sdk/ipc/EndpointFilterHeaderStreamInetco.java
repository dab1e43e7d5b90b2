package belvidor.realtime.sdk.ipc;

/**
 * We insert a header containing the number of bytes to follow in network byte
 * order.
 */
public class EndpointFilterHeaderStreamInetco extends EndpointFilterHeaderStream
{
   public final byte[] newPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+4];

      // High byte first, then the low byte. A length of 65536 or more does not fit. Bytes 2 and 3
      // are always 0x00 and 0x20.
      buf[0] = (byte)(nb / 256);
      buf[1] = (byte)(nb % 256);
      buf[2] = 0;
      buf[3] = 0x20;

      System.arraycopy(pData, 0, buf, 4, nb);

      return buf;
   }
   
   public final int  getBufferSize(byte[] pHdr)
   {
      // Only the first two bytes carry the length; bytes 2 and 3 are ignored on receive.
      return ((pHdr[0] & 0xFF)<< 8) |
             ((pHdr[1] & 0xFF)    );
   }

   public final int getHeaderSize()
   {
      return 4;
   }
}

package belvidor.realtime.sdk.ipc;

/**
 * We insert a 2 byte header containing the length in network byte order.
 * The length includes the header length itself.
 */
public class EndpointFilterHeaderStreamBelvidor2 extends EndpointFilterHeaderStream
{
   public final byte[] newPacket(byte[] pData)
   {
      // The length counts the 2 header bytes. For example, 10 data bytes are sent with a length of
      // 12.
      int nb = pData.length+2;
      byte[] buf = new byte[nb];

      buf[0] = (byte)((nb >> 8) & 0xFF);
      buf[1] = (byte)(nb        & 0xFF);

      System.arraycopy(pData, 0, buf, 2, nb-2);

      return buf;
   }

   public final int  getBufferSize(byte[] pHdr)
   {
      int nb = ((pHdr[0] & 0xFF)<< 8) |
               ((pHdr[1] & 0xFF));

      // The header's own 2 bytes are subtracted. A header value below 2 gives a negative size.
      return nb-2;
   }

   public final int getHeaderSize()
   {
      return 2;
   }
}

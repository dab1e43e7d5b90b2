package belvidor.realtime.sdk.ipc;

/**
 * We insert a header containing the number of bytes to follow in network byte order
 * and null padded to 4 bytes.
 */
public class EndpointFilterHeaderStreamVisaNet extends EndpointFilterHeaderStream
{
   public final byte[] newPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+4];

      // The length goes in two big-endian bytes followed by two zero bytes.
      buf[0] = (byte)(nb / 256);
      buf[1] = (byte)(nb % 256);
      buf[2] = 0;
      buf[3] = 0;

      System.arraycopy(pData, 0, buf, 4, nb);

      return buf;
   }
   
   public final int  getBufferSize(byte[] pHdr)
   {
      return ((pHdr[0] & 0xFF)<< 8) |
             ((pHdr[1] & 0xFF)    );
   }

   public final int getHeaderSize()
   {
      return 4;
   }
}

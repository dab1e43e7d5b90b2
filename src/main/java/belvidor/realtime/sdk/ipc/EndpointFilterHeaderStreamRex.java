package belvidor.realtime.sdk.ipc;

/*
 * We insert an ASCII representation of the length as a 4 digit number.
 */
public class EndpointFilterHeaderStreamRex extends EndpointFilterHeaderStream
{

   public final byte[] newPacket(byte[] pData)
   {
      int nb = pData.length;

      // Packets are padded with zeros to at least 512 data bytes, but the header still holds the
      // real length.
      byte[] buf = new byte[ (nb>=512) ? nb+4 : 516 ];

      buf[0] = (byte)(nb/1000%10+'0');
      buf[1] = (byte)(nb/100%10+'0');
      buf[2] = (byte)(nb/10%10+'0');
      buf[3] = (byte)(nb%10+'0');

      System.arraycopy(pData, 0, buf, 4, pData.length);

      return buf;
   }

   public final int  getBufferSize(byte[] pHdr)
   {
      // header will be a 4 digit ASCII representation of the
      // message length (possibly padded with zeros)

      String s = new String(pHdr);
      // The header must be 4 ASCII digits, or parseInt throws. The returned size is never below
      // 512, matching the padding on send.
      int nb = Integer.parseInt(s);

      return nb>512 ? nb : 512;
   }

   public final int getHeaderSize()
   {
      return 4;
   }
}

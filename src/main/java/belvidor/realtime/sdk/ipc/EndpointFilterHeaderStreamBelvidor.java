package belvidor.realtime.sdk.ipc;

/**
 * We insert a 2 byte header containing the number of bytes to follow in
 * network byte order, or if 65535 bytes or more, we insert 2 0xFF bytes
 * and a 4 byte header (again in network byte order).
 */
public class EndpointFilterHeaderStreamBelvidor extends EndpointFilterVariableHeaderStream
{
   private static final int SHORT_HEADER_LENGTH = 2;
   private static final int LONG_HEADER_LENGTH  = 6;      // 0xFFFF, then 4 bytes

   public final byte[] newPacket(byte[] pData)
   {
      // A length of 65535 would be written as 0xFFFF, which marks a long header, so it has to use
      // the 6-byte form.
      if (pData.length < 65535)
      {
         return new2byteHeaderPacket(pData);
      }
      return new6byteHeaderPacket(pData);
   }
   
   private byte[] new2byteHeaderPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+SHORT_HEADER_LENGTH];
   
      buf[0] = (byte)((nb >> 8) & 0xFF);
      buf[1] = (byte)(nb        & 0xFF);
   
      System.arraycopy(pData, 0, buf, SHORT_HEADER_LENGTH, nb);
   
      return buf;
   }
   
   private byte[] new6byteHeaderPacket(byte[] pData)
   {
      int nb = pData.length;
      byte[] buf = new byte[nb+LONG_HEADER_LENGTH];

      buf[0] = (byte)0xFF;
      buf[1] = (byte)0xFF;
      buf[2] = (byte)((nb >> 24) & 0xFF);
      buf[3] = (byte)((nb >> 16) & 0xFF);
      buf[4] = (byte)((nb >>  8) & 0xFF);
      buf[5] = (byte)(nb         & 0xFF);

      System.arraycopy(pData, 0, buf, LONG_HEADER_LENGTH, nb);

      return buf;
   }

   public final int  getBufferSize(byte[] pHdr)
   {
      // A 2-byte header is the short form. Otherwise pHdr holds the 4 bytes read after the 0xFFFF
      // marker of the 6-byte form.
      if (pHdr.length == SHORT_HEADER_LENGTH)
      {
         return get2byteBufferSize(pHdr);
      }

      return get6byteBufferSize(pHdr);
   }
	
	private int get2byteBufferSize(byte[] pHdr)
	{
		return ((pHdr[0] & 0xFF)<< 8) |
			((pHdr[1] & 0xFF));
	}
	
	private int get6byteBufferSize(byte[] pHdr)
	{
		// pHdr is the rest of the 6-byte header, the 4-byte length that follows the 0xFFFF marker.
		return ((pHdr[0] & 0xFF)<<24) |
			((pHdr[1] & 0xFF)<<16) |
			((pHdr[2] & 0xFF)<< 8) |
			((pHdr[3] & 0xFF));
	}

   public final int getInitialHeaderSize()
   {
      return SHORT_HEADER_LENGTH;
   }
	
   /**
    * After the first 2 bytes are read, a 0xFFFF marker means the header is 6 bytes long.
    */
   public final int getFinalHeaderSize(byte[] pHdr)
   {
      if (isExpectingNextHeader(pHdr))
      {
         return LONG_HEADER_LENGTH;
      }
   
      return SHORT_HEADER_LENGTH;
   }
	
	private boolean isExpectingNextHeader(byte[] pHdr)
	{
		return (pHdr[0] == (byte)0xFF) && (pHdr[1] == (byte)0xFF);
	}
}

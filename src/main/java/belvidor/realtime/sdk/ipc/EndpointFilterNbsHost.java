package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.convert.Transform;

public class EndpointFilterNbsHost extends EndpointFilter
{
   /**
    * The parsing state is per instance, so each endpoint's filter has its own receive buffer.
    */
   private static byte[]  CRLF  = { (byte)0x0D, (byte)0x0A };
   private static byte[] USETX  = { (byte)0x1F, (byte)0x03 };

   private static String trailer = new String(USETX);
   private static int MAX_LEN = 2000;
   private String buf     = "";
   private String msg     = "";
   private boolean looking_for_header = true;
   private int index_header;
   private int index_trailer;

   
   public void send(byte[] pMsg)
   {
      // putting the message into a single line.
      int data_len = pMsg.length;
      int crlf_len = CRLF.length;
      byte[] message = new byte[data_len + crlf_len];
   
      System.arraycopy(pMsg,  0, message,        0, data_len);
      System.arraycopy(CRLF,  0, message, data_len, crlf_len);
   
      super.send(message);
   }

   public void dataEvent(byte[] pMsg)
   {
      // Bytes are added to the buffer until a known header and then the trailer appear.
      buf = buf.concat(Transform.getString(pMsg));

      // Each pass takes out one message, so every complete message in the buffer is passed on.
      do
      {
         if (looking_for_header)
         {
            // The NCR, BPAY or INBCL4 header that comes first in the buffer is taken. Any text
            // before it is dropped.
            index_header = -1;
            for (String name : new String[] { header.NCR, header.BPAY, header.INBCL4 })
            {
               int index = buf.indexOf(name);
               if (index != -1 && (index_header == -1 || index < index_header))
                  index_header = index;
            }

            if (index_header != -1)
            {
               buf = buf.substring(index_header);
               looking_for_header = false;
            }
         }

         if (!looking_for_header)
         {
            index_trailer = buf.indexOf(trailer);

            if (index_trailer != -1)
            {
               // The message runs up to and including the two trailer bytes. CRLF.length is used
               // because it is also 2.
               msg = buf.substring(0, index_trailer + CRLF.length);
               buf = buf.substring(index_trailer + CRLF.length);

               looking_for_header = true;

               super.dataEvent(msg.getBytes());
            }
         }
      }
      while (looking_for_header && index_header != -1);

      // Past 2000 characters the buffer is cleared, losing any partial message, so junk cannot
      // pile up.
      if (buf.length() > MAX_LEN)
      {
         looking_for_header = true;
         buf = "";
      }
   }

   private static class header
   {
      public static String NCR   = "NCR"  ;
      public static String BPAY  = "BPAY" ;
      public static String INBCL4 = "INBCL4"  ;
   }

}

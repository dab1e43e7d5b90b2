package belvidor.realtime.sdk.ipc;

/**
 * TNS EXTENSION implementation of EndpointFilter.
 */
public class EndpointFilterTNSExtension extends EndpointFilter
{
    public void send (byte[] p_data)
    {
        // The high bit is masked off, so an ENQ with parity set is also recognised; a lone ENQ is
        // dropped and never sent.
        if (p_data.length == 1 && (p_data[0] & 0x7F) == EndpointFilterDialupATMHost.Data_ENQ[0])
        {
            // suppress ENQ
        }
        else    // other message, insert TNS EXTENSION after it
        {
            int    len  = p_data.length;
            byte[] buf  = new byte [len + 2];
            System.arraycopy (p_data, 0, buf, 0, len);
            // Every other outgoing message gets the two-byte trailer 0xFF 0xFF appended.
            buf[len  ] = (byte) 0xFF;
            buf[len+1] = (byte) 0xFF;
            super.send (buf);
        }
    }

    public void dataEvent (byte[] p_data)
    {
        int    len  = p_data.length;
        if (len < 2)    // too short to carry a TNS EXTENSION
        {
            super.dataEvent (p_data);
            return;
        }
        // The last two bytes are stripped without checking that they are the trailer.
        byte[] buf  = new byte [len - 2];
        System.arraycopy (p_data, 0, buf, 0, len - 2);
        super.dataEvent (buf);
    }
}

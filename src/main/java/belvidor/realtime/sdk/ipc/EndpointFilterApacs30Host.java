package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Host-side framing. Outgoing data becomes STX, data, ETX, LRC. Incoming frames are checked and
 * answered with ACK or NAK. The mutex is not used.
 */
class EndpointFilterApacs30Host implements IEndpointFilter
{

    /**
     * The last frame is kept so that a NAK can resend it.
     */
    byte[] send_data = null;

    private IEndpointFilterSend send_filter = null;
    private IEndpointFilterReceive receive_filter = null;

    int x = 0;

    public void init (Object mutex, Sap sap)
    {
    }

    public void initFilterSend (IEndpointFilterSend send_filter)
    {
        this.send_filter = send_filter;
    }


    /**
     * Closes the connection.
     */
    public void close ()
    {
        send_filter.close();
    }


    /**
     * Sends the provided bytes to the other side.
     * We will wrap data in control characters before sending.
     *
     * TODO: synchronize with this during transmission & reception
     */
    public void send (byte [] data)
    {
        // wrap with control characters
        //
        int len = data.length;
        // Example: 2 data bytes give a 5-byte frame: STX d0 d1 ETX LRC.
        send_data = new byte[len+3];
        send_data[0]  = STX;
        System.arraycopy (data, 0, send_data, 1, len);
        send_data[len+1] = ETX;

        // calculate lrc
        //
        byte lrc = 0;
        int i;
        // The LRC is the XOR of everything after STX up to and including ETX.
        for (i=1; i<len+2; i++)
        {
            lrc ^= send_data[i];
        }
        send_data[len+2] = lrc;

        // send one byte at a time
        //
        System.out.println ("Sending data");
        System.out.println (Format.toHexDump(send_data, "  "));
        for (i=0; i<send_data.length; i++)
        {
            byte[] temp = new byte[1];
            temp[0] = send_data[i];
            // One send call per byte.
            send_filter.send (temp);
        }
    }

    /**
     * Initializes the receive filter functionality.
     * @param receive_filter The filter that data will be received from
     **/
    public void initFilterReceive (IEndpointFilterReceive receive_filter)
    {
        this.receive_filter = receive_filter;
    }


    public void connectedEvent ()
    {
        // ENQ goes out before the layer above is told it is connected.
        send_filter.send (Data_ENQ);
        receive_filter.connectedEvent ();
    }


    public void disconnectedEvent ()
    {
        disconnectedEvent (null);
    }


    public void disconnectedEvent (Throwable exception)
    {
        receive_filter.disconnectedEvent (exception);
    }

    public void dataEvent (byte[] data)
    {
        System.out.println ("Received data");
        System.out.println (Format.toHexDump(data, "  "));

        // Each call is expected to hold a whole frame or a single control byte.
        switch (data[0])
        {
        case ACK:
            System.out.println ("Received ACK");
            break;
        case EOT:
            System.out.println ("Received EOT");
            break;
        case NAK:
            System.out.println ("Received NAK");
            // The whole saved frame is resent in a single send call.
            send_filter.send (send_data);
            break;
        case DLE:
            System.out.println ("Received DLE");
            break;
        case STX:
            // Payload length is the frame length minus STX, ETX and LRC.
            int len = data.length-3;
            byte lrc = 0;
            for (int i=1; i<len+2; i++)
            {
                lrc ^= data[i];
            }
            // On a bad LRC the frame is not passed up. Only a NAK is sent.
            if (lrc != data[len+2])
            {
                send_filter.send (Data_NAK);
                break;
            }
            byte [] received_data = new byte[len];
            System.arraycopy (data, 1, received_data, 0, len);
            receive_filter.dataEvent (received_data);
            send_filter.send (Data_ACK);
            break;
        default:
            // Any other leading byte is a failure.
            throw (new XSoftwareFailure ());
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    ////     CONSTANTS                                                              ////
    /////////////////////////////////////////////////////////////////////////////

    private static final int MAX_DATA = 500;

    // Control characters
    private static final byte STX = (byte) 2;   // start of text
    private static final byte ETX = (byte) 3;   // end of text - marks end of message
    private static final byte EOT = (byte) 4;   // end of transmission - signals request to terminate connection
    private static final byte ENQ = (byte) 5;   // enquiry - used when logging on / off
    private static final byte ACK = (byte) 6;   // acknowledge
    private static final byte DLE = (byte) 16;  // data link escape
    private static final byte NAK = (byte) 21;  // negative acknowledge - NAK or +ENQ message

    // Control character combinations
    public static final byte[] Data_ENQ = { 5 };
    public static final byte[] Data_ACK = { 6 };
    public static final byte[] Data_NAK = { 21 };
    public static final byte[] Data_EOT = { 16, 4 };
}

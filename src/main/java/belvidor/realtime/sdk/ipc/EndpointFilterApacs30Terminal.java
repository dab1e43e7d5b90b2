/*
 * Runs the terminal side of a byte-oriented request/response link as a state machine guarded by
 * the shared mutex. After the lower layer connects it waits for ENQ, lets the layer above send one
 * request with an appended LRC, retransmits it until ACK, then checks the response LRC, ACKs it,
 * passes it up and closes with EOT. Incoming bytes are first rebuilt by packetGatherer into single
 * control bytes or STX...ETX+LRC frames before packetReceived acts on them. Named Timer threads
 * drive timeouts and retries by calling timerExpired under the same mutex.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class EndpointFilterApacs30Terminal implements IEndpointFilter
{
    public void init (Object mutex, Sap sap)
    {
        // Only the mutex is kept; the Sap argument is not used by this filter.
        this.mutex = mutex;
    }

    public void initFilterSend (IEndpointFilterSend send_filter)
    {
        this.send_filter = send_filter;
    }


    /**
     * Closes the connection.
     *
     */
    public void close ()
    {
        synchronized (mutex)
        {
            // Setting DISCONNECTED first makes dataEvent and disconnectedEvent ignore the lower
            // layer from here on, so the callers that also notify the layer above (packetReceived,
            // sendRequest, timerExpired) do so exactly once themselves.
            state = State.DISCONNECTED;
            retries = 0;
            // Clearing every running timer before arming Close means no retry or timeout can fire
            // after the EOT; the Close timer gives the far end m3 = 200 ms before timerExpired
            // forces the lower layer shut.
            stopTimers ();
            startTimer ("Close", m3);
            send_filter.send (Data_EOT);
        }
    }


    /**
     * Sends the provided bytes to the other side.
     * An LRC is appended to data before sending.
     **/
    public void send (byte [] data)
    {
        synchronized (mutex)
        {
            // Valid only after ENQ has been received; once sendRequest moves to WF_ACK, a second
            // send throws.
            if (state != State.RS_REQ)
            {
                throw (new XSoftwareFailure ());
            }

            // copy data, leaving room for the lrc
            //
            int len = data.length;
            send_data = new byte[len+1];
            System.arraycopy (data, 0, send_data, 0, len);
            // The caller supplies the whole frame, first byte included. For 4 bytes {STX, 'A',
            // 'B', ETX}, len becomes 2, the loop XORs indices 1 to 3 ('A' ^ 'B' ^ ETX), and the
            // result lands in the extra slot at index 4, so the leading byte is left out of the
            // LRC.
            len -= 2;

            // calculate lrc
            //
            byte lrc = 0;
            int i;
            for (i=1; i<len+2; i++)
            {
                lrc ^= send_data[i];
            }
            send_data[len+2] = lrc;

            // send
            //
            sendRequest ();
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
        synchronized (mutex)
        {
            // The layer above is not told of the connection yet; that happens only when ENQ
            // arrives. Timer 2 closes the link if no ENQ comes within t2 = 5 s.
            state = State.WF_ENQ;
            retries = 0;
            startTimer ("Timer 2", t2);
        }
    }


    public void disconnectedEvent (Throwable exception)
    {
        synchronized (mutex)
        {
            // Stops a second upward disconnect after close() has already set DISCONNECTED.
            if (state == State.DISCONNECTED)
            {
                return;
            }

            state = State.DISCONNECTED;
            retries = 0;
            stopTimers ();
            receive_filter.disconnectedEvent (exception);
        }
    }

    public void dataEvent (byte[] data)
    {
        synchronized (mutex)
        {
            if (state != State.DISCONNECTED)
            {
                packetGatherer (data);
            }
        }
    }


    private void packetGatherer (byte [] data)
    {
        int len = data.length;
        for (int i=0; i<len; i++)
        {
            // Clears the top bit of every byte in place, in the array the caller passed in, before
            // any byte is matched against the control characters.
            data[i] &= 0x7F;
        }

        int offset = 0;

        // incoming_state and incoming_data_len survive between calls, so a frame split across
        // several dataEvent calls resumes where the previous buffer stopped.
        while (offset < len)
        {
            switch (incoming_state)
            {
            case INCOMING_WF_CMD:
                switch (data[offset])
                {
                    case STX:
                        // Timer 5 abandons a frame that does not reach its LRC within 500 ms.
                        startTimer ("Timer 5", 500);
                        incoming_data[incoming_data_len++] = data[offset++];
                        incoming_state = INCOMING_WF_ETX;
                        break;
                    case ACK:
                    case NAK:
                    case DLE:
                    case EOT:
                    case ENQ:
                        // Bare control bytes become one-byte packets.
                        byte [] packet_data = {data[offset++]};
                        packetReceived (packet_data);
                        incoming_data_len = 0;
                        break;
                    default:
                        // discard
                        offset++;
                        break;
                }
                break;
            case INCOMING_WF_ETX:
                // accumulate data
                int start = offset;
                while ((offset<len) && (data[offset] != ETX))
                {
                    offset++;
                }

                // When ETX is found offset steps past it, so the ETX itself is counted in
                // bytes_read and stored with the frame.
                if (offset != len) // found
                {
                    incoming_state = INCOMING_WF_LRC;
                    offset++;
                }

                int bytes_read = offset - start;
                // The test keeps one slot free for the LRC: with 498 bytes held and 2 more read,
                // 500 >= 500 and the frame is dropped. The skipped bytes are not re-read; parsing
                // resumes at offset in command mode.
                if (incoming_data_len + bytes_read >= incoming_data.length)
                {
                    // frame does not fit in the receive buffer (including the LRC); discard it
                    stopTimer ("Timer 5");
                    incoming_state = INCOMING_WF_CMD;
                    incoming_data_len = 0;
                    break;
                }
                System.arraycopy (data, start, incoming_data, incoming_data_len, bytes_read);
                incoming_data_len += bytes_read;
                break;
            case INCOMING_WF_LRC:
                stopTimer ("Timer 5");
                // Whatever byte follows ETX is taken as the LRC; checking it is left to
                // packetReceived.
                incoming_data[incoming_data_len++] = data[offset++];
                byte [] received_packet = new byte[incoming_data_len];
                System.arraycopy (incoming_data, 0, received_packet, 0, incoming_data_len);
                packetReceived (received_packet);
                incoming_data_len = 0;
                incoming_state = INCOMING_WF_CMD;
                break;
            default:
                throw (new XSoftwareFailure ());
            }
        }
    }


    private void packetReceived (byte [] data)
    {
        final int MAX_RETRIES = 2;
        int len = data.length;
        byte packet_type = data[0];

        // ignore if this is a DLE packet
        //

        if (packet_type == DLE)
        {
            return;
        }

        // close if this is a EOT packet
        //

        if (packet_type == EOT)
        {
            close ();
            receive_filter.disconnectedEvent (null);
            return;
        }

        // act on state / packet type combination
        //

        switch (state)
        {
        case State.WF_ENQ:
            if (    packet_type == ENQ)
            {
                // ENQ is what moves the link to RS_REQ and is the point where the layer above
                // learns it is connected.
                state = State.RS_REQ;
                retries = 0;
                stopTimer ("Timer 2");
                // Timer 3 is stopped only by stopTimers, so the whole request, ACK and response
                // exchange must end within t3 = 30 s of ENQ or the link closes.
                startTimer ("Timer 3", t3);
                receive_filter.connectedEvent ();
            }
            break;
        case State.RS_REQ:
            break;
        case State.WF_ACK:
            if (    packet_type == ACK)
            {
                state = State.WF_RSP;
                stopTimer ("Timer 4");
            }
            else if (   (   packet_type == NAK)
                        ||  (   packet_type == ENQ))
            {
                // NAK and ENQ both trigger a resend through sendRequest, which counts the attempt
                // against the retry limit.
                sendRequest ();
            }
            break;
        case State.WF_RSP:
            if (packet_type == STX)
            {
                // validate lrc
                //
                byte lrc = 0;
                int i;
                // The XOR covers every byte after STX including the received LRC, so a correct
                // frame yields 0.
                for (i=1; i<len; i++)
                {
                    lrc ^= data[i];
                }

                if (lrc != 0)
                {
                    // retries is shared with sendRequest. After one request attempt retries is 1:
                    // a bad LRC sends NAK (2), another sends NAK (3), and a third closes the link.
                    if (retries > MAX_RETRIES)
                    {
                        close ();
                        receive_filter.disconnectedEvent (null);
                        return;
                    }
                    else
                    {
                        send_filter.send (Data_NAK);
                        retries++;
                        break;
                    }
                }

                // send response to layer above
                //

                len-=3;
                byte [] received_data = new byte[len+2];
                System.arraycopy (data, 0, received_data, 0, len+2);
                send_filter.send (Data_ACK);
                receive_filter.dataEvent (received_data);
                // Only one request/response exchange happens per connection; after a good response
                // the link is closed.
                close ();
                receive_filter.disconnectedEvent (null);
            }
            break;
        default:
            throw (new XSoftwareFailure ());
        }
    }

    private void sendRequest ()
    {
        if (send_data == null)
        {
            throw (new XSoftwareFailure ());
        }

        // retries is reset to 0 on ENQ, so sends go out at 0, 1 and 2; the fourth call closes
        // instead.
        if (retries > 2)
        {
            close ();
            receive_filter.disconnectedEvent (null);
        }
        else
        {
            state = State.WF_ACK;
            retries++;
            // If no ACK arrives within t4 = 3 s, Timer 4 calls sendRequest again to retransmit.
            startTimer ("Timer 4", t4);
            send_filter.send (send_data);
        }
    }


    private void timerExpired (String timer_type)
    {
        if (timer_type.equals ("Close"))
        {
            // force a disconnection
            //
            send_filter.close ();
        }
        else if (timer_type.equals ("Timer 2"))
        {
            // timer 2 (typically 5 seconds)
            //
            close ();
            receive_filter.disconnectedEvent (null);
        }
        else if (timer_type.equals ("Timer 3"))
        {
            // timer 3 (typically 30 seconds)
            //
            close ();
            receive_filter.disconnectedEvent (null);
        }
        else if (timer_type.equals ("Timer 4"))
        {
            // timer 4 (typically 3 seconds)
            //
            sendRequest ();
        }
        else if (timer_type.equals ("Timer 5"))
        {
            // timer 5 (typically 500 ms)
            //
            incoming_state = INCOMING_WF_CMD;
            incoming_data_len = 0;
        }
        else
        {
            throw (new XSoftwareFailure ());
        }
    }

    private void startTimer (String name, int timeout)
    {
        // Stopping any timer with the same name first keeps at most one running timer per name.
        stopTimer (name);
        Timer t = new Timer (name, timeout);
        t.start ();
        timers.put (name, t);
    }

    private void stopTimer (String name)
    {
        Timer t = (Timer) timers.remove (name);
        if (t != null)
        {
            // An interrupt during the sleep lands in the catch of Timer.run, so the stopped timer
            // never calls timerExpired.
            t.interrupt ();
        }
    }


    private void stopTimers ()
    {
        Enumeration e = timers.keys ();
        while (e.hasMoreElements ())
        {
            stopTimer ((String)e.nextElement ());
        }
    }


    // fires timerExpired for the named timer once its delay has elapsed
    private class Timer extends Thread
    {
        private String name = null;
        private long delay = 0;

        public Timer (String name, long delay)
        {
            this.name = name;
            this.delay = delay;
        }

        public void run ()
        {
            try
            {
                // Any Throwable, including one thrown by timerExpired, is caught and dropped here.
                sleep (delay);
                synchronized (mutex)
                {
                    // Removing its own entry first means that stopTimers, called from timerExpired
                    // through close, does not interrupt this running thread.
                    timers.remove (name);
                    timerExpired (name);
                }
            }
            catch (Throwable t)
            {
            }
        }
    }

    // CONSTANTS                                                              ////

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

    // States (do not change order)
    private static class State
    {
        static final int DISCONNECTED = 0;
        static final int WF_ENQ = 1;
        static final int RS_REQ = 2;
        static final int WF_ACK = 3;
        static final int WF_RSP = 4;
    }

    private static final byte INCOMING_WF_CMD = 0; // Wait for command
    private static final byte INCOMING_WF_ETX = 1; // Wait for ETX (message terminator)
    private static final byte INCOMING_WF_LRC = 2; // Wait for LRC

    /**
     * state tracks the protocol exchange, while incoming_state separately tracks framing of the
     * byte stream.
     */
    private int state = State.DISCONNECTED;
    private int incoming_state = INCOMING_WF_CMD;
    private int incoming_data_len = 0;
    /**
     * Sized by MAX_DATA, so a frame plus its LRC is limited to 500 bytes.
     */
    private byte [] incoming_data = new byte[MAX_DATA];
    private int retries = 0;
    private byte [] send_data = null;

    private Object mutex = null;
    private Timer timer = null;
    private IEndpointFilterSend send_filter = null;
    private IEndpointFilterReceive receive_filter = null;

    // timer durations (in milliseconds)
    // T2: Time to wait for ENQ after connecting.
    // T3: Time allowed for the request to be sent after ENQ is received.
    private static final int t2 = 5000;
    private static final int t3 = 30000;
    // T4: Time to wait for an outstanding APACS30 message to be acknowledged, effectively representing the time
    //     that should elapse before retrying.
    private static final int t4 = 3000;
    // M3: Time to wait after sending EOT before forcing the connection closed.
    private static final int m3 = 200;


    /**
     * Maps timer names to their running Timer threads; entries go when stopped or when they fire.
     */
    private Hashtable timers = new Hashtable ();
}

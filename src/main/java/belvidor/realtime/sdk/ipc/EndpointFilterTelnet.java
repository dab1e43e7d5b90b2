package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * TCP Telnet filter. Supports basic (Dumb Telnet) mode.
 * 
 * The connectedEvent() is only passed on once SUPPRESS_GO_AHEAD has been negotiated
 * in both directions. Data received before that is dropped.
 */

public class EndpointFilterTelnet extends EndpointFilter
{
    // ---------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------
    
    private boolean connected = false;

    /**
     * Receive-side parser state. It persists between dataEvent calls, so an IAC sequence split
     * across two chunks is still decoded correctly.
     */
    private int incoming_state = IncomingState.WF_DATA;
    
    /**
     * Telnet option codes are one byte (0..255), so every option byte read off the wire is a valid
     * index into the arrays below.
     */
    private static int MAX_OPTIONS = 256;
    /**
     * Per-option negotiation state. *_active means the option is in force, *_wanted is what this
     * side aims for, and do_sent/will_sent mark a request already sent to the peer.
     */
    private boolean[] remote_active = new boolean[MAX_OPTIONS];
    private boolean[] local_active = new boolean[MAX_OPTIONS];
    private boolean[] remote_wanted = new boolean[MAX_OPTIONS];
    private boolean[] local_wanted = new boolean[MAX_OPTIONS];
    private boolean[] do_sent = new boolean[MAX_OPTIONS];
    private boolean[] will_sent = new boolean[MAX_OPTIONS];

    // ---------------------------------------------------------------------
    // EndpointFilterTelnet
    // ---------------------------------------------------------------------
    
    public EndpointFilterTelnet()
    {
        // initialize options we want
        remote_wanted[Options.SUPPRESS_GO_AHEAD] = true;
        // Only SUPPRESS_GO_AHEAD is wanted, in both directions. isInitialized() needs every
        // option's active flag to equal its wanted flag, so this one option alone gates the
        // connection.
        local_wanted[Options.SUPPRESS_GO_AHEAD] = true;
    }
    
    // ---------------------------------------------------------------------
    // Override EndpointFilter
    // ---------------------------------------------------------------------
    
    public void send(byte[] data)
    {
        // Outgoing user data is dropped silently until negotiation completes. Negotiation commands
        // bypass this through sendCommand, which calls super.send directly.
        if (connected)
        {
            super.send(data);
        }
    }
    
    /**
     * The lower connected event is swallowed here. The upper filter only sees connectedEvent from
     * dataEvent, once isInitialized() holds.
     */
    public void connectedEvent()
    {
        // don't pass on the connected event yet. Start option negotiation first, afresh for each
        // connection of this endpoint!
        for (int i = 0; i < MAX_OPTIONS; i++)
        {
            remote_active[i] = local_active[i] = do_sent[i] = will_sent[i] = false;
        }
        negotiate();
    }
    
    /**
     * Byte-at-a-time state machine. An IAC switches to command mode; WILL/WONT/DO/DONT take one
     * more byte as the option code; any other byte is user data.
     */
    public void dataEvent(byte[] data)
    {
        int data_len = data.length;
        int offset = 0;
        while (offset < data_len)
        {
            // Masking gives 0..255, so the byte compares directly with the Command constants and
            // indexes the option arrays without going negative.
            int b = data[offset++] & 0xff;
            
            switch (incoming_state)
            {
                case IncomingState.WF_DATA:
                    if (b == Command.IAC)
                    {
                        incoming_state = IncomingState.WF_CMD;
                    }
                    else
                    {
                        // Non-command bytes go out one at a time. The private dataEvent(int) drops
                        // them while not yet connected.
                        dataEvent(b);
                    }            
                    break;
                case IncomingState.WF_CMD:
                    switch (b)
                    {
                        // GO_AHEAD needs no action, because suppression of it is being negotiated
                        // anyway.
                        case Command.GO_AHEAD:
                            // ignore GO_AHEAD commands
                            incoming_state = IncomingState.WF_DATA;
                            break;
                        case Command.WILL:
                            incoming_state = IncomingState.WF_WILL;
                            break;
                        case Command.WONT:
                            incoming_state = IncomingState.WF_WONT;
                            break;
                        case Command.DO:
                            incoming_state = IncomingState.WF_DO;
                            break;
                        case Command.DONT:
                            incoming_state = IncomingState.WF_DONT;
                            break;
                        default:
                            // should not happen for now
                            EventRecorder.recordEvent(new XSoftwareFailure("Unsupported telnet command received: " + b));
                            disconnectedEvent(null);
                    }
                    break;

                // The state returns to WF_DATA after each option byte, so every negotiation
                // command is exactly three bytes: IAC, verb, option.
                case IncomingState.WF_WILL:
                    processWill(b);
                    incoming_state = IncomingState.WF_DATA;
                    break;
                case IncomingState.WF_WONT:
                    processWont(b);
                    incoming_state = IncomingState.WF_DATA;
                    break;
                case IncomingState.WF_DO:
                    processDo(b);
                    incoming_state = IncomingState.WF_DATA;
                    break;
                case IncomingState.WF_DONT:
                    processDont(b);
                    incoming_state = IncomingState.WF_DATA;
                    break;
    
                default:
                    // should never happen
                    EventRecorder.recordEvent(new XSoftwareFailure("Invalid telnet state " + incoming_state));
                    disconnectedEvent(null);
            }
                    
            // Checked after every byte, so the upper filter is told of the connection at the first
            // byte that completes negotiation. Any following bytes in the same chunk are then
            // forwarded as data.
            if (!connected && isInitialized())
            {
                connected = true;
                super.connectedEvent();
            }
        }
    
        // Runs after each received chunk until connected. The do_sent/will_sent flags keep
        // requests from being repeated on every chunk.
        if (!connected)
        {
            negotiate();
        }
    }
    
    public void disconnectedEvent(Throwable exception)
    {
        // Cleared before passing the event up, so send() and data forwarding stop at once.
        connected = false;
        super.disconnectedEvent(exception);
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------
    
    private boolean isInitialized()
    {
        for (int i = 0; i < MAX_OPTIONS; i++)
        {
            if (local_active[i] != local_wanted[i])
            {
                return false;
            }
            if (remote_active[i] != remote_wanted[i])
            {
                return false;
            }
        }
        return true;
    }
    
    private void negotiate()
    {
        // Only DO/WILL requests are sent here. Refusals (DONT/WONT) are sent only in reply, from
        // processWill/processDo.
        for (int i = 0; i < MAX_OPTIONS; i++)
        {
            if (remote_wanted[i] && !remote_active[i] && !do_sent[i])
            {
                sendCommand(Command.DO, i);
                do_sent[i] = true;
            }
            if (local_wanted[i] && !local_active[i] && !will_sent[i])
            {
                sendCommand(Command.WILL, i);
                will_sent[i] = true;
            }
        }
    }
    
    /**
     * Handles a peer WILL. If the option is already active, nothing is sent; answering would
     * restart the exchange and could make both sides loop.
     */
    private void processWill(int option)
    {
        if (!remote_active[option])
        {
            // Our DO is being confirmed, so no reply is sent.
            if (do_sent[option])
            {
                // we already requested the remote side to do this and now he complies
                remote_active[option] = true;
                do_sent[option] = false;
            }
            else if (remote_wanted[option])
            {
                // remote wants to do it and is needed
                sendCommand(Command.DO, option);
                remote_active[option] = true;
            }
            else
            {
                // remote wants to do it but is not needed
                sendCommand(Command.DONT, option);
            }
        }
    }
    
    /**
     * A WONT either refuses our pending DO or switches off an active option. In both cases the
     * option ends up inactive, so isInitialized() stays false if it was wanted.
     */
    private void processWont(int option)
    {
        if (do_sent[option])
        {
            // the remote side refuses to comply with our DO request; do_sent stays set so the
            // request is not repeated
        }
        else if (remote_active[option])
        {
            // the remote side wants to stop doing this
            remote_active[option] = false;
        }
    }
    
    /**
     * Mirror of processWill for the local side: DO/DONT from the peer against our WILL/WONT.
     */
    private void processDo(int option)
    {
        if (!local_active[option])
        {
            if (will_sent[option])
            {
                // we already offered to do this and now the remote side agrees
                local_active[option] = true;
                will_sent[option] = false;
            }
            else if (local_wanted[option])
            {
                // remote asks us to do it and we want it
                sendCommand(Command.WILL, option);
                local_active[option] = true;
            }
            else
            {
                // remote asks us to do it but we don't want it
                sendCommand(Command.WONT, option);
            }
        }
    }
    
    private void processDont(int option)
    {
        if (will_sent[option])
        {
            // the remote side refuses to comply with our WILL request
            will_sent[option] = false;
        }
        else if (local_active[option])
        {
            // the remote side wants us to stop doing this
            local_active[option] = false;
        }
    }

    /**
     * Wraps one byte as a single-byte array for the next filter.
     */
    private void dataEvent(int data_byte)
    {
        if (!connected)
        {
            return;
        }
        
        // forward to next event
        byte x[] =
        {
            (byte) data_byte 
        };

        super.dataEvent(x);
    }

    /**
     * Builds the three-byte sequence IAC, command, option. For example, DO SUPPRESS_GO_AHEAD is
     * the bytes 255, 253, 3.
     */
    private void sendCommand(int command, int option)
    {
        byte[] x =
        {
            (byte) Command.IAC, (byte) command, (byte) option 
        };

        super.send(x);
    }
    
    /**
     * Data incoming state enumeration
     */
    private static class IncomingState
    {
        static final int WF_DATA      = 0;
        static final int WF_CMD       = 1;
        static final int WF_WILL      = 2;
        static final int WF_WONT      = 3;
        static final int WF_DO        = 4;
        static final int WF_DONT      = 5;
    }

    /**
     * Command enumeration
     */
    private static class Command
    {
        static final int SE         = 240;
        static final int NOP        = 241;
        static final int DATA_MARK  = 242;
        static final int BREAK      = 243;
        static final int INTERRUPT_PROCESS = 244;
        static final int ABORT_OUTPUT = 245;
        static final int ARE_YOU_THERE = 246;
        static final int ERASE_CHARACTER = 247;
        static final int ERASE_LINE = 248;
        static final int GO_AHEAD   = 249;
        static final int SB         = 250;
        static final int WILL       = 251;
        static final int WONT       = 252;
        static final int DO         = 253;
        static final int DONT       = 254;
        static final int IAC        = 255;
    }
    
    private static class Options
    {
        static final int TRANSMIT_BINARY = 0;
        static final int ECHO = 1;
        static final int RCP = 2;
        static final int SUPPRESS_GO_AHEAD = 3;
    }
}

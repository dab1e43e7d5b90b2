package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Base class for filters whose messages have a variable sized header.
 */
public abstract class EndpointFilterVariableHeaderStream extends EndpointFilter
{
    /**
     * Reassembly moves through initial header, then optional remaining header, then body, and then
     * back to the start.
     */
    private int state = State.WF_INITIAL_HEADER;
    
    /**
     * Field initialisers run before any subclass constructor body. getInitialHeaderSize() must
     * therefore not depend on subclass fields set in a constructor.
     */
    private int initial_header_size = getInitialHeaderSize();
    private byte[] initial_header_buf = new byte[initial_header_size];
    private byte[] final_header_buf = null;
    private int buf_offset = 0;
    private int buf_expecting = initial_header_size;
    /**
     * buf always points at the buffer currently being filled. buf_offset and buf_expecting index
     * into it.
     */
    private byte[] buf = initial_header_buf;

    /**
     * Every outgoing message is wrapped by the subclass, which adds the stream header.
     */
    public void send(byte[] data)
    {
        super.send(newPacket(data));
    }
    
    /**
     * Receive data in little chunks. Reassemble the data packet.
     */
    public void dataEvent(byte[] data)
    {
        boolean done_with_packet = false;
        int remaining = data.length;
        int incoming_offset = 0;
        while (remaining > 0)
        {
            // Strictly less than: when the chunk exactly fills the buffer, the else branch runs so
            // that the state advances.
            if (remaining < buf_expecting)
            {
                // add all incoming data to buffer
                System.arraycopy(data, incoming_offset, buf, buf_offset, remaining);

                // update remaining values
                incoming_offset += remaining;
                buf_expecting -= remaining;
                buf_offset += remaining;
                remaining = 0;
            }
            else
            {
                // add all incoming data needed to buffer
                System.arraycopy(data, incoming_offset, buf, buf_offset, buf_expecting);

                // update remaining values. Note that we have still more data here!
                incoming_offset += buf_expecting;
                remaining -= buf_expecting;
                buf_offset += buf_expecting;
                buf_expecting = 0;
            }
            
            if (buf_expecting == 0)
            {
                // we now have all data needed to either enter or complete a state (or both)
                if (state == State.WF_INITIAL_HEADER)
                {
                    // enter next state
                    // call-back and allocate new buffer
                    buf_offset = 0;

                    // The subclass returns the total header size. Only the part not yet read is
                    // still expected. For example, a 4-byte initial header with a total of 10
                    // leaves 6 bytes.
                    int header_remaining = getFinalHeaderSize(initial_header_buf) - initial_header_size;
                    if (header_remaining > 0)
                    {
                    	buf_expecting = header_remaining;
                    	state = State.WF_FINAL_HEADER;
                    }
                    else
                    {
                    	// The whole header has already been read, so the body length comes
                    	// straight from the initial header buffer.
                    	buf_expecting = getBufferSize(initial_header_buf);
                        final_header_buf = initial_header_buf; 
                    	state = State.WF_DATA;
                    }
                    // A negative size from the subclass cannot be allocated. The connection is
                    // dropped instead.
                    if (buf_expecting < 0)
                    {
                        rejectBufferSize(buf_expecting);
                        return;
                    }
                    // A zero-length body completes the packet here. It is never delivered through
                    // completeDataEvent because WF_DATA is not reached.
                    done_with_packet = (buf_expecting == 0);

                    // A fresh body buffer is allocated per packet, because the completed buffer is
                    // handed to the next filter.
                    buf = new byte[buf_expecting];
                }
                else if (state == State.WF_FINAL_HEADER)
                {
                    // enter next state
                    buf_offset = 0;
                    buf_expecting = getBufferSize(buf);
                    if (buf_expecting < 0)
                    {
                        rejectBufferSize(buf_expecting);
                        return;
                    }
                    // The header buffer is kept so completeDataEvent can read it alongside the
                    // body.
                    final_header_buf = buf; 

                    done_with_packet = (buf_expecting == 0);
                    
                    buf = new byte[buf_expecting];
                    state = State.WF_DATA;
                }
                else if (state == State.WF_DATA)
                {
                    // pass data to mate for further processing
                    super.dataEvent(completeDataEvent(final_header_buf, buf));
                    done_with_packet = true;
                }

                // The initial header buffer is reused for the next packet. Its previous contents
                // are overwritten before they are read again.
                if (done_with_packet)
                {
                    // reset
                    buf_offset = 0;
                    buf_expecting = initial_header_size;
                    buf = initial_header_buf;
                    state = State.WF_INITIAL_HEADER;
                }
            }
        }
    }

    /**
     * Records an invalid buffer size, resets the reassembly state and disconnects.
     */
    private void rejectBufferSize(int size)
    {
        EventRecorder.recordEvent(new XSoftwareFailure("Invalid buffer size received: " + size));
        buf_offset = 0;
        buf_expecting = initial_header_size;
        buf = initial_header_buf;
        state = State.WF_INITIAL_HEADER;
        disconnectedEvent(null);
    }

    /**
     * Must be implemented to build a stream header.
     */
    protected abstract byte[] newPacket(byte[] data);

    /**
     * Optional hook for when we have a complete packet. By sub classes.
     * 
     * @param header_buf Header buffer.
     * @param data Message data.
     * 
     * @return Data buffer that will be passed to the next filter. By default the incoming data buffer is returned.
     */
    protected byte[] completeDataEvent(byte[] header_buf, byte[] data)
    {
    	return data;
    }
    
    /**
     * Must return the number of bytes the initial header is expected to be.
     */
    protected abstract int getInitialHeaderSize();

    /**
     * Must return the total header size. It can be the same as the value returned by getInitialHeaderSize().
     */
    protected abstract int getFinalHeaderSize(byte[] initial_header_buf);

    /**
     * Must return the additional number of bytes we expect after the header.
     */
    protected abstract int getBufferSize(byte[] header_buf);


    /**
     * Session state enumeration.
     */
    private static class State
    {
        static final int WF_INITIAL_HEADER     = 0;
        static final int WF_FINAL_HEADER       = 1;
        static final int WF_DATA               = 2;
    }
}

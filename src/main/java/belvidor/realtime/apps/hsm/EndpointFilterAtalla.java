package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.ipc.EndpointFilter;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This endpoint filter is aimed at communication with an ATALLA HSM (hardware
 * security module). The filter checks whether the data received from the peer is
 * in compliance with the ATALLA-protocol.
 */
public class EndpointFilterAtalla extends EndpointFilter {

	// ================
	// private fields
	// ================

	/** the current state of the Atalla filter **/
	private int state = State.WF_SOM;

	/** the current offset in the buffer used to hold the Atalla message **/
	private int buf_offset = 0;

	/** the buffer used to hold a partially received Atalla message **/
	private byte[] buf =
		new byte[SystemProperties.getAsInt("belvidor.realtime.sdk.crypto.atalla.max_message_size", 4096)];

	// =================
	// private classes
	// =================

	/**
	 * Holds a number of states used by the Atalla Endpoint Filter
	 */
	private static class State {
		static final int WF_SOM = 0;
		static final int WF_EOM = 1;
	}

	// =================
	// private contants
	// =================

	/** the Start Of Message **/
	private static final byte SOM = 0x3C;

	/** the End Of Message **/
	private static final byte EOM = 0x3E;

	// ================
	// public methods
	// ================

	public EndpointFilterAtalla() {
	}

	/** send the data to the peer (i.e. call Endpoint.send(data)) */
	public void send(byte[] data) {
		try {
			super.send(data);
		} catch (Throwable t) {
			// Send failures are only printed, never passed back to the caller.
			t.printStackTrace();
		}
	}

	/** Collects the bytes from SOM up to EOM and passes each complete message on */
	public void dataEvent(byte[] data) {
		int remaining = data.length;
		int incoming_offset = 0;

		while (remaining > 0) {
			// A full buffer with no EOM yet means the message exceeds max_message_size (default
			// 4096); the partial message is discarded and the filter restarts, dropping the rest
			// of this chunk.
			if (buf_offset == buf.length) {
				EventRecorder.recordEvent(new XSoftwareFailure("Buffer overflow"));
				disconnectedEvent(null); // to reset all references!
				// reset...
				buf_offset = 0;
				state = State.WF_SOM;
				return;
			}
			switch (state) {
			case State.WF_EOM:
				byte byte_in = data[incoming_offset++];
				buf[buf_offset++] = byte_in;
				switch (byte_in) {
				// The forwarded message includes both the SOM and EOM bytes.
				case EOM:
					byte[] new_msg = Convert.getData(buf, 0, buf_offset);
					receive_filter.dataEvent(new_msg);
					// reset...
					buf_offset = 0;
					state = State.WF_SOM;
					break;
				// A second SOM before EOM restarts the message at that SOM, discarding the bytes
				// collected so far.
				case SOM:
					buf[0] = SOM;
					buf_offset = 1;
					break;
				}
				break;
			default: // State.WF_SOM:
				// Bytes outside a SOM..EOM frame are silently dropped.
				byte_in = data[incoming_offset++];
				switch (byte_in) {
				case SOM:
					buf[0] = SOM;
					buf_offset = 1;
					state = State.WF_EOM;
					break;
				}
				break;
			}
			remaining--;
		}
	}
}

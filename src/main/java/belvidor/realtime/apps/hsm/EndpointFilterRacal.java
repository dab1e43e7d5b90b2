/*
 * Converts between length-prefixed messages on the application side and raw Racal bytes on the
 * wire: send checks and strips a two-byte big-endian length prefix, and dataEvent adds one.
 */
package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.RacalInvalidMessage;
import belvidor.realtime.sdk.ipc.EndpointFilter;
import belvidor.realtime.sdk.util.Convert;

/**
 * The Racal Tcp Endpoint Filter.
 */
public class EndpointFilterRacal extends EndpointFilter {
	public EndpointFilterRacal() {
	}

	/**
	 * Performs the 'reverse' of EndpointFilterHeaderStream
	 */
	public void send(byte[] data) {
		int data_len = data.length;
		int msg_len = -1;
		if (data_len > 2) {
			msg_len = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		}
		// The prefix must match the body exactly; for example, 0x00 0x05 followed by five bytes
		// gives data_len 7, which is sent, while any mismatch is recorded and dropped.
		if (msg_len + 2 == data_len) {
			byte[] new_data = Convert.getData(data, 2, msg_len);
			super.send(new_data);
		} else {
			EventRecorder.recordEvent(new RacalInvalidMessage("Racal Tcp Bridge", new Object[0], data));
			return;
		}
	}

	/**
	 * Performs EndpointFilterHeaderStream
	 */
	public void dataEvent(byte[] data) {
		// Add the 2-byte length to the data buffer
		int msg_len = data.length;
		byte[] new_msg = new byte[2 + msg_len];
		// A 300-byte message gives prefix bytes 1 and 44.
		new_msg[0] = (byte) (msg_len / 256);
		new_msg[1] = (byte) (msg_len % 256);
		System.arraycopy(data, 0, new_msg, 2, msg_len);
		super.dataEvent(new_msg);
	}
}

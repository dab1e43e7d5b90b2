package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStream;
import belvidor.realtime.sdk.util.Convert;

/**
 * This endpoint filter is aimed at communication with a RacalGuardian HSM
 * (hardware security module) in asynchronous mode. NOTE: that the check sum is
 * calculated and inserted into the outgoing message.
 */
public class EndpointFilterRG7000Async extends EndpointFilterHeaderStream {

	// =================
	// private constants
	// =================

	/** Start of Text (STX) **/
	private static final byte STX = 0x02;

	/** End of Text (ETX) **/
	private static final byte ETX = 0x03;

	// ================
	// public methods
	// ================

	public EndpointFilterRG7000Async() {
	}

	/**
	 * Create a new data packet from the given data. The size of data.length will
	 * never be larger than the (value returned by the getMaximumDataPacketSize()
	 * method. This implementation adds 3 bytes front and 2 bytes after 'data'
	 */
	public final byte[] newPacket(byte[] data) {
		// Frame layout is STX, 2-byte big-endian length, data, LRC, ETX; e.g. 300 data bytes give
		// header 02 01 2C and a 305-byte packet. Lengths above 65535 would not fit the two length
		// bytes.
		int len = data.length;
		byte[] buf = new byte[len + 5]; // NOTE that the length is passed
		// over the wire
		buf[0] = STX;
		buf[1] = (byte) ((len >> 8) & 0xFF);
		buf[2] = (byte) (len & 0xFF);
		System.arraycopy(data, 0, buf, 3, len);
		// The LRC covers only the data bytes, indexes 3 to len+2; the STX and length bytes are
		// excluded.
		buf[3 + len] = calcLRC(buf, 3, len + 3);
		buf[4 + len] = ETX;
		return buf;
	}

	/**
	 * This is called when a complete data-packet has been collected by the
	 * EndpointFilterHeader. It returns the actual data that is given to the end
	 * user e.g. the byte-array passed to the dataEvent() method.
	 * 
	 * @param header_buf
	 *            the header-buffer
	 * @param data
	 *            the payload-buffer, from which the data for the user is
	 *            extracted
	 */
	public final byte[] completeDataEvent(byte[] header_buf, byte[] data) {
		// strip the trailing LRC and ETX from 'data'
		byte[] new_data = Convert.getData(data, 0, data.length - 2);
		// The LRC is not checked on receipt; it is simply stripped with the ETX.
		return new_data;
	}

	/**
	 * Returns the size of the next payload buffer given the specified header
	 * buffer.
	 */
	public final int getBufferSize(byte[] header_buf) {
		// Payload size is the length field plus 2 for the trailing LRC and ETX, e.g. 01 2C gives
		// 302.
		int len = (((header_buf[1] & 0xFF) << 8) | (header_buf[2] & 0xFF)) + 2;
		return len;
	}

	/** Returns the size of the header buffer (must be > 0) **/
	public final int getHeaderSize() {
		return 3;
	}

	/**
	 * Performs a Longitudinal Redundancy Check (LRC). The check byte is the XOR
	 * of all bytes from offset up to (but excluding) endpos.
	 */
	public static byte calcLRC(byte[] data, int offset, int endpos) {
		byte lrc = 0; // 0 is XOR 'identity'
		while (offset < endpos)
			lrc = (byte) (lrc ^ data[offset++]);
		return lrc;
	}
}

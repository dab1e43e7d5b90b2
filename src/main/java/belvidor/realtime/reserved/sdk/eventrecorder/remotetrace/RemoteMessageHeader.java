package belvidor.realtime.reserved.sdk.eventrecorder.remotetrace;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Interchange header used when serializing and transmitting messages between
 * Trace Providers and Trace Receivers.
 * 
 */
public class RemoteMessageHeader extends StreamMessage {

	/** Length of the message length field inside the message header (in ascii). */
	public static final int LENGTH_LENGTH = 4;
	/** Length of the message version field inside the message header (in ascii). */
	public static final int LENGTH_MSG_VERSION = 2;
	/** Length of the message type field inside the message header (in ascii). */
	public static final int LENGTH_MSG_TYPE = 2;

	/** Version 1 for the Remote Trace Framework. */
	public static final int MESSAGE_VERSION_V1 = 1;
	
	public static final String FIELDNAME_LENGTH = "field_length";
	public static final String FIELDNAME_VERSION = "field_version";
	public static final String FIELDNAME_MSG_TYPE = "field_msg_type";

	/**
	 * Message types for use in messages sent between Trace Providers and Trace
	 * Receivers.
	 */
	public enum MessageType {
		
		/** Avro serialized Trace Events. */
		AVRO_TRACE_EVENT(1);

		private int type;

		/**
		 * Constructor for a message type.
		 * 
		 * @param type
		 *            message type to set.
		 */
		MessageType(int type) {
			this.type = type;
		}

		/**
		 * Returns the type of the message.
		 * 
		 * @return message type.
		 */
		public int getType() {
			return type;
		}
	}
	
	/**
	 * Field order in the container defines the wire layout: 4 length digits, 2 version characters,
	 * 2 type digits, 8 in all.
	 */
	private static StreamFormatterFieldFixed  length_formatter			 = new StreamFormatterFieldFixed(FIELDNAME_LENGTH, FieldFormatter.getNone(), Validator.getN(), LENGTH_LENGTH);
	private static StreamFormatterFieldFixed  version_formatter			 = new StreamFormatterFieldFixed(FIELDNAME_VERSION, FieldFormatter.getNone(), Validator.getHex(), LENGTH_MSG_VERSION);
	private static StreamFormatterFieldFixed  type_formatter			 = new StreamFormatterFieldFixed(FIELDNAME_MSG_TYPE, FieldFormatter.getNone(), Validator.getN(), LENGTH_MSG_TYPE);
	
	
	private static  StreamFormatterContainer formatter_container         = null;
	
    static  {
    	formatter_container         = new StreamFormatterContainer();
    	formatter_container.add(length_formatter);
    	formatter_container.add(version_formatter);
    	formatter_container.add(type_formatter);
    }

	/**
	 * Constructor for a {@link RemoteMessageHeader} with a message of the
	 * specified type.
	 * 
	 * @param version
	 *            the version number for this message.
	 * @param msg_type
	 *            message type for this header.
	 */
	public RemoteMessageHeader(int version, MessageType msg_type) {
		super(0, formatter_container, true);

		// Length of the message header
		int header_length = LENGTH_LENGTH + LENGTH_MSG_VERSION + LENGTH_MSG_TYPE;
		
		//Set all the field values
		putField(FIELDNAME_LENGTH, header_length,LENGTH_LENGTH);
		putField(FIELDNAME_VERSION, version, LENGTH_MSG_VERSION);
		putField(FIELDNAME_MSG_TYPE, msg_type.getType(), LENGTH_MSG_TYPE);
	}

	public RemoteMessageHeader() {
		super(0, formatter_container, true);
	}
	
	private void putField(String field, int value, int max_len) {
		// Values are left padded with zeros to the field width, so version 1 becomes "01".
		putField(field, Pack.resize(String.valueOf(value), max_len, '0', false));
	}
	
	public int getVersion(){
		// The version is read as decimal even though its field validates as hex, so a hex digit
		// above 9 makes this throw NumberFormatException.
		return Integer.parseInt(getField(FIELDNAME_VERSION));
	}
	
	public int getMsgType(){
		return Integer.parseInt(getField(FIELDNAME_MSG_TYPE));
	}
}

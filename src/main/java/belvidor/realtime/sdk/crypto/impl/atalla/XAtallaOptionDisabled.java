package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.HsmAtallaNspOperationNotAvailable;

/**
 * Thrown by the Atalla crypto implementation when a command (or a feature of a command)
 * is not available because an Atalla option is disabled.
 */
public class XAtallaOptionDisabled extends XCryptoHsmFailure
{
	String atalla_option_number;
	String atalla_option_short_description;

	
	/**
	 * Constructs an instance of this class.
	 * @param operation The operation leading to the exception.
	 * @param atalla_option The Atalla option number.
	 * @param short_description Short textual description of the error.
	 */
	public XAtallaOptionDisabled(String operation, String atalla_option, String short_description) {
		this(operation, atalla_option, short_description, null, null);
	}
	
	/**
	 * Constructs an instance of this class.
	 * @param operation The operation leading to the exception.
	 * @param atalla_option The Atalla option number.
	 * @param short_description Short textual description of the error.
	 * @param field_nr Relevant field number or 00.
	 * @param detail_code Description of more detailed error or null.
	 */
	public XAtallaOptionDisabled(String operation, String atalla_option, String short_description,
			String field_nr, String detail_code) {
		// The detail order is operation, option, description, field and detail, and it must match
		// the event's detail layout. Null field_nr or detail_code values appear as the text
		// "null".
		AEventRecord event_record = new HsmAtallaNspOperationNotAvailable(App.getName(), new String[] {
			operation,
			atalla_option,
			short_description,
			"fieldnr="+field_nr,
			"detailcode="+detail_code
		});
		super.setEventRecord(event_record);
	}

}

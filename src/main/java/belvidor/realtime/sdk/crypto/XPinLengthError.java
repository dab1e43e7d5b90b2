/*
 * Reports an invalid PIN length as an invalid-data failure whose event record names the PIN key
 * and the operation, each null replaced by "<unknown>".
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidData;

/**
* PIN length is invalid.
* */
public final class XPinLengthError extends XInvalidData {

	/**
	 * The implicit XInvalidData() call sets a default record first; setInformation replaces it.
	 */
	public XPinLengthError(String pin_operation, String pin_key_name) {	
		setInformation(pin_operation, pin_key_name);
	}

	public void setInformation(String pin_operation, String pin_key_name) 
	{
		String ifOperation = (pin_operation == null )? "<unknown>" : pin_operation;
		String ifKeyName = (pin_key_name == null )? "<unknown>" : pin_key_name;
		
		// Details keep XInvalidData's field, reason, operation order, so a later setOperation
		// overwrites the operation in slot 2; getName and getOperation still return "<unknown>".
		AEventRecord	event_record = new CryptoInvalidData(new AContext [] { new CryptoKeyContext( ifKeyName ) },
															new String [] {	"PIN", "PIN length is invalid", ifOperation }	);
		
		super.setEventRecord(event_record);
	} 
}

package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoParityError;

/**
* Exception thrown when a key with an invalid parity is detected.
* */
public class XKeyParityError extends XKeyConfigError
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	*/
	public XKeyParityError()
	{
		super();
		// The no-argument form records a parity error with no key or details.
		super.setEventRecord( new CryptoParityError() );
  }

	/**
	* Constructor.
	* @param key_name the name of the key
	* @param given_parity the invalid parity answer to the error
	* @param msg special error message
	*/
	public XKeyParityError(String key_name, Parity given_parity, String msg)
	{
		super();

		// A null parity shows as "<unknown>" and not as a null detail.
		String p = ( given_parity != null ) ? given_parity.getValue() : "<unknown>";

		msg = ( msg != null ) ? msg : "<unknown>";

		AEventRecord event_record = new CryptoParityError(	new String [] { p, msg} );

		// The key context is added only for a non-null name, unlike the other key exceptions,
		// which always add one.
		if (key_name != null)
		{
			event_record.addContext( new CryptoKeyContext( key_name ) );
		}

		super.setEventRecord(event_record);
    }

	/**
	* Constructor.
	* @param name the key name
	* @param given_parity the parity of the key
	*/
	public XKeyParityError(String name, Parity given_parity)
	{
		this(name, given_parity, null);
	}
}

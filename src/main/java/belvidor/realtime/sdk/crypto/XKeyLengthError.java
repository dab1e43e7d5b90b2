package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoKeyLengthError;

/**
* Exception thrown when a key of an invalid length is detected.
* */
public class XKeyLengthError extends XInvalidConfigData
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 */
	public XKeyLengthError()
	{
		// All nulls: the invalid length becomes "<unknown>" and the expected text becomes "not
		// <unknown>".
		this(null, null, null, null);
	}
	
	/**
	* Constructor.
	* @param key_name the name of the key
	*/
	public XKeyLengthError(String key_name)
	{
		this(key_name, null, null, null);
	}
	
	
	/**
	* Constructor.
	* @param invalid_key_length the invalid key length
	* @param expected_key_length the expected key length
	*/
	public XKeyLengthError(DesKeyLength invalid_key_length, DesKeyLength expected_key_length)
	{
		// A single expected length is wrapped in a set, so the expected text is that set's string
		// form.
		this(null, invalid_key_length, DesKeyLengthSet.getFromKeyLength(expected_key_length), null);
	}
	
	/**
	* Constructor.
	* @param length the invalid key length
	* @param expected_lengths the expected key length
	*/
	public XKeyLengthError(DesKeyLength length, DesKeyLengthSet expected_lengths)
	{
		this(null, length, expected_lengths, null);
	}
	
	/**
	* Constructor.
	* @param key_name the name of the key
	* @param length the invalid key length
	*/
	public XKeyLengthError(String key_name, DesKeyLength length)
	{
		this(key_name, length, null, null);
	}
	
	/**
	* Constructor.
	* @param name the name of the key
	* @param length the invalid key length
	* @param expected_lengths the expected key length
	* @param operation the operation which detected the error
	*/
	public XKeyLengthError(String name, DesKeyLength length, 
							DesKeyLengthSet expected_lengths, String operation)
	{
		// With no expected set, the expected text is "not " plus the invalid length; for example a
		// length shown as "single" gives "not single".
		super(name, "key length", 
			(length != null) ? length.toString() : "<unknown>",
			makeExpectedLength(expected_lengths, (length != null) ? length.toString() : "<unknown>"), operation);

		// The same derived strings are recomputed for the event details; the operation is passed
		// through raw.
		AEventRecord event_record = new CryptoKeyLengthError( new AContext [] { new CryptoKeyContext( name ) }
                                                               , new String []     {
                                                                                        (length != null) ? length.toString() : "<unknown>",
                                                                                        makeExpectedLength(expected_lengths, (length != null) ? length.toString() : "<unknown>"),
                                                                                        operation
                                                                                   } );

		super.setEventRecord(event_record);
	}

	//------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------
	
	/**
	* Sets the expected key lengths.
	* @param expected_lengths the expected key lengths
	*/
	@Deprecated
	public void setExpectedLength(DesKeyLengthSet expected_lengths)
	{
		// The fallback uses the stored invalid data, so a null set gives "not " plus that value.
		setExpectedData(makeExpectedLength(expected_lengths, getInvalidData()));
	}
	
	
	
	private static String makeExpectedLength(DesKeyLengthSet expected_length, String default_expected_length)
	{
		// A null set is described only as "not" the invalid value, since no valid lengths are
		// known.
		return ((expected_length == null) ? 
				"not " + default_expected_length : expected_length.toString());
	}
	
}

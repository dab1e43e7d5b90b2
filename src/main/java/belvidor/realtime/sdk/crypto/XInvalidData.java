package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidData;

/**
* Exception thrown when invalid data is detected.
* */
public class XInvalidData extends XCryptoOperationFailure
{
	//------------------------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------------------------

	private static final String UNKNOWN = "<unknown>";

	/** the name of the key if applicable*/
	private String key_name = UNKNOWN;

	/** the name of the field with the invalid data*/
	private String field_name = UNKNOWN;

	/** the reason the data is invalid*/
	private String reason = UNKNOWN;

	/** the operation which detected the invalid data*/
	private String operation = UNKNOWN;

	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	*/
	public XInvalidData()
	{
		super();
		super.setEventRecord( new CryptoInvalidData() );
	}

	/**
	* Constructor.
	* @param key_name the name of the key
	* @param field_name the name of the field with the invalid data
	* @param reason the reason the data is invalid
	* @param operation the crypto operation which detected the error
	*/
	public XInvalidData(String key_name, String field_name, 
				        String reason, String operation)
	{
		super();

		// Each null argument is stored as "<unknown>", so the getters never return null.
		this.key_name 		= ( key_name != null ) ? key_name : UNKNOWN;
		this.field_name 	= ( field_name != null ) ? field_name : UNKNOWN;
		this.reason 		= ( reason != null ) ? reason : UNKNOWN;
		this.operation 		= ( operation != null ) ? operation : UNKNOWN;

		// The event record takes the raw arguments, not the defaulted fields, so a null passed
		// here reaches the context and details as null while the getters report "<unknown>".
		AEventRecord event_record = new CryptoInvalidData( new AContext [] { new CryptoKeyContext( key_name ) },
															 new String [] { field_name, reason, operation } );

		// This replaces whatever event record the superclass constructor set up; setOperation
		// later writes detail index 2, which is the operation slot of this detail array.
		super.setEventRecord(event_record);
	}

	//------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------

	/**
	* Sets the name of the key.
	* @param name the name of the key
	*/
	public void setName(String name)
	{
		// Null becomes "<unknown>" to match the constructor's defaulting.
		this.key_name = (name != null) ? name : UNKNOWN;
		
		// This adds a key context and does not replace one, so calling it after the four-argument
		// constructor leaves two key contexts on the record.
		this.getEventRecord().addContext(new CryptoKeyContext(key_name));
	}
	
	/**
	* @return the name of the key
	*/
	public String getName()
	{
		return key_name;
	}

	/**
	* @return the name of the field with the invalid data
	*/
	public String getFieldName()
	{
		return field_name;
	}

	/**
	* @return the reason the data is invalid
	*/
	public String getReason()
	{
		return reason;
	}

	/**
	* Sets the operation which detected the invalid data.
	* @param operation the operation which detected the invalid data
	*/
	public void setOperation(String operation)
	{
		this.operation = ( operation != null ) ? operation : UNKNOWN;
		
		// Index 2 is the operation position in the { field_name, reason, operation } details built
		// by the constructor.
		this.getEventRecord().setDetail(2, this.operation);
	}
	
	/**
	* @return the operation which detected the invalid data
	*/
	public String getOperation()
	{
		return operation;
	}
}

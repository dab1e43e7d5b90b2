package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoDomainError;

/**
* Exception thrown when a different key domain to the expected
* key domain is attempted to be used.
* */
public class XKeyDomainError extends XInvalidConfigData
{
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------
	
	/**
	* Constructor.
	* @param domain the key domain
	* @param expected_domain the expected key domain
	*/
	public XKeyDomainError(DesKeyDomain domain, DesKeyDomain expected_domain)
	{
		// A null name and operation are passed on, and the superclass defaults them to
		// "<unknown>".
		this(null, domain, expected_domain, null);
	}

	/**
	* Constructor.
	* @param name the key name
	* @param domain the key domain
	* @param expected_domain the expected key domain
	* @param operation the operation which detected the error
	*/
	public XKeyDomainError(String name, DesKeyDomain domain, 
							DesKeyDomain expected_domain, String operation)
	{
		// The field name is fixed to "key domain"; the actual and expected domains fill the
		// invalid and expected data, with null shown as "<unknown>".
		super(name, "key domain", 
				(domain != null) ? domain.toString() : "<unknown>", 
				(expected_domain != null) ? expected_domain.toString() : "<unknown>",
				operation);

		// This replaces the record the superclass built; the operation here is the raw argument
		// and may be null.
		AEventRecord event_record = new CryptoDomainError( new AContext [] { new CryptoKeyContext(name) },
														   new String []	{
														   						(domain != null) ? domain.toString() : "<unknown>", 
														   						(expected_domain != null) ? expected_domain.toString() : "<unknown>",
														   						operation
														   					} );
		super.setEventRecord(event_record);
    }

	/**
	* Constructor.
	* @param name the key name
	* @param domain the key domain
	* @param expected_domain the expected key domain
	* @param operation the operation which detected the error
	*/
	public XKeyDomainError(String name, String domain, 
											String expected_domain, String operation)
	{
		super(name, "key domain", 
			(domain != null) ? domain : "<unknown>", 
			(expected_domain != null) ? expected_domain : "<unknown>",
			operation);

		// domain.toString() on a String returns the same value, so this matches the values given
		// to super.
		AEventRecord event_record = new CryptoDomainError( new AContext[] { new CryptoKeyContext(name) },
														   new String[]	{
														   					(domain != null) ? domain.toString() : "<unknown>",
														   					(expected_domain != null) ? expected_domain.toString() : "<unknown>",
														   					operation
														   				} );
		super.setEventRecord(event_record);
	}
}

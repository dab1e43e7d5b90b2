package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
* This exception is thrown when a DES key entry is not configured correctly.
* */
public abstract class XKeyConfigError extends XCryptoConfigError
{
	//------------------------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------------------------

	/** the key name*/
	private String name = "<unknown>";
	
	/** the operation which detected the error*/
	private String operation = "<unknown>";
	
	//------------------------------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------------------------------

	/**
	* Constructor.
	*/
	protected XKeyConfigError()
	{
		// This constructor leaves name and operation at "<unknown>" and sets no event record of
		// its own; subclasses using it install one.
		super("Key configuration error");
	}
	
	/**
	* Constructor.
	* @param name the key name
	* @param operation the operation which detected the error
	*/
	public XKeyConfigError(String name, String operation)
	{
		// This path does not set an event record, so setName and setOperation rely on the record
		// the superclass or a subclass provides.
		super();
		
		this.name = (name != null) ? name : "<unknown>";
		this.operation = (operation != null) ? operation : "<unknown>";
	}

	//------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------

	/**
	* Sets the key name.
	* @param name the key name
	*/
	public void setName(String name)
	{
		this.name = (name != null) ? name : "<unknown>";
		
		// The context is appended, so repeated calls add one key context each time.
		this.getEventRecord().addContext(new CryptoKeyContext(this.name));
	}
	
	/**
	* @return the key name
	*/
	public String getName()
	{
		return name;
	}

	/**
	* Sets the operation which detected the error.
	* @param operation the operation which detected the error
	*/
	public void setOperation(String operation)
	{
		this.operation = ( operation != null ) ? operation : "<unknown>";
		
		// Detail index 1 is the operation slot only for subclasses whose records put it there.
		this.getEventRecord().setDetail(1, this.operation);
	}
	
	/**
	* @return the operation which detected the error
	*/
	public String getOperation()
	{
		return operation;
	}
}

package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XBelvidor;

//-------------------------------------------------------------------------------------------------
/**
 * This exception is for internal use only. It is thrown when some sanity check values returned by
 * the HSM does not compare favourably with values checked by Belvidor software. This might mean a
 * key mismatch between the HSM and Belvidor software. Appropriate error handling should be done in
 * relation to the value returned from getCommandCode().
 */
//-------------------------------------------------------------------------------------------------
public class XPossibleKeySyncError extends XBelvidor
{
	/**
	 * Command code of the HSM command whose sanity check failed. Handlers branch on this value.
	 */
	private String    command_code;
	private String    result_code;

	/**
	 * The crypto exception that led to this error. It stays null when the first constructor is
	 * used.
	 */
	private XCrypto   original_exception;
   
	/**
	 * This method returns the command code of an hsm command for which this is thrown.
	 */
	public String getCommandCode()
	{
		return command_code;
	}
    
	/**
     * This method returns the result code affecting the HSM command.
	 */
	public String getResultCode()
	{
		return result_code;
	}

	//---------------------------------------------------------------------------------------------
	/**
     * Constructor
     */
	//---------------------------------------------------------------------------------------------
	public XPossibleKeySyncError (
			String     command_code,
			String     result_code
			)
	{
		this.command_code    = command_code;
		this.result_code     = result_code;
		// No underlying crypto failure exists in this case, so getException() returns null.
		this.original_exception = null;
	}
   
	//---------------------------------------------------------------------------------------------
	/**
     * Constructor
     */
	//---------------------------------------------------------------------------------------------
	public XPossibleKeySyncError (
			String     command_code,
			String     result_code,
			XCrypto    original_exception
			)
	{
		this.command_code    = command_code;
		this.result_code     = result_code;
		this.original_exception = original_exception;
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * This method returns the original crypto exception, or null if there was none.
	 */
	//---------------------------------------------------------------------------------------------
	
	public XCrypto getException()
	{
		return original_exception;
	}
}

package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;

/**
 * The no-argument constructor fixes the size and formatter to the plain McM request layout.
 */
public class McmRequest extends McmMsg
{
	/**
	 * @deprecated
	 */
	@Deprecated
	public McmRequest() 
	{
		super(MAX_REQ_SIZE,mcm_request);
	}
	
	/**
	 * Constructs an McmRequest with the given maximum length and formatter.
	 */
	public McmRequest(int max_length, IStreamFormatter formatter) {
		
		super(max_length, formatter);
	}
}

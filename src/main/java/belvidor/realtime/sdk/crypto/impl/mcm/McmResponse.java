package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;

public class McmResponse extends McmMsg
{
	/**
	 * @deprecated
	 * Creates an McM response.
	 */
	@Deprecated
	public McmResponse() 
	{
		// Uses the McM response maximum size and formatter.
		super(MAX_RSP_SIZE,mcm_response);
	}
	
	/**
	 * Constructs an McmResponse.
	 * 
	 * @param max_length
	 *            maximum length of the response message.
	 * @param formatter
	 *            formatter of the response message.
	 */
	public McmResponse(int max_length, IStreamFormatter formatter) {
		
		super(max_length, formatter);
	}
}

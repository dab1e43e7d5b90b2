/*
 * Wraps responses from the RG7000 module using the shared response formatter, and exposes the
 * response code and error code fields as their enum types.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.util.XBelvidor;

public class RG7000Response extends RG7000Msg
{

	public RG7000Response()
	{
		super(RG7000Msg.getResponseMessageFormatter());
	}

	public RG7000Response(int max_length, IStreamFormatter formatter)
	{
		super(max_length, formatter);
	}
	
	public RspCommandCode getRspCommandCode()
	{
		return RspCommandCode.getFromValue(getField(FieldName.RESPONSE_CODE));
	}

	public ErrorCode getErrorCode()
	{
		return ErrorCode.getFromValue(getField(FieldName.ERROR_CODE));
	}	

	public String getCommand() throws XBelvidor
	{
		// Returns the raw RESPONSE_CODE text that getRspCommandCode converts.
		return getField(FieldName.RESPONSE_CODE);
	}

}

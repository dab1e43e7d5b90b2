/*
 * Carries an MCM command failure. The constructor keeps the command and failure codes and builds a
 * description from the MCM result-code table. It also attaches a crypto module failure event
 * record whose details are the operation, command code, failure code and description, in that
 * order.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoModuleFailure;

public class XMcmCommandFailure extends XCryptoHsmFailure
{ 
	String command_code;
	String failure_code;
	String description = null;

	public XMcmCommandFailure(String operation, String command_code, String failure_code)
	{
		if (operation == null) operation = "<unknown>";
		
		this.command_code = command_code;
		this.failure_code = failure_code;
		this.description = "<" + HsmType.MCM + "> - " + 
			McmMsg.ResultCode.getDescription(failure_code);
		
		AEventRecord event_record =
			new CryptoModuleFailure(
				new String[] {operation, command_code, this.failure_code, this.description});
		super.setEventRecord(event_record);
	}

	public XMcmCommandFailure(String command_code, String failure_code)
	{
		this(null, command_code, failure_code);
	}
	
	public void setOperation(String operation)
	{
		// Detail 0 is the operation slot, so this replaces the "<unknown>" placeholder stored when
		// the constructor received no operation.
		this.getEventRecord().setDetail(0, operation);
	}

	public String getCommandCode()
	{
		return command_code;
	}

	public String getFailureCode()
	{
		return failure_code;
	}
	
	public String getDescription()
	{
		return description;
	}
}

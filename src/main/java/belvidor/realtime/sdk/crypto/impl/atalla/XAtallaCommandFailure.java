package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoModuleFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Thrown by the Atalla crypto implementation when a command fails.
 * <p>
 * Detailed checking of the failure can be done by catching this exception:
 * <pre>
 * try
 * {
 *    ...
 *    // some command that sends data to or loads data from Atalla
 *    ...
 * }
 * catch (XAtallaCommandFailure e)
 * {
 *    if (e.getFailureCode().equals(...))
 *    {
 *       ...
 *    }
 * }
 * </pre>
 */
public class XAtallaCommandFailure extends XCryptoHsmFailure
{
	String           command_code;
	String           failure_code;
	String           description = null;
	String           field_nr    = null;
	String           detail_code = null;

	/**
	 * Construct object from the parameters passed by the Atalla CryptoHsm implementation.
	 * The constructed object is then thrown to tell the
	 * Crypto code that an error occured.
	 *
	 * @param operation      the Crypto operation that failed.
	 * @param command_code   Atalla command code.
	 * @param return_code    the Atalla command failure code.
	 */
	public XAtallaCommandFailure(String operation, String command_code,
	                             String return_code)
	{
		this.command_code   = command_code;
		this.failure_code   = return_code;

		// The description is fixed here from the return code. Changing the operation later through
		// setOperation does not rebuild it.
		this.description    = "<Atalla NSP> "+AtallaMsg.ErrorCode.getDescription(return_code);        
		AEventRecord event_record = new CryptoModuleFailure(new String[] {
			operation,
			this.command_code,
			this.failure_code,
			this.description
		});
		super.setEventRecord(event_record);
	}

	public XAtallaCommandFailure(String command_code,
										  String return_code,
										  String field_nr,
										  String detail_code)
	{
		this.command_code = command_code;
		this.failure_code = return_code;
		this.field_nr     = field_nr;
		this.detail_code  = detail_code;

		this.description  = "<"+HsmType.ATALLA+"> - "+AtallaMsg.ErrorCode.getDescription(return_code);
		// A field number of "00" means no particular field, so it is left out. Otherwise the
		// leading zeros are stripped, so "07" is reported as field 7.
		if (field_nr != null && !"00".equals(field_nr)) {
            this.description += (" Field in error="+Pack.strip(field_nr, '0', false, 1)+".");
		}
		if (detail_code != null) {
	        this.description += (" Additional information: "+AtallaMsg.DetailErrorCode.getDetailDescription(detail_code));
		}
        // There is no operation in this constructor, so "unknown" fills detail 0 until
        // setOperation replaces it.
        AEventRecord event_record = new CryptoModuleFailure(new String[] {
            "unknown", // operation
            this.command_code,
            this.failure_code,
            this.description
        });
        super.setEventRecord(event_record);
    }
    
	public XAtallaCommandFailure(String command_code, String return_code)
	{
		// The operation is passed as null. Callers are expected to supply it later through
		// setOperation.
		this(null /*operation*/,command_code,return_code);
	}

	/**
	 * This overwrites only detail 0 of the event record. The description and codes stay as built.
	 */
	public void setOperation(String operation) {
	    // the operation is the first detail of the event record
	    getEventRecord().setDetail(0, operation);
	}

	public String getCommandCode() { return command_code; }
	public String getFailureCode() { return failure_code; } 
	public String getDetailErrorCode() { return detail_code; }
	public String getFieldNr() { return field_nr; }
}

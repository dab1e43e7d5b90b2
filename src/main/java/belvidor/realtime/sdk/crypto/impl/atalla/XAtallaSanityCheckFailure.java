package belvidor.realtime.sdk.crypto.impl.atalla;

import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoModuleFailure;

/**
 * Thrown by the Atalla crypto implementation when the Atalla sanity check fails.
 * <p>
 * Detailed checking of the failure can be done by catching this exception:
 * <pre>
 * try
 * {
 *    ...
 *    // some command that sends data to or loads data from Atalla
 *    ...
 * }
 * catch (XAtallaSanityCheckFailure e)
 * {
 *    ...
 * }
 * </pre>
 */
public class XAtallaSanityCheckFailure extends XCryptoHsmFailure
{
	String           command_code;
	String           failure_code;
	String           description = null;

	/**
	 * This maps each sanity code the Atalla returns to readable text for the event record. The
	 * table is filled once at class load and only read afterwards.
	 */
	private static Hashtable code_descr = new Hashtable(10);
	static {
		// "Y" and "N" are listed even though they describe a sanity check that passed. Any code
		// can reach this constructor, and it is described as it stands.
		code_descr.put("Y",  "PIN block passes the sanity check and is successfully verified"                   );
		code_descr.put("N",  "PIN block passes the sanity check but did not verify"                             );
		code_descr.put("S",  "PIN block contains invalid pad or PIN characters or PIN length is out of range"   );
		code_descr.put("L",  "PIN Length error encountered"                                                     );
		code_descr.put("LO", "PIN length error occurred during processing of Old PIN"                          );
		code_descr.put("NO", "No Old PIN field"                                                                 );
		code_descr.put("SO", "sanity check error occurred during processing of Old PIN"                         );
		code_descr.put("LN", "PIN length error occurred during processing of New PIN"                          );
		code_descr.put("SN", "Sanity check error occurred during processing of New PIN"                        );
	}

	/**
	 * Construct object from the parameters passed by the Atalla CryptoHsm implementation.
	 * The constructed object is then thrown to tell the
	 * Crypto code that an error occured.
	 *
	 * @param operation      the Crypto operation that failed.
	 * @param command_code   Atalla command code.
	 * @param sanity_code    the Atalla sanity check code.
	 */
	public XAtallaSanityCheckFailure(String operation, String command_code,
	                                 String sanity_code)
	{
		this.command_code   = command_code;
		this.failure_code   = sanity_code;

		this.description = "<Atalla NSP> Sanity code failure";
		// A code that is not in the table still throws. The description is then just the generic
		// text, with no bracketed detail.
		String descr = (String)code_descr.get(sanity_code);
		if (descr != null) this.description += " ("+descr+")";
		
		// The details are operation, command code, sanity code and description, in the same layout
		// as XAtallaCommandFailure, so both record the same event type.
		AEventRecord event_record = new CryptoModuleFailure(new String[] {
			operation,
    		this.command_code,
    		this.failure_code,
    		this.description
		});
		super.setEventRecord(event_record);
	}
}

package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.HsmFunctions;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *	Supports certain functions not supported by the standard HSM connection
 *	but that nevertheless have to communicated directly with the HSM.
 *
 */
public class RG7000HsmFunctionsImpl
		 extends AHsmFunctionsImpl
{
	/* **************************************************************************
	*		METHODS
	* **************************************************************************/
	/**
	*	Loads an table of PINs that are excluded from use.
	*	<br>
	*	The PINs are grouped by length and each group is loaded as one table.<br>
	*
	*	@param	hsm_functions		The HSM functions instance,
	*	@param	weak_pins			The weak PINs,
	*	@param  hsm_connection		The HSM connection.
	*/
	public void loadWeakPins(	HsmFunctions hsm_functions, String[] weak_pins, ICryptoConnection hsm_connection	)
						throws XCrypto
	{
		Hashtable pins_by_length = new Hashtable();

		// sort the PINs out by length.
		for (int i = 0; i < weak_pins.length; i++)
		{
			// The whole list is checked before anything is sent, so one bad PIN means no table is
			// loaded.
			if (!isValidWeakPin(weak_pins[i]))
			{
				throw new XInvalidData("(not applicable)", "Excluded PIN Table", "a single PIN must consist of 4 to 12 numeric digits", "Load weak PINs");
			}

			int pin_length = weak_pins[i].length();
			// PINs are grouped by length because each HSM table holds PINs of one length only.
			Vector pins_vector = (Vector) pins_by_length.get(new Integer(pin_length));
			if (pins_vector == null)
			{
				pins_vector = new Vector();
				pins_by_length.put(pin_length, pins_vector);
			}
			pins_vector.add(weak_pins[i]);
		}

		// send all the PINs of each length to the HSM.
		Enumeration keys = pins_by_length.keys();
		// One HSM command per length; the order of the lengths is not fixed, and if a later table
		// fails the earlier ones stay loaded.
		while (keys.hasMoreElements())
		{
			int pin_length = (Integer) keys.nextElement();
			Vector pins_vector = (Vector) pins_by_length.get(pin_length);
			String [] pins = (String[])pins_vector.toArray(new String[pins_vector.size()]);
			loadWeakPinTable(hsm_functions, pins, pin_length, hsm_connection);
		}
	}

	/**
	*	Loads one table of PINs that are excluded from use.
	*	<br>
	*	The PIN table may contain at most 99 PINs.<br>
	*
	*	@param	hsm_functions		The HSM functions instance,
	*	@param	weak_pins			The weak PINs,
	*	@param	pin_length			The length of the PINs,
	*	@param  hsm_connection		The HSM connection.
	*/
	private void loadWeakPinTable(	HsmFunctions hsm_functions, String[] weak_pins,
										int pin_length,  ICryptoConnection hsm_connection
									)
									throws XCrypto
	{
		int pin_count = weak_pins.length;
		// The count field is two digits, so at most 99 PINs fit in one table.
		if (pin_count > 99)
		{
			throw new XInvalidData("(not applicable)", "Excluded PIN Count", "the PIN count may not be more than 99", "Load weak PINs");
		}

		RG7000Request req = new RG7000Request(CommandCode.BM_LOAD_EXCLUDED_PIN_TABLE);
		req.putField(	FieldName.EXCLUDED_PIN_COUNT.value,
						Pack.resize(Integer.toString(pin_count), 2, '0', false));
		req.putField(	FieldName.EXCLUDED_PIN_LENGTH.value,
						Pack.resize(Integer.toString(pin_length), 2, '0', false));

		// load each pin.
		StringBuffer pins_strbuf = new StringBuffer();
		for (int i = 0; i < pin_count; i++)
		{
			// PINs are joined with no separator; the HSM splits them using the declared PIN
			// length.
			pins_strbuf.append(weak_pins[i]);
		}
		req.putField(FieldName.EXCLUDED_PIN_TABLE.value, pins_strbuf.toString());

		RG7000Response rsp = sendAndReceive(hsm_functions, req, hsm_connection);
		processRspCommandAndErrorCode(req, rsp);
	}


	/* **************************************************************************
	*		PROTECTED METHODS
	* **************************************************************************/
	/**
	*	Sends the a request to the HSM and waits for a response.
	*
	*	@param	hsm_functions		The HSM functions instance,
	*	@param	req					The HSM command,
	*	@param	hsm_connection		The connection to the HSM.
	*/
	protected RG7000Response sendAndReceive(	HsmFunctions hsm_functions, RG7000Request req, ICryptoConnection hsm_connection	)
						throws XCrypto
	{
		byte[] rsp_bytes = null;

		// The timeout depends on the command's time category, so slow commands get a longer wait.
		int timeout =  CryptoManager.getHsmCommandTimeoutValue(RG7000MsgFactory.getCommandTimeCategory(req.getCommand()));

		try
		{
			rsp_bytes = hsm_connection.sendAndReceive(req.toMsg(), timeout);
		}
		catch (XStreamBase e)
		{
			// an error has occurred whilst sending the message.
			throw new XCryptoMessageFailure(e, true);
		}

		RG7000Response rsp = new RG7000Response();

		try
		{
			rsp.fromMsg(rsp_bytes);
		}
		catch (XStreamBase e)
		{
			// an error has occurred whilst receiving the response.
			throw new XCryptoMessageFailure(e, false);
		}

		return rsp;
	}

	/**
	*	Processes RG7000StandardError codes, returned in HSM responses. Throws
	*	an exception that best describes the error that occurred.
	*
	*	@param	req - the original request message.
	*	@param	rsp - the concomitant response message
	*/
	protected void processRspCommandAndErrorCode(RG7000Request req, RG7000Response rsp)
							throws XCrypto
	{
		// The response command code is checked first so an out-of-step reply is never read as a
		// result.
		processRspCommandCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(req.getCommandCode(), rsp.getErrorCode());
	}

	/**
	 *	An error is thrown if specified response command does not match up the
	 *	command that was sent.
	 */
	protected void processRspCommandCode(	CommandCode cmd_code, RspCommandCode rsp_cmd_code	)
												throws XCryptoImplError
	{
		if (rsp_cmd_code != cmd_code.getRspCommandCode())
		{
			throw new XCryptoImplError("A response command code (" +
										rsp_cmd_code +
										") that does " +
										"not match the sent command code (" +
										cmd_code +
										") was " +
										"received.",
										HsmType.RACAL
								);
		}
	}

	/**
	*	Processes a RG7000StandardError codes returned in a HSM responses.  Throws
	*	an exception that best describes the error that occurred.
	*
	*	@param	command_code		The command code sent to the HSM,
	*	@param	error_code			The error code returned from the HSM
	*/
	protected void processErrorCode(	CommandCode command_code, ErrorCode error_code	)
												throws XCrypto
	{
		// catch most common error scenarios.
		if (error_code == ErrorCode._00_NO_ERRORS ||
			error_code == ErrorCode._01_VERIFICATION_FAILURE)
		{
			// Verification failure is not an error here; callers that care must check for it
			// themselves.
			return;
		}
		if (error_code == ErrorCode._15_INVALID_INPUT_DATA)
		{
			throw new XCryptoImplError("The HSM received invalid data in the request message.", HsmType.RACAL);

		}
		if (error_code == ErrorCode._17_NOT_IN_AUTHORIZED_STATE)
		{
			throw XCryptoHsmFailure.getOperationNotAuthorized(command_code.value);
		}
		if (error_code == ErrorCode._33_LMK_CHANGE_STORAGE_CORRUPTED
			|| error_code == ErrorCode._40_INVALID_FIRMWARE_CHECKSUM)
		{
			throw XCryptoHsmFailure.getInternalHsmFailure(null,
															command_code.value,
															error_code.getValue(),
															"An internal HSM error occurred."
														);
		}
		if (error_code == ErrorCode._41_INTERNAL_ERROR)
		{
			throw XCryptoHsmFailure.getInternalHsmFailure(null,
														command_code.value,
														error_code.getValue(),
														"An internal HSM error occurred: File storage error"
													);
		}
		if (error_code == ErrorCode._98_TIMEOUT_FAILURE)
		{
			throw new XCryptoCommsFailure("The request was sent to the device, but no response was received.");
		}
		if (error_code == ErrorCode._99_CAPACITY_FAILURE)
		{
			throw new XCryptoCommsFailure("The request timed out while waiting to be serviced.  The HSM may have reached its processing capacity.");
		}
		// Any unmapped code is reported as an implementation error that shows both codes.
		throw new XCryptoImplError("The HSM responded to request with the error code: " +
									error_code.value + ".  The command code in the request was: " +
									command_code + "." ,
									HsmType.RACAL
								);
	}
}

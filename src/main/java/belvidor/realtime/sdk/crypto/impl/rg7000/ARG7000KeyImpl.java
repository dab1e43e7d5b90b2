/*
 * Shared helpers for RG7000 key implementations that send one request to the HSM and turn its
 * reply into exceptions. sendAndReceive sends the request bytes with a timeout chosen by the
 * command's time category and then parses the reply; the key-aware overload also reports the
 * round-trip time, or a timeout, to the key. Callers then run processResponseAndErrorCode. It
 * first checks that the reply code belongs to the request's command, then maps the HSM error code
 * to a specific XCrypto subclass.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.AKey;
import belvidor.realtime.sdk.crypto.AKeyContents;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;

public class ARG7000KeyImpl
{
	/**
	 * Each command code has one expected response code; any other response code means the reply
	 * does not answer this request, and it is reported as an implementation error.
	 */
	protected static void processResponseCode(CommandCode commandCode, RspCommandCode rspCode ) throws XCrypto
	{
    	if (rspCode != commandCode.getRspCommandCode())
    	{
    		String msg = "A response code (" + rspCode.toString() + ") that did " +
                    "not match the command code (" + commandCode + ") was received.";

        	throw new XCryptoImplError( msg, HsmType.RACAL );
    	}
	}
	
	protected static void processErrorCode( CommandCode commandCode, ErrorCode errorCode, AKeyContents contents ) throws XCrypto
	{
		processErrorCode( commandCode, errorCode, null, contents );
	}
	
	/**
	 * Returns normally only for codes 00 and 01, and every other code ends in an exception; codes
	 * not matched below fall to the final generic error, which quotes the code value.
	 */
	protected static void processErrorCode( CommandCode commandCode, ErrorCode errorCode, PinBlockFormat pinBlockFormat, AKeyContents contents ) throws XCrypto
	{
		String name = null;
		String type = null;
		
		if ( errorCode == ErrorCode._00_NO_ERRORS )
		{
			return;
		}
		
		// A verification failure is not treated as an error here; the caller decides how to handle it.
		if ( errorCode == ErrorCode._01_VERIFICATION_FAILURE )
		{
			return;
		}
		
		// The key name and type description feed the parity, PIN block, PAN, PIN length and key
		// type exceptions; when no contents are given, both stay null.
		if (contents != null)
	    {
	    	name = contents.getName();
	    	type = contents.getTypeDescription();
	    }
		
		if ( errorCode == ErrorCode._04_INVALID_KEY_TYPE )
		{
			throw new XCryptoImplError( "An invalid HSM specific key type code was sent in a request message to the HSM.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._05_INVALID_KEY_LENGTH_FLAG )
		{
			throw new XCryptoImplError( "The HSM specific key length indicator was invalid.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._10_SOURCE_KEY_PARITY_ERROR )
		{
			throw new XKeyParityError( name, null, "The parity of the source key was invalid." );
		}
		else if ( errorCode == ErrorCode._11_DESTINATION_KEY_PARITY_ERROR )
		{
			throw new XKeyParityError( name, null, "The parity of the destination key was invalid." );
		}
		else if ( errorCode == ErrorCode._13_MASTER_KEY_PARITY_ERROR )
		{
			// The master key belongs to the HSM itself, so a fixed name is used instead of the
			// caller's key name.
			throw new XKeyParityError( "Master Key", null, "The HSM's master key parity error." );
		}
		else if ( errorCode == ErrorCode._14_PIN_UNDER_LMK_02_03_INVALID )
		{
			throw new XCryptoImplError( "The PIN encrypted under LMK is invalid.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._15_INVALID_INPUT_DATA )
		{
			throw new XCryptoImplError( "The HSM received invalid data in the request message.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._17_NOT_IN_AUTHORIZED_STATE )
		{
			// A null command code leaves the operation null rather than failing at this point.
			String operation = null;
			if (commandCode != null)
			{
				operation = commandCode.value;
			}
			
			throw XCryptoHsmFailure.getOperationNotAuthorized(operation);
		}
		else if ( errorCode == ErrorCode._20_PIN_BLOCK_VALUES_INVALID )
		{
			throw new XInvalidPinBlock( name, pinBlockFormat, null );
		}
		else if ( errorCode == ErrorCode._23_INVALID_PIN_BLOCK_FORMAT )
		{
			throw new XCryptoImplError( "The HSM specific PIN block format code was invalid.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._22_INVALID_ACCOUNT_NUMBER )
		{
			throw new XInvalidData( name, "PAN", "The PAN was invalid.", null );
		}
		else if ( errorCode == ErrorCode._24_INVALID_PIN_LENGTH )
		{
			throw new XPinLengthError( null, name );
		}
		else if ( errorCode == ErrorCode._28_INVALID_KEY_TYPE )
		{
			throw new XKeyTypeError( name, type, null );
		}
		else if ( errorCode == ErrorCode._29_KEY_FUNCTION_NOT_PERMITTED )
		{
			throw new XCryptoImplError( "The function is not permitted on the key.", HsmType.RACAL );
		}
		else if (errorCode == ErrorCode._33_LMK_CHANGE_STORAGE_CORRUPTED || 
				 errorCode == ErrorCode._40_INVALID_FIRMWARE_CHECKSUM ||
				 errorCode == ErrorCode._41_INTERNAL_ERROR || 
				 errorCode == ErrorCode._42_DES_FAILURE)
		{
			// These four codes are grouped as internal HSM failures and reported with the command
			// value and the error code value.
			throw XCryptoHsmFailure.getInternalHsmFailure(null, commandCode.value, errorCode.getValue(), "An internal HSM error occurred.");
		}
		else if ( errorCode == ErrorCode._44_MIGRATION_NOT_ALLOWED )
		{
			throw new XCryptoImplError( "Key migration is not allowed, as the security setting 'Enforce key type 002 separation for PCI HSM compliance' has the value 'Y'.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._45_INVALID_MIGRATE_TO_KEY_TYPE )
		{
			throw new XCryptoImplError( "An invalid destination key type was sent to the HSM in a key migration request message.", HsmType.RACAL );
		}
		else if ( errorCode == ErrorCode._68_COMMAND_HAS_BEEN_DISABLED )
		{
			throw XCryptoHsmFailure.getInternalHsmFailure(null, commandCode.value, errorCode.getValue(), "The command has been disabled");
		}
        else if ( errorCode == ErrorCode._99_CAPACITY_FAILURE )
        {
            // Codes 99 and 98 are reported as comms failures rather than HSM failures; because
            // they come from a parsed response, sendAndReceive has by then already notified the
            // key of a completed operation.
            throw new XCryptoCommsFailure( "The request timed out while waiting to be serviced; " +
                    "the HSM may have reached its processing capacity." );
        }
        else if ( errorCode == ErrorCode._98_TIMEOUT_FAILURE )
        {
            throw new XCryptoCommsFailure( "The request was sent to the device, but no response was received." );
        }
		else
		{
			String msg = "The HSM responded to request with the error code: " + errorCode.value + ". The command code in the request was " + commandCode + ".";
			
			throw new XCryptoImplError( msg, HsmType.RACAL );
		}
	}
	
	/**
	 * Passes no key contents, so any key-related exception carries a null key name and type.
	 */
	protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp) throws XCrypto
	{
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(req.getCommandCode(), rsp.getErrorCode(), null);
	}

    protected static void processResponseAndErrorCode(RG7000Request req, RG7000Response rsp, AKeyContents contents) throws XCrypto
    {
        processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
        processErrorCode(req.getCommandCode(), rsp.getErrorCode(), contents);
    }

	/**
	 * Times the round trip with the wall clock and reports the elapsed milliseconds to the key. A
	 * comms failure instead notifies the key of a timeout and is rethrown unchanged, while other
	 * XCrypto exceptions pass through with no notification.
	 */
	protected static RG7000Response sendAndReceive(AKey	 key, RG7000Request req, ICryptoConnection connection)
	throws XCrypto
	{
		RG7000Response rsp = null;
		
		try
		{
			long timestampSend = System.currentTimeMillis();
			
			rsp = sendAndReceive(req, connection);
			
			long timestampRecv = System.currentTimeMillis();
			
			// For example, a send at 1000 ms and a receipt at 1250 ms report 250 to the key.
			int sendReceiveDelta = (int)(timestampRecv - timestampSend);
			
			key.notifyOperationCompleted(sendReceiveDelta);
			
			return rsp;
		}
		catch (XCryptoCommsFailure e)
		{
			key.notifyOperationTimedOut();
			throw e;
		}
	}
	
	/**
	 * Send and parse errors are both wrapped in XCryptoMessageFailure, and the boolean tells them
	 * apart: it is true when the error came from the send call and false when it came from parsing
	 * the reply.
	 */
	protected static RG7000Response sendAndReceive(RG7000Request req, ICryptoConnection connection)
	throws XCrypto
	{
		RG7000Response rsp = new RG7000Response();
		byte[] rspBytes = null;
		String reqCmd = req.getCommand();
		// The timeout depends on the request's command: the factory maps the command to a time
		// category, and CryptoManager supplies that category's timeout.
		int timeout = CryptoManager.getHsmCommandTimeoutValue(RG7000MsgFactory.getCommandTimeCategory(reqCmd));
		
		// Sending 
		try
		{
			rspBytes = connection.sendAndReceive(req.toMsg(), timeout);
		}
		catch (XStreamBase e)
		{
			throw new XCryptoMessageFailure(e, true);
		}

		// Getting response
		try
		{
			rsp.fromMsg(rspBytes);
		}
		catch (XStreamBase e)
		{
			throw new XCryptoMessageFailure(e, false);
		}

		return rsp;
	}
	
	/**
	 * This base class reports no support for Thales key blocks.
	 */
	public boolean supportsThalesKeyBlocks()
	{
		return false;
	}
	
	/**
	 * Subclasses must override this; calling the base version always throws XAbstractMethodCalled,
	 * naming this class, the runtime class and the method.
	 */
	protected String getKeyUsage(DesKey key) throws XCrypto
	{
		throw new XAbstractMethodCalled(ARG7000KeyImpl.class, this.getClass(), "getKeyUsage");
	}
}

package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IPkiKeyImpl;
import belvidor.realtime.sdk.crypto.PkiKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;

/**
 * Request and response handling shared by the PKI public and private key implementations of the
 * Racal Payment Guardian 7000 series of hardware security modules.
 */
public abstract class RG7000PkiKeyImpl extends ARG7000KeyImpl implements IPkiKeyImpl
{
	/**
	 * DER encoded DigestInfo prefixes (PKCS #1) that go before the hash value of each hash
	 * algorithm: a SEQUENCE of the AlgorithmIdentifier and the OCTET STRING header of the hash.
	 */
	private static final byte[] MD5_DIGEST_INFO_PREFIX = new byte[] {
		0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };
	/**
	 * Each prefix fits only its own hash length. SHA-1 gives 15 prefix bytes plus 20 hash bytes,
	 * 35 bytes in all.
	 */
	private static final byte[] SHA_1_DIGEST_INFO_PREFIX = new byte[] {
		0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };
	/**
	 * SHA-256 gives 19 prefix bytes plus 32 hash bytes, 51 bytes of DigestInfo.
	 */
	private static final byte[] SHA_256_DIGEST_INFO_PREFIX = new byte[] {
		0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

	/**
	 * Always true: the keys live under the keys of the HSM.
	 */
	public boolean isHardwareBased()
	{
		return true;
	}

	/**
	 * Nothing is held between calls, so there is nothing to release.
	 */
	public void close() throws XCrypto
	{
	}

	/**
	 * Sends the request over the connection and parses the response, notifying the key of the
	 * time the operation took or of its timeout.
	 */
	protected static RG7000Response sendAndReceive(PkiKey key, RG7000Request req, ICryptoConnection connection)
		throws XCrypto
	{
		try
		{
			// Only the exchange itself is timed. The int cast holds for durations up to about 24
			// days.
			long timestamp_send = System.currentTimeMillis();

			RG7000Response rsp = sendAndReceive(req, connection);

			// Reached whenever a response arrives, even one with an HSM error code, because error
			// codes are only checked after this method returns.
			key.notifyOperationCompleted((int) (System.currentTimeMillis() - timestamp_send));

			return rsp;
		}
		catch (XCryptoCommsFailure e)
		{
			// Only comms failures count as timeouts for the key.
			key.notifyOperationTimedOut();
			// The original failure is rethrown after the notification. Other XCrypto exceptions
			// pass through without either notification.
			throw e;
		}
	}

	/**
	 * Checks that the response answers the request, then raises any error the HSM reported.
	 */
	protected void processResponseAndErrorCode(PkiKey key, String operation, RG7000Request req, RG7000Response rsp)
		throws XCrypto
	{
		// The command code is checked first, so a response to a different command is rejected
		// before its error code is read.
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());
		processErrorCode(key, operation, req.getCommandCode(), rsp.getErrorCode());
	}

	/**
	 * Raises the exception for the standard error codes of the HSM. Subclasses handle the codes
	 * of their own commands first and call this for the rest. Only "00" returns normally.
	 */
	protected void processErrorCode(PkiKey key, String operation, CommandCode command_code, ErrorCode error_code)
		throws XCrypto
	{
		// Codes are compared by reference, so error_code must be one of the ErrorCode constants to
		// match any branch.
		if (error_code == ErrorCode._00_NO_ERRORS)
		{
			return;
		}

		// The key name is looked up only once an error has to be reported.
		String name = new CryptoPkiKeyContext(key).getName();

		// Codes 02 and 27 both end as XKeyLengthError, so callers cannot tell them apart.
		if (error_code == ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP)
		{
			throw new XKeyLengthError(name);
		}
		else if (error_code == ErrorCode._04_INVALID_KEY_TYPE)
		{
			throw new XCryptoImplError("An invalid HSM specific key type code was sent in a request message to the HSM.", HsmType.RACAL);
		}
		else if (error_code == ErrorCode._05_INVALID_KEY_LENGTH_FLAG)
		{
			throw new XCryptoImplError("The HSM specific key length indicator was invalid.", HsmType.RACAL);
		}
		else if (error_code == ErrorCode._10_SOURCE_KEY_PARITY_ERROR)
		{
			throw new XKeyParityError(name, null, "The parity of the source key was invalid.");
		}
		else if (error_code == ErrorCode._11_DESTINATION_KEY_PARITY_ERROR)
		{
			throw new XKeyParityError(name, null, "The parity of the destination key was invalid.");
		}
		else if (error_code == ErrorCode._13_MASTER_KEY_PARITY_ERROR)
		{
			// The master key is reported under the fixed name "Master Key", not under the name of
			// the key in use.
			throw new XKeyParityError("Master Key", null, "The HSM's master key parity error.");
		}
		else if (error_code == ErrorCode._15_INVALID_INPUT_DATA)
		{
			throw new XCryptoImplError("The HSM received invalid data in the request message.", HsmType.RACAL);
		}
		else if (error_code == ErrorCode._17_NOT_IN_AUTHORIZED_STATE)
		{
			String operation_code = null;
			// A null command code is passed on as a null operation code instead of failing here.
			if (command_code != null)
			{
				operation_code = command_code.value;
			}
			throw XCryptoHsmFailure.getOperationNotAuthorized(operation_code);
		}
		else if (error_code == ErrorCode._22_INVALID_ACCOUNT_NUMBER)
		{
			throw new XInvalidData(name, "PAN", "The PAN was invalid.", operation);
		}
		else if (error_code == ErrorCode._27_INCOMPATIBLE_KEY_LENGTH)
		{
			throw new XKeyLengthError(name);
		}
		else if (error_code == ErrorCode._28_INVALID_KEY_TYPE)
		{
			// The casts select the String overload of the constructor when both arguments are
			// null.
			throw new XKeyTypeError(name, (String) null, (String) null);
		}
		else if (error_code == ErrorCode._29_KEY_FUNCTION_NOT_PERMITTED)
		{
			throw new XCryptoImplError("The function is not permitted on the key.", HsmType.RACAL);
		}
		else if (error_code == ErrorCode._33_LMK_CHANGE_STORAGE_CORRUPTED
				|| error_code == ErrorCode._40_INVALID_FIRMWARE_CHECKSUM
				|| error_code == ErrorCode._41_INTERNAL_ERROR
				|| error_code == ErrorCode._42_DES_FAILURE)
		{
			// The four codes share one exception type; the HSM's own error code is passed along so
			// the cause can still be told apart.
			throw XCryptoHsmFailure.getInternalHsmFailure(operation, command_code.value, error_code.getValue(),
					"An internal HSM error occurred.");
		}
		else if (error_code == ErrorCode._99_CAPACITY_FAILURE)
		{
			// Capacity and timeout codes are raised as comms failures, like a connection timeout.
			throw new XCryptoCommsFailure("The request timed out while waiting to be serviced; " +
					"the HSM may have reached its processing capacity.");
		}
		else if (error_code == ErrorCode._98_TIMEOUT_FAILURE)
		{
			// Codes 98 and 99 are raised after sendAndReceive has returned, so
			// notifyOperationTimedOut is not called for them even though the exception type
			// matches.
			throw new XCryptoCommsFailure("The request was sent to the device, but no response was received.");
		}
		else
		{
			// Every code without its own branch ends here, including subclass codes passed on to
			// this method.
			String msg = "The HSM responded to request with the error code: " + error_code.value
					+ ". The command code in the request was " + command_code + ".";
			throw new XCryptoImplError(msg, HsmType.RACAL);
		}
	}

	/**
	 * Hashes the data and returns the DER encoded DigestInfo of the hash, the form in which the
	 * hash is signed and verified under PKCS #1 v1.5 (sent with hash identifier "04", no hash).
	 * 
	 * @throws NoSuchAlgorithmException if the hash algorithm is not available.
	 */
	protected static byte[] hashAndDEREncode(byte[] data, EPkiSignatureHashAlgo hash_algorithm)
		throws NoSuchAlgorithmException
	{
		String digest_name;
		byte[] prefix;

		// A null hash_algorithm makes this switch throw NullPointerException, not
		// NoSuchAlgorithmException.
		switch (hash_algorithm)
		{
			case MD5:
				digest_name = "MD5";
				prefix = MD5_DIGEST_INFO_PREFIX;
				break;
			case SHA_1:
				digest_name = "SHA-1";
				prefix = SHA_1_DIGEST_INFO_PREFIX;
				break;
			case SHA_256:
				digest_name = "SHA-256";
				prefix = SHA_256_DIGEST_INFO_PREFIX;
				break;
			default:
				// Any other enum value is refused, so adding a hash algorithm needs both a case
				// here and its DigestInfo prefix.
				throw new NoSuchAlgorithmException("Unsupported hash algorithm: " + hash_algorithm);
		}

		// The Java SE platform requires MD5, SHA-1 and SHA-256, so getInstance fails here only on
		// a non-conforming runtime.
		byte[] hash = MessageDigest.getInstance(digest_name).digest(data);

		// The result is the prefix followed directly by the hash, with nothing in between.
		byte[] digest_info = new byte[prefix.length + hash.length];
		System.arraycopy(prefix, 0, digest_info, 0, prefix.length);
		System.arraycopy(hash, 0, digest_info, prefix.length, hash.length);
		return digest_info;
	}
}

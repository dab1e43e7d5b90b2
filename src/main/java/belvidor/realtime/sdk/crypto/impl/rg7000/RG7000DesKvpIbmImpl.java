package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpIbmImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.crypto.XWeakPin;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * RG7000 implementation of the IBM-method Key-Verification-Pair (KVP) API.
 */
public class RG7000DesKvpIbmImpl
	extends RG7000DesKvpImpl
	implements IDesKvpIbmImpl
{

	/**
	 * Twelve '0' characters ("000000000000"). This is the all-zero offset that generatePin treats
	 * the same as a null offset.
	 */
	protected static final String EMPTY_OFFSET = Pack.resize("", 12, '0', true);
	
	// /////////////////////////////////////////////////////////////////////////
	//	IDesKvpIbmImpl interface methods
	// /////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see IDesKvpIbmImpl
	 */
	@Override
	public void generatePin(
		int		pin_length,
		String	pan,
		String	current_pin_offset,
		String	decimalization_table,
		String	validation_data,
		StringBuffer	out_new_pin_offset,
		StringBuffer	out_pin_in_clear,
		DesKey	key,
			ICryptoConnection	connection)
		throws XCrypto
	{
		DesKeyContents contents = key.getContents(); 
		
		// Key must be single- or double-length to use as PVK
		if (contents.getLength() != DesKeyLength.SINGLE && contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(contents.getName(), contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "Generate IBM PIN");

		// Get formatted PAN (right-most 12 digits, excluding check digit)
		String formatted_pan = formatPan(pan, '0');
				
		// Both branches below always assign it. The value is a PIN encrypted under the LMK, not a
		// cleartext PIN.
		String encrypted_pin = null;
		
		// If no offset provided, generate a random PIN.  Otherwise, derive from offset.
		if (current_pin_offset == null)
			encrypted_pin = generateRandomPin(formatted_pan, pin_length, key, connection);
		else
			encrypted_pin = derivePin(current_pin_offset, pin_length, pan, formatted_pan, decimalization_table, validation_data, key, connection);
		
		// Extract cleartext PIN if requested
		if (out_pin_in_clear != null)
		{
			// Decrypted with the same key and formatted PAN that produced encrypted_pin, so the
			// clear PIN matches the offset returned.
			String clear_pin = decryptPin(key, encrypted_pin, formatted_pan, connection);
			
			// Set data to receive output
			out_pin_in_clear.append(clear_pin);
		}
		
		// Set new pin offset to generate
		// Check if input is null, or all "0", i.e. IBM-3624 blank pin offset
		if (current_pin_offset == null || current_pin_offset.equals(EMPTY_OFFSET))
		{
			// A new offset is computed only for a null or all-zero input. Any other
			// caller-supplied offset is passed back unchanged, because the derived PIN already
			// matches it.
			current_pin_offset = generatePinOffset(encrypted_pin, pin_length, pan, decimalization_table, validation_data, key, connection);
		}
		
		// Set data to receive results
		out_new_pin_offset.append(current_pin_offset);
		return;
	}
			
	/**
	 * @see IDesKvpIbmImpl
	 */
	@Override
	public void generatePin(
		int			pin_length,
		String		pan,
		String		decimalization_table,
		String		validation_data,
		DesKwp		kwp_for_output_pinblock,
		StringBuffer		out_new_pin_offset,
		StringBuffer		out_pin_in_clear,
		StringBuffer		out_pin_block_under_kwp,
		DesKey		key,
			ICryptoConnection	connection)
		throws XCrypto
	{
		DesKeyContents contents = key.getContents(); 
		
		// Key must be single- or double-length to use as PVK
		if (contents.getLength() != DesKeyLength.SINGLE && contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(contents.getName(), contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "Generate IBM PIN");

		// Get formatted PAN (right-most 12 digits, excluding check digit)
		String formatted_pan = formatPan(pan, '0');
				
		// Generate a new random internal PIN
		String encrypted_pin = generateRandomPin(formatted_pan, pin_length, key, connection);
				
		
		// Convert output PIN-block to KWP 
		kwp_for_output_pinblock.getContents();
		// This is given the unformatted PAN, while the LMK-side calls use formatted_pan.
		String output_pinblock = this.translatePinFromLmkToZpk(encrypted_pin, pan, kwp_for_output_pinblock, connection);

		// Generate PIN offset using internal PIN
		String pin_offset = generatePinOffset(encrypted_pin, pin_length, pan, decimalization_table, validation_data, key, connection);
		
		// Extract cleartext PIN if requested
		if (out_pin_in_clear != null)
		{
			String clear_pin = decryptPin(key, encrypted_pin, formatted_pan, connection);
			
			// Set data to receive output
			out_pin_in_clear.setLength(0);
			// Cleared first so the buffer holds only this call's PIN.
			out_pin_in_clear.append(clear_pin);
		}
		
		// Set data to receive results
		out_new_pin_offset.setLength(0);
		out_new_pin_offset.append(pin_offset);
		
		// Every output buffer in this overload is cleared before writing, so reused buffers carry
		// no stale data.
		out_pin_block_under_kwp.setLength(0);
		out_pin_block_under_kwp.append(output_pinblock);
		return;
	}
			
	/**
	 * @see IDesKvpIbmImpl
	 */
	@Override
	public String generatePinOffset(
		String	encrypted_pin_block,
		int		pin_length,
		String	pan,
		String	decimalization_table,
			String		validation_data,
			DesKey		kwp,
			DesKey		kvp,
			ICryptoConnection	connection)
		throws XCrypto,
			XPossibleKeySyncError
	{
		// Get KWP contents
		kwp.getContents();
		
		// Get PVK contents
		DesKeyContents kvp_contents = kvp.getContents();
		
		// Check key length is suitable for generating offset (i.e. single- or double-length)
		if (kvp_contents.getLength() != DesKeyLength.SINGLE && kvp_contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(kvp_contents.getName(), kvp_contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "Generate IBM PIN Offset");
				
		// The parity, PIN-block and PIN-length errors come from nested requests, with no single
		// command or response code at this level. They are rewrapped as possible key-sync errors
		// with "<unknown>" command and code.
		try
		{
			// Convert PIN-block to LMK pin-block
			String pin_under_lmk = translatePinToLmk(encrypted_pin_block, pan, kwp, connection);
			
			// Generate PIN offset
			return generatePinOffset(pin_under_lmk, pin_length, pan, decimalization_table, validation_data, kvp, connection);
		}
		catch (XKeyParityError x)
		{
			// The operation name is set on the cause so the wrapped error reports the outer
			// operation, not the nested one.
			x.setOperation("generate PIN offset");
			throw new XPossibleKeySyncError("<unknown>", "<unknown>", x);
		}
		catch (XInvalidPinBlock x)
		{
			x.setOperation("generate PIN offset");
			throw new XPossibleKeySyncError("<unknown>", "<unknown>", x);
		}
		catch (XPinLengthError x)
		{
			// PIN-Length errors at this level could be just about anything wrong, as we can't verify the user-supplied length of the PIN.
			//	Basically, something is out of sync, and we don't know what
			throw new XPossibleKeySyncError("<unknown>", "<unknown>", x);
		}
	}
			
	/**
	 * @see IDesKvpIbmImpl
	 */
	@Override
	public boolean verifyPin(
		String		encrypted_pin_block,
		String		pan,
		String		pin_offset,
		String		decimalization_table,
		String		validation_data,
		DesKey		kwp,
		DesKey		kvp,
			ICryptoConnection	connection)
		throws XCrypto,
			XPossibleKeySyncError
	{
		// Get KWP contents
		DesKeyContents kwp_contents = kwp.getContents();
		
		// Get PVK contents
		DesKeyContents kvp_contents = kvp.getContents();
		
		// Both keys are validated, and their storage schemes compared, before any request is
		// built.
		verifyDesKeyContents(kwp_contents);
		verifyDesKeyContents(kvp_contents);
		
		failIfIncompatibleStorageSchemes(kwp_contents, kvp_contents, "IBM PIN verification");
		
		// Check key length is suitable for generating offset (i.e. single- or double-length)
		if (kvp_contents.getLength() != DesKeyLength.SINGLE && kvp_contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(kvp_contents.getName(), kvp_contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "IBM PIN verification");
				
		// This must be computed before pin_offset is padded below, or it would always be "12". It
		// is the offset's own length as two digits, so "1234" gives "04".
		String	check_length = Pack.resize(Integer.toString(pin_offset.length()), 2, '0', false);
		String	pin_block_format_code = getRG7000PinBlockFormat(kwp_contents.getPinBlockFormat());
		String	kwp_under_lmk = getKeyUnderLmk(kwp_contents);
		String	kvp_under_lmk = getKeyUnderLmk(kvp_contents);
		
		// The PAN is formatted according to the KWP's PIN block format, unlike the generation
		// paths, which always use '0'.
		pan = formatPan(pan, kwp_contents.getPinBlockFormat());

		// Pad offset to correct max length of 12 digits
		pin_offset = Pack.resize(pin_offset, 12, 'F', true);
		
		// EA is the interchange (ZPK) form. It is replaced by DA below when the KWP belongs to the
		// terminal domain.
		RG7000Request		req = new RG7000Request(CommandCode.EA_VERIFY_INTERCHANGE_PIN_IBM);

		// Default key name is ZPK
		FieldName kwp_field = FieldName.ZPK;
		
		// Test target domain of KWP
		if (kwp_contents.getDomain() == DesKeyDomain.TERMINAL)
		{
			// If domain is terminal, override target field
			req = new RG7000Request(CommandCode.DA_VERIFY_TERMINAL_PIN_IBM);
			// The terminal command expects the working key in the TPK field, so the field name
			// must change together with the command.
			kwp_field = FieldName.TPK;
		}
		
		// Set key fields
		req.putField(kwp_field, kwp_under_lmk);
		req.putField(FieldName.PVK, kvp_under_lmk);
		
		// Fixed at 12 to match the 12-digit padded offset field.
		req.putField(FieldName.MAXIMUM_PIN_LENGTH, "12");
		
		req.putField(FieldName.PIN_BLOCK, encrypted_pin_block);
		req.putField(FieldName.PIN_BLOCK_FORMAT_CODE, pin_block_format_code);
		req.putField(FieldName.CHECK_LENGTH, check_length);
		req.putField(FieldName.ACCOUNT_NUMBER, pan);
		req.putField(FieldName.DECIMALIZATION_TABLE, decimalization_table);
		req.putField(FieldName.PIN_VALIDATION_DATA, validation_data);
		req.putField(FieldName.OFFSET, pin_offset);
		
		// The request is sent under the PVK.
		RG7000Response rsp = sendAndReceive(kvp, req, connection);
		
		ErrorCode error_code = rsp.getErrorCode();
		
		// Treat RG7000 error 01 as "PIN verification failed" instead of an 
		//	exception.
		if (error_code == ErrorCode._01_VERIFICATION_FAILURE)
            return false;
		
		// Error 02 is not processed as an error; the result is
		//	reported as success.
		else if (error_code == ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP)
		{
			return true;
		}
		
		// If there was an error, the exception will be thrown.  
		//	Otherwise we assume success.  Note, however, that there is
		//	no return from the above function so we return true
		try
		{
			// Parity, PIN-block and PIN-length failures from the response are rethrown as possible
			// key-sync errors, carrying the command and device error code.
			processResponseAndErrorCode(req, rsp, kwp_contents.getPinBlockFormat(), kvp_contents);
			return true;
		}
		catch (XKeyParityError x)
		{
			x.setOperation("verify IBM PIN");
			throw new XPossibleKeySyncError(req.getCommand().toString(), error_code.toString(), x);
		}
		catch (XInvalidPinBlock x)
		{
			x.setOperation("verify IBM PIN");
			throw new XPossibleKeySyncError(req.getCommand().toString(), error_code.toString(), x);
		}
		catch (XPinLengthError x)
		{
			// PIN-Length errors at this level could be just about anything wrong, as we can't verify the user-supplied length of the PIN.
			//	Basically, something is out of sync, and we don't know what
			throw new XPossibleKeySyncError(req.getCommand().toString(), rsp.getErrorCode().toString(), x);
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	//	Protected methods
	// /////////////////////////////////////////////////////////////////////////

	protected String generatePinOffset(
			String	pin_under_lmk,
			int		pin_length,
			String	pan,
			String	decimalization_table,
			String	validation_data,
			DesKey	key,
				ICryptoConnection	connection)
			throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		
		verifyDesKeyContents(contents);
				
		// Check key length is suitable for generating offset
		if (contents.getLength() != DesKeyLength.SINGLE && contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(contents.getName(), contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "Generate IBM PIN Offset");
			
		// Get formatted PAN (right-most 12 digits, excluding check digit)
		String formatted_pan = formatPan(pan, '0');
		
		String	kvp = getKeyUnderLmk(contents);
		// Two-digit PIN length, left-padded with '0': a length of 4 gives "04".
		String	check_length = Pack.resize(Integer.toString(pin_length), 2, '0', false);

		RG7000Request req = new RG7000Request(CommandCode.DE_GENERATE_IBM_PIN_OFFSET);
		req.putField(FieldName.PVK, kvp);
		req.putField(FieldName.PIN, pin_under_lmk);
		req.putField(FieldName.CHECK_LENGTH, check_length);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);
		req.putField(FieldName.DECIMALIZATION_TABLE, decimalization_table);
		req.putField(FieldName.PIN_VALIDATION_DATA, validation_data);

		RG7000Response rsp = sendAndReceive(key, req, connection);
		
		ErrorCode error_code = rsp.getErrorCode();
		
		// Check for specific errors
		if (error_code == ErrorCode._86_PIN_IN_EXCLUDED_PIN_TABLE)
		{
			// Error 86 means the resulting PIN is in the device's excluded-PIN table. It is
			// reported as a weak PIN rather than as a generic device error.
			throw new XWeakPin(contents.getName(), FieldName.PIN.toString(), "generate PIN offset");
		}
		// If there was a non-fallback error, throw it
		else if (error_code != ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP)
			processResponseAndErrorCode(req, rsp);
		
		String offset = rsp.getField(FieldName.OFFSET);
		
		// Trim padding
		int padding_start_pos = offset.indexOf((int)'F');
		
		// The device returns the offset right-padded with 'F' to 12 digits. Everything from the
		// first 'F' on is cut, so "1234FFFFFFFF" returns "1234". With no 'F', the whole field is
		// returned.
		if (padding_start_pos == -1)
			return offset;
		else
			return offset.substring(0, padding_start_pos);
	}
	
	protected String  derivePin(
		String	pin_offset,
		int		pin_length,
		String	pan,
		String	formatted_pan,
		String	decimalization_table,
		String	validation_data,
		DesKey	key,	
			ICryptoConnection	connection)
			throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		
		verifyDesKeyContents(contents);
				
		// Check key length is suitable for generating offset
		if (contents.getLength() != DesKeyLength.SINGLE && contents.getLength() != DesKeyLength.DOUBLE)
			throw new XKeyLengthError(contents.getName(), contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE, "Derive IBM PIN");
			
		// Get PVK under LMK from KVP contents
		String	pvk = getKeyUnderLmk(contents);
		
		// Right-padded with 'F' to 12 digits, the same as in verification: "5678" becomes
		// "5678FFFFFFFF".
		String	formatted_pin_offset = Pack.resize(pin_offset, 12, 'F', true);
		
		String	check_length = Pack.resize(Integer.toString(pin_length), 2, '0', false);

		RG7000Request req = new RG7000Request(CommandCode.EE_DERIVE_PIN_IBM);
		req.putField(FieldName.PVK, pvk);
		req.putField(FieldName.OFFSET, formatted_pin_offset);
		req.putField(FieldName.CHECK_LENGTH, check_length);
		req.putField(FieldName.ACCOUNT_NUMBER, formatted_pan);
		req.putField(FieldName.DECIMALIZATION_TABLE, decimalization_table);
		req.putField(FieldName.PIN_VALIDATION_DATA, validation_data);
		
		RG7000Response rsp = sendAndReceive(key, req, connection);
		
		ErrorCode error_code = rsp.getErrorCode();
		
		// Check for specific errors
		if (error_code == ErrorCode._86_PIN_IN_EXCLUDED_PIN_TABLE)
		{
			// Here the excluded PIN comes from the supplied offset, so the OFFSET field is named
			// as the cause.
			throw new XWeakPin(contents.getName(), FieldName.OFFSET.toString(), "derive PIN from PIN offset");
		}
		// If there was a non-fallback error, throw it
		else if (error_code != ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP)
			processResponseAndErrorCode(req, rsp);

		return rsp.getField(FieldName.PIN);		
	}
	
	/**
	 * @see RG7000DesKvpImpl
	 *
	 */ 
	@Override
	protected String getKeyUsage(DesKey key)
		throws XCrypto
	{
		// PVKs must be single or double, so no need to precheck key type
		return "V1";
	}
}

/*
 * Builds request messages for the RG7000 security module. The default constructor installs the
 * shared request formatter and a default message header, and callers then store the command code
 * and key-dependent fields through putField. The optional-field setters add a ";" delimiter, key
 * schemes and a key check value type only for double- and triple-length keys, so single-length
 * keys get none of these fields. The getters read the command code back, either as raw text or as
 * a CommandCode.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;

public class RG7000Request extends RG7000Msg
{
	public RG7000Request()
	{
		super(RG7000Msg.getRequestMessageFormatter());
		// The header is set here, so requests built through this or the command-code constructor
		// carry DEFAULT_MESSAGE_HEADER.
		putField(FieldName.MESSAGE_HEADER, DEFAULT_MESSAGE_HEADER);
	}

	public RG7000Request(CommandCode command_code)
	{
		this();
		// this() runs first, so the header is already in place when the command code is stored.
		setCommand(command_code);
	}

	/**
	 * Uses a caller-chosen length and formatter and stores no header, which leaves every field,
	 * the header included, to the caller.
	 */
	public RG7000Request(int max_length, IStreamFormatter formatter)
	{
		super(max_length, formatter);
	}

	public void setCommand(CommandCode command_code)
	{
		putField(FieldName.COMMAND_CODE, command_code);
	}

	/**
	 * Sets the atalla variant (
	 * {@link belvidor.realtime.sdk.crypto.impl.rg7000.FieldName#ATALLA_VARIANT}
	 * field)
	 * 
	 * @param contents
	 *            the contents of the DES key which is to have its atalla
	 *            variant calculated.
	 * 
	 * @deprecated Use the other version of <code>setAtallaVariant</code>,
	 *             which takes the variant value explicitly.
	 */
	@Deprecated
	public void setAtallaVariant(DesKeyContents contents)
	{
		// Keys of any other variant type leave ATALLA_VARIANT unset; the value is derived from the
		// key contents instead of being passed in.
		if(contents.getVariantType() == DesKeyVariant.ATALLA)
			putField(FieldName.ATALLA_VARIANT, RG7000DesKeyImpl.getAtallaVariantValue(contents));
	}

	/**
	 * Sets the atalla variant (
	 * {@link belvidor.realtime.sdk.crypto.impl.rg7000.FieldName#ATALLA_VARIANT}
	 * field)
	 * 
	 * @param contents
	 *            the contents of the DES key; the variant is only set for
	 *            atalla variant keys.
	 * @param value
	 *            the variant
	 */
	public void setAtallaVariant(DesKeyContents contents, String value)
	{
		// Uses the same gate as the deprecated overload, so for a non-Atalla key the given value
		// is silently ignored.
		if(contents.getVariantType() == DesKeyVariant.ATALLA)
			putField(FieldName.ATALLA_VARIANT, value);
	}

	public void setOptionalGenerateDataFields(DesKeyContents contents) throws XCrypto
	{
		DesKeyLength length = contents.getLength();

		// Single-length keys, and any other length, add nothing here, so the delimiter and scheme
		// fields appear only for double or triple keys.
		if(length == DesKeyLength.DOUBLE || length == DesKeyLength.TRIPLE)
		{
			putField(FieldName.DELIMITER, ";");
			putField(FieldName.KEY_SCHEME_ZMK, RG7000DesKeyImpl.getKeySchemeZmk(contents));
			putField(FieldName.KEY_SCHEME_LMK, RG7000DesKeyImpl.getKeySchemeLmk(contents.getLength()));
			// The check value type is the fixed text "1" for every double or triple key.
			putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		}
	}

	public void setTmkOptionalGenerateDataFields(DesKeyContents contents) throws XCrypto
	{
		DesKeyLength length = contents.getLength();

		if(length == DesKeyLength.DOUBLE || length == DesKeyLength.TRIPLE)
		{
			putField(FieldName.DELIMITER, ";");
			// Same as the ZMK version, but the scheme goes into KEY_SCHEME_TMK; its value is still
			// computed with getKeySchemeZmk.
			putField(FieldName.KEY_SCHEME_TMK, RG7000DesKeyImpl.getKeySchemeZmk(contents));
			putField(FieldName.KEY_SCHEME_LMK, RG7000DesKeyImpl.getKeySchemeLmk(contents.getLength()));
			putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		}	
	}

	public void setOptionalTranslateDataFields(DesKeyContents contents) throws XCrypto
	{
		DesKeyLength length = contents.getLength();

		if(length == DesKeyLength.DOUBLE || length == DesKeyLength.TRIPLE)
		{
			putField(FieldName.DELIMITER, ";");
			putField(FieldName.KEY_SCHEME_ZMK, RG7000DesKeyImpl.getKeySchemeZmk(contents));
			// Passes the local length, which holds the same value that the generate version reads
			// again from contents.getLength().
			putField(FieldName.KEY_SCHEME_LMK, RG7000DesKeyImpl.getKeySchemeLmk(length));
			putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		}
	}

	public void setTmkOptionalTranslateDataFields(DesKeyContents contents) throws XCrypto
	{
		DesKeyLength length = contents.getLength();

		if(length == DesKeyLength.DOUBLE || length == DesKeyLength.TRIPLE)
		{
			putField(FieldName.DELIMITER, ";");
			putField(FieldName.KEY_SCHEME_TMK, RG7000DesKeyImpl.getKeySchemeZmk(contents));
			// In this setter the LMK scheme is the literal "0" instead of being derived from the
			// key length as in the other three setters.
			putField(FieldName.KEY_SCHEME_LMK, "0");
			putField(FieldName.KEY_CHECK_VALUE_TYPE, "1");
		}
	}

	public String getCommand()
	{
		return getField(FieldName.COMMAND_CODE);
	}

	public CommandCode getCommandCode()
	{
		// Converts the stored text through CommandCode.getFromValue; getCommand returns the same
		// field unconverted.
		return CommandCode.getFromValue(getField(FieldName.COMMAND_CODE));
	}

}

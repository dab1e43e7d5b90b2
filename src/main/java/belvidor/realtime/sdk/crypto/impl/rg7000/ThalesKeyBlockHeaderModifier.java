package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;

/**
* Supports modification of specific fields in a Thales Key Block Header.
*/
public class ThalesKeyBlockHeaderModifier 
{	
	// STATIC VARIABLES
	private static CryptoCfgManager cryptoCfgManager = CryptoManager.getStaticConfiguration();

	//-------------------------------------------------------------------------
	// INTERFACE METHODS

	
	/**
	 * Modifies the mode of use header field for the given key.
	 * 
	 * @param	key				the key.
	 * @param	newModeOfUse	the new mode of use.
	 * 
	 * @return	true if the mode of use was modified.
	 * 
	 * @exception	XCrypto		depending on the result.
	 */
	public boolean modifyModeOfUse(
		DesKey		key,
		String		newModeOfUse
		) throws Exception
	{
		verifyParameterNotNull("modifyModeOfUse", "key", key);
		verifyParameterNotNull("modifyModeOfUse", "newValue", newModeOfUse);
		
		DesKeyContents contents = key.getContents();		
		verifyDesKeyContents(contents);		
		
		// Reads the current value from the stored block, because the HSM request must state the
		// old value alongside the new one.
		ThalesKeyBlockHeader header = getKeyBlockHeader(contents.getValueUnderKsk());
		String oldModeOfUse = header.getField(ThalesKeyBlockHeader.HeaderField.MODE_OF_USE);
		

		// Both the database and the extended data are updated only after the HSM accepts the
		// change; a rejected old or new value returns false and leaves both untouched.
		boolean success = modifyKeyBlockHeader(key, ChangeField.MODE_OF_USE, oldModeOfUse, newModeOfUse);
		
		if (success)
		{
			DesKeyExtendedData extendedData = getDesKeyExtendedData(contents);
			
			// The migrate flag is set together with the new header value whenever a modification
			// succeeds.
			extendedData.putMigrate(true);
			extendedData.putThalesModeOfUse(newModeOfUse);	

			// The val_under_ksk used here was replaced inside modifyKeyBlockHeader with the HSM's
			// modified key, so the new block is what gets persisted.
			updateKeyRecord(contents.getName(), contents.getValueUnderKsk(), extendedData);
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Modifies the exportability header field for the given key.
	 * 
	 * @param	key					the key.
	 * @param	newExportability	the new exportability.
	 * 
	 * @return	true if the exportability was modified.
	 * 
	 * @exception	XCrypto		depending on the result.
	 */
	public boolean modifyExportability(
		DesKey		key,
		String		newExportability
		) throws Exception
	{
		verifyParameterNotNull("modifyExportability", "key", key);
		verifyParameterNotNull("modifyExportability", "newValue", newExportability);

		DesKeyContents contents = key.getContents();		
		verifyDesKeyContents(contents);

		ThalesKeyBlockHeader header = getKeyBlockHeader(contents.getValueUnderKsk());
		String oldExportability = header.getField(ThalesKeyBlockHeader.HeaderField.EXPORTABILITY);

		boolean success = modifyKeyBlockHeader(key, ChangeField.EXPORTABILITY, oldExportability, newExportability);
		
		if (success)
		{
			DesKeyExtendedData extendedData = getDesKeyExtendedData(contents);
			
			extendedData.putMigrate(true);
			extendedData.putThalesExportability(newExportability);	
			
			updateKeyRecord(contents.getName(), contents.getValueUnderKsk(), extendedData);
			
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * Modifies the given header field for the given key.
	 * 
	 * @param	key				the key.
	 * @param	fieldToModify	specifies the field to modify, (1==Mode Of Use), (2==Exportability)
	 * @param	oldValue 		the old value.
	 * @param	newValue 		the new value.
	 * 
	 * @return	true if the header field was modified, false if the HSM rejected the old or new value.
	 * 
	 * @exception	XCrypto		depending on the result.
	 */
	private boolean modifyKeyBlockHeader(
		DesKey		key,
		String		fieldToModify,
		String		oldValue,
		String		newValue
		) throws XCrypto
	{
		ICryptoConnection cn = cryptoCfgManager.getConnectionToHsmService();
		
		DesKeyContents contents = key.getContents();
		
		String keyUnderLmk = RG7000DesKeyImpl.getKeyUnderLmk(contents);
		// The request uses CS while RspCommandCode only defines CT, the normal response code for a
		// CS request.
		RG7000Request req = new RG7000Request(CommandCode.CS_MODIFY_KEY_BLOCK_HEADER);
		req.putField(FieldName.KEY, keyUnderLmk);
		req.putField(FieldName.CHANGE_FIELD, fieldToModify);
		req.putField(FieldName.CS_OLD_VALUE, oldValue);
		// The delimiters and LMK identifier must stay in this order between the fields. The LMK id
		// is zero-padded to two digits, so id 1 becomes "01".
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.CS_NEW_VALUE, newValue);
		req.putField(FieldName.LMK_ID_DELIMITER, "%");
		req.putField(FieldName.LMK_IDENTIFIER, Pack.resize(String.valueOf(RG7000Msg.getThalesKeyBlockLmkId()), 2, '0', false));
		
		RG7000Response rsp = ARG7000KeyImpl.sendAndReceive(key, req, cn);
		
		ErrorCode errorCode = rsp.getErrorCode();
		// B8 and B9 mean the HSM rejected a value, and are reported as false. Every other error
		// goes through processResponseAndErrorCode, which may throw.
		if (errorCode == ErrorCode._B8_INVALID_OLD_VALUE ||
			errorCode == ErrorCode._B9_INVALID_NEW_VALUE)
		{
			return false;
		}
		
		RG7000DesKeyImpl.processResponseAndErrorCode(req, rsp, contents);
		
		// The returned key starts with a one-character scheme indicator, which is removed before
		// storage to match the stored format.
		String modifiedKeyUnderLmk = removeKeySchemeIndicator(rsp.getField(FieldName.KEY));
		contents.setValueUnderKsk(modifiedKeyUnderLmk);
		
		return true;
	}
	
	
	/**
	 * Update the key contents in the database
	 * @param keyName
	 * @param valueUnderKsk
	 * @param extendedData
	 * @throws SQLException
	 */
	private void updateKeyRecord(
		String				keyName,
		String				valueUnderKsk,
		DesKeyExtendedData	extendedData
		) throws SQLException
	{
		Connection 			cn = null;
		PreparedStatement 	stmt = null;
		
		try  
		{
			cn = JdbcManager.getRealtimeConnection();
			String query = "UPDATE crypto_dea1_keys SET val_under_ksk = ?, val_under_parent = ?, extended_data = ? WHERE name = ?";
			stmt = cn.prepareStatement(query);
			stmt.setString(1, valueUnderKsk);
			// The value under the parent key is overwritten with a single space whenever the block
			// is changed.
			stmt.setString(2, " ");
			stmt.setString(3, extendedData.toMsgString());
			stmt.setString(4, keyName);
			stmt.executeUpdate();
		
			// Commits inside the try block; cleanup in the finally block runs whether the update
			// succeeds or throws.
			JdbcManager.commit(cn,stmt);
		} finally 
		{
			JdbcManager.cleanup(cn,stmt);
		}
	}
	
	
	/**
	 * Verifies the given DesKeyContents. If the check fails an exception
	 * is thrown.
	 * 
	 * @param	contents		the DesKeyContents to verify.
	 * 
	 * @throws	XCrypto 		on failure.
	 */
	private void verifyDesKeyContents(
		DesKeyContents	contents
		) throws XCrypto
	{
		verifyParameterNotNull("verifyDesKeyContents", "contents", contents);		
		
		int scheme = contents.getStorageScheme();
		// Only keys stored in Thales Key Block format carry the header this class parses and
		// edits.
		if (scheme != RG7000DesKeyImpl.USE_TKB_FORMAT)
		{				
			throw new XKeyStorageSchemeError(contents.getName(), Integer.toString(scheme), "Thales Key Block", "Modify Key Block Header", "The operation is only valid for keys stored in Thales Key Block format.");
		}
		
		
		// Checked after the storage scheme, so a non-TKB key reports a scheme error even when it
		// is also empty.
		if (contents.isEmpty())
		{
			throw new XKeyEmpty(contents.getName());
		}
	}
	
	
	/**
	 * Verifies the given parameter is not null; if it is null an exception is thrown.
	 * 
	 * @param	methodName		the calling method.
	 * @param	paramName		the parameter name.
	 * @param	paramValue		the parameter value.
	 */
	private void verifyParameterNotNull(
		String		methodName,
		String		paramName,
		Object		paramValue
		)
	{
		if (paramValue == null)
		{
			String className = getClass().getName();
			// Qualifies the method name with the runtime class name so the exception points at the
			// class that raised it.
			methodName = className + "." + methodName;
			
			throw new XInvalidParameter(methodName, paramName, "null");
		}
	}
	
	
	/**
	 * Get a ThalesKeyBlockHeader from the key contents.
	 * 
	 * @param	valueUnderKsk	the key value enciphered under the KSK.
	 * 
	 * @return	a ThalesKeyBlockHeader representing the header fields
	 * of the key.
	 */
	private ThalesKeyBlockHeader getKeyBlockHeader(String valueUnderKsk) throws XStreamBase
	{
		ThalesKeyBlockHeader header = new ThalesKeyBlockHeader();
		header.fromMsg(valueUnderKsk);
		return header;
	}
	
	
	/**
	 * Get the DesKeyExtendedData from the given DesKeyContents.  If the 
	 * contents does not have any extended data, new extended data is created.
	 * 
	 * @param	contents		the DES key contents.
	 * 
	 * @return	the DesKeyExtendedData for the given contents.
	 */
	private DesKeyExtendedData getDesKeyExtendedData(DesKeyContents contents)
	{
		DesKeyExtendedData extendedData = contents.getExtendedData();
		if (extendedData == null)
		{
			extendedData = new DesKeyExtendedData();
		}
		
		return extendedData;
	}
	
	
	/**
	 * Removes the key scheme from the given key string. The first character
	 * of the string is always taken to be the key scheme and is removed. For
	 * example, calling this method with a key string of "XA0B5" will return "A0B5".
	 * 
	 * @param	keyString		the key string.
	 * 
	 * @return	the enciphered key string with the key scheme removed.
	 */
	private String removeKeySchemeIndicator(String keyString)
	{
		verifyParameterNotNull("removeKeySchemeIndicator", "keyString", keyString);
		// Assumes at least one character; an empty string would throw from substring(1).
		return keyString.substring(1);
	}

	
	private static class ChangeField
	{
		/**
		 * These values are the HSM's change-field selectors sent in the CS request: 1 for mode of
		 * use, 2 for exportability.
		 */
		private static final String MODE_OF_USE = "1";
		private static final String EXPORTABILITY = "2";
	}
}

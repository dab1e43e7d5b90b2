package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCheckDigitsFailure;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class migrates DES keys away from key type 002. 
 *
 */
public class DesKeyMigrator extends Observable
{
	private static CryptoCfgManager cryptoCfgManager = CryptoManager.getStaticConfiguration();
	
	/**
	 * The report on the key migration outcome.
	 * 
	 */
	public class MigrationReport
	{
		private int counterKeysRead = 0;
		private int counterKeysFailedMigration = 0;
		private int counterKeysFailedCheck = 0;
		private int counterKeysWritten = 0;
		private int totalMigratableKeys = 0;
		private String lastProcessedKeyName = null;
		private String lastMigrationDescr = null;
		private ArrayList<MigrationFailure> failures = new ArrayList<MigrationFailure>();
		
	    protected void setLastMigrationDescr(String lastMigrationDescr) { this.lastMigrationDescr = lastMigrationDescr; }
	    public String getLastMigrationDescr() { return lastMigrationDescr; }

	    protected void setLastProcessedKeyName(String lastProcessedKeyName) { this.lastProcessedKeyName = lastProcessedKeyName; }
	    public String getLastProcessedKeyName() { return lastProcessedKeyName; }

	    protected void setTotalMigratableKeys(int totalMigratableKeys) { this.totalMigratableKeys = totalMigratableKeys; }
	    public int getTotalMigratableKeys() { return totalMigratableKeys; }
	    
	    public int getCounterKeysFailedCheck() { return counterKeysFailedCheck; }
	    public int getCounterKeysRead() { return counterKeysRead; }
	    public int getCounterKeysFailedMigration() { return counterKeysFailedMigration; }    
	    public int getCounterKeysWritten() { return counterKeysWritten; }    
		
		protected void incrementCounterKeysRead() { counterKeysRead++; }
		protected void incrementCounterKeysFailedMigr() { counterKeysFailedMigration++; }
		protected void incrementCounterKeysFailedCheck() { counterKeysFailedCheck++; }
		protected void incrementCounterKeysWritten() { counterKeysWritten++; }
		protected void addFailure(MigrationFailure migrationFailure) { failures.add(migrationFailure); }
		
		public List<MigrationFailure> getFailures() { return failures; }
		
		@Override
		public String toString()
		{
			return "DES Key Migration Report" + "\n" + 
				   "--------------------------------------" + "\n" + 
				   "Keys read     :\t" + counterKeysRead + "\n" + 
				   "Keys failed -"   + "\n" + 
				   "  migration   : "+counterKeysFailedMigration+"\n" + 
				   "  check digits: "+counterKeysFailedCheck + "\n" + 
				   "Keys written  : "+counterKeysWritten + "\n" + 
				   "--------------------------------------" + "\n";
		}
	}

	/**
	 * The description of the failure encountered for a specific key. 
	 * 
	 *
	 */
	public class MigrationFailure
	{
		private String keyName;
		private Exception cause;
		
		protected MigrationFailure(String keyName, Exception cause)
		{
			this.keyName = keyName;
			this.cause = cause;
		}
		
		public Exception getCause() { return cause; }
		public String getKeyName() { return keyName; }
	}

	/**
	 * The mapping of a database record containing DES key information.
	 * 
	 * 
	 */
	protected class DbKeyRecord
	{
		private String keyName;
		private int keyType;
		private String customClassUniqueName;
		
		protected DbKeyRecord(String keyName, int keyType, String customClassUniqueName)
		{
			this.keyName = keyName;
			this.keyType = keyType;
			this.customClassUniqueName = customClassUniqueName;
		}
		
		protected String getKeyName() { return keyName; }
		protected int getKeyType() { return keyType; }
		protected String getCustomClassUniqueName() { return customClassUniqueName; }
	}

	/**
	 * Migrates DES keys away from key type 002.
	 * 
	 * @return migration report.
	 * @throws Exception 
	 */
	public MigrationReport migrateKeys() throws Exception
	{
		// Each key is handled on its own, so one failing key is counted and recorded and the loop
		// goes on with the rest; only an exception from retrieveMigratableKeys escapes this
		// method.
		MigrationReport migrationReport = new MigrationReport();
		
		// The total is fixed before the loop, so observers can compare it with the read counter to
		// show progress; an empty list returns a report with all counters at zero and no
		// notifications.
		List<DbKeyRecord> dbKeyRecords = retrieveMigratableKeys();
		migrationReport.setTotalMigratableKeys(dbKeyRecords.size());
		
		for (int cnt=0; cnt < dbKeyRecords.size(); cnt++)     
		{
			DbKeyRecord dbKeyRecord = dbKeyRecords.get(cnt);                            
			String keyName = dbKeyRecord.getKeyName();
			
			migrationReport.incrementCounterKeysRead();
			migrationReport.setLastProcessedKeyName(keyName);					
			
			try
			{
				DesKey key = mapDbRecordToKey(dbKeyRecord);
				
				// Check digits are captured before migrateKey, because migration overwrites the
				// contents with a value under the new key type and new check digits.
				String origCheckDigits = key.getCheckDigits();
				migrateKey(key);
				String newCheckDigits  = key.getCheckDigits();

				// This must run before the update, so a key whose check digits differ after
				// translation is never written back; if either value is null, it passes without
				// comparison.
				verifyCheckDigits(origCheckDigits, newCheckDigits, keyName);
				
				// if the execution flow reaches this point, the check digits of the original key
				// and of the migrated key (in new-LMK and in the newly intended key type) match.
				
				String newValUnderKsk = key.getValueUnderKsk(); 
								
				// The update uses its own connection and commit, so keys that succeeded earlier
				// stay written even if a later key fails.
				updateKeyRecord(keyName, newCheckDigits, newValUnderKsk);
				migrationReport.incrementCounterKeysWritten();
				migrationReport.setLastMigrationDescr("SUCCEEDED");
			}
			catch (Exception ex)
			{
				// Any exception, including a check digits mismatch or an SQL failure during the
				// update, lands here; the written counter is not incremented for this key.
				migrationReport.incrementCounterKeysFailedMigr();
				migrationReport.addFailure(new MigrationFailure(keyName, ex));
				migrationReport.setLastMigrationDescr("FAILED: " + ex.getMessage());
			}
			
			// setChanged is required before notifyObservers, otherwise Observable sends nothing;
			// observers get the same report object after every key, success or failure.
			setChanged();
            notifyObservers(migrationReport);
		}
		
		return migrationReport;
	}
	
	/**
	 * Parses all database records for keys in Local DB table crypto_dea1_keys that require migration from key type 002.
	 * 
	 * @return a list of database records referring to the KEKs, KWPs and RTKS keys that require migration.
	 * @throws SQLException
	 * @throws XCrypto
	 */
	protected List<DbKeyRecord> retrieveMigratableKeys() throws SQLException, XCrypto
	{
		ArrayList<DbKeyRecord> dbKeyRecords = new ArrayList<DbKeyRecord>();
		
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
        try
        {
            cn = JdbcManager.getRealtimeConnection();

            // Key type 0 and 2 are mapped to KEK and KWP by mapDbRecordToKey, and 100 to CUSTOM;
            // custom keys are restricted to the RTKS class string, which migrateKey checks again.
            String query =
                "SELECT name, key_type, custom_class " +
                "FROM crypto_dea1_keys " +
                "WHERE empty <> 1 " +                                                     								// don't try to migrate empty keys
                "AND hsm_type = ? " +                                                     								// only provide keys that are migrated by this hsm model (the one associated with the system)
                "AND key_sub_type = 1 " +
                "AND (key_type = 0 OR key_type = 2 OR (key_type = 100 AND custom_class = ?))";    // migrate keks, kwps and custom DES keys with custom class 'RTKS'.
            
            stmt = cn.prepareStatement(query);
            // Only keys belonging to the system's default HSM type are selected, so keys of other
            // HSM models are left untouched.
            stmt.setString(1, cryptoCfgManager.getDefaultHsmType().toString());
            stmt.setString(2, "CUSTOM DES KEY:RTKS");            
            
            if (stmt.execute() == true)
            {
                rs = stmt.getResultSet();

                while (rs.next()) 
                {
                	// name, key_type, custom_class
                	String name = rs.getString(1);
                	int keyType = rs.getInt(2);
                	String customClassUniqueName = rs.getString(3);
                	
                	dbKeyRecords.add(new DbKeyRecord(name, keyType, customClassUniqueName));
                }
            }
            
            // The commit happens inside the try, so a failure while reading rows skips it, but
            // cleanup still releases the connection, statement and result set.
            JdbcManager.commit(cn, stmt, rs);           
        }
        finally //lint -e{645} suppress warning "without preceding try-catch" 
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        return dbKeyRecords;
	}
	
	/**
	 * Provides for the migration of a specific key that is provided as a parameter.
	 * 
	 * @param key
	 * @throws XCrypto
	 * @throws XCryptoCommsFailure
	 */
	protected void migrateKey(DesKey key) throws XCrypto, XCryptoCommsFailure
	{
		if (key.getType() == DesKeyType.KEK || key.getType() == DesKeyType.KWP)
		{
			migrateFromKeyType002(key, cryptoCfgManager.getConnectionToHsmService());
		}
		else if ((key.getType() == DesKeyType.CUSTOM) && ("CUSTOM DES KEY:RTKS".equals(key.getContents().getCustomClassUniqueName())))  
		{
			// The cast relies on getCustomDesKey returning a DesRtks for the RTKS class name; any
			// other class there raises ClassCastException, which migrateKeys records as a failure.
			migrateRKTSFromKeyType002((DesRtks) key, cryptoCfgManager.getConnectionToHsmService());
		}
		else
		{
			throw new XSoftwareFailure(key.getType() + " with name " + key.getName() + " cannot be migrated away from key type 002.");
		}
	}

	/**
	 * Provides for an update of the Local DB record of a specific key.
	 * @param keyName
	 * @param newCheckDigits
	 * @param newValUnderKsk
	 * @throws SQLException
	 */
	protected void updateKeyRecord(String keyName, String newCheckDigits, String newValUnderKsk) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		
		try
		{
			cn = JdbcManager.getRealtimeConnection();
			String query = "UPDATE crypto_dea1_keys SET val_under_ksk = ?, check_digits = ? WHERE name = ?";		    	
			stmt = cn.prepareStatement(query);
			stmt.setString(1, newValUnderKsk);
			stmt.setString(2, newCheckDigits);
			stmt.setString(3, keyName);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}
	
	/**
	 * Builds a generic native RG7000DesKeyImpl-based DesKey from a specific database key record.
	 * 
	 * @param dbKeyRecord
	 * @return the RG7000DesKeyImpl representation of the dbKeyRecord.
	 * @throws XCrypto
	 */
	protected DesKey mapDbRecordToKey(DbKeyRecord dbKeyRecord) throws XCrypto
	{				
		int dbKeyType = dbKeyRecord.getKeyType();
		DesKeyType desKeyType = DesKeyContents.mapTypeFromDb(dbKeyType);			
		String keyName = dbKeyRecord.getKeyName();
		
		if (DesKeyType.KEK.equals(desKeyType))
		{
			return cryptoCfgManager.getKek(keyName);
		}
		else if (DesKeyType.KWP.equals(desKeyType))
		{
			return cryptoCfgManager.getKwp(keyName);
		}
		else if (DesKeyType.CUSTOM.equals(desKeyType))			
		{
			return cryptoCfgManager.getCustomDesKey(keyName, dbKeyRecord.getCustomClassUniqueName());
		}
		else
		{
			throw new XSoftwareFailure(desKeyType + " with name " + keyName + " cannot be migrated away from key type 002.");
		}
	}
	
	/**
	 * Migrates a KEK or a KWP away from key type 002.
	 * 
	 * @param key the KEK or KWP to be migrated.
	 * @param cryptoConnection the connection to the HSM service.
	 * @throws XCrypto
	 */
	protected void migrateFromKeyType002(DesKey key, ICryptoConnection cryptoConnection) throws XCrypto
	{
		// Migration is refused while type 002 separation is enforced; every migrate method repeats
		// this check because each can be called directly.
		if (RG7000DesKeyImpl.enforceKeyType002Separation())
		{
			throw new XSoftwareFailure("Migration from key type 002 is allowed only if the 'enforce_key_type_002_separation' property is 'false'.");
		}
		
		// check parameters
        DesKeyContents keyContents = key.getContents();
        DesKeyType keyType = keyContents.getType();
        
        if (!(keyType.equals(DesKeyType.KEK) || keyType.equals(DesKeyType.KWP)))
        {
        	throw new XSoftwareFailure("The method migrateFromKeyType002() only provides for 'KEK' and 'KWP'.");
        }
        
        // KEKs go to key type 80D, all other keys to 70D
        String destinationKeyType = key.getType() == DesKeyType.KEK ? "80D" : "70D";
        
		DesKeyLength length = keyContents.getLength();
		// The stored value lacks the LMK scheme letter, so it is added for the BW request and
		// stripped again from the reply below before being stored.
		String valUnderKsk = RG7000DesKeyImpl.prependKeySchemeLmkIndicator(keyContents.getValueUnderKsk(), length);
		String keyLengthCode = mapKeyLength(length);
		String keySchemeLmk = RG7000DesKeyImpl.getKeySchemeLmk(length).toString();
		
		// Uses command code BW.
		RG7000Request req = new RG7000Request(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK);
        req.putField(FieldName.KEY_TYPE_CODE, "E2");
        req.putField(FieldName.KEY_LENGTH, keyLengthCode);             
        req.putField(FieldName.KEY, valUnderKsk);
        req.putField(FieldName.DELIMITER, ";"); 
        req.putField(FieldName.KEY_TYPE, destinationKeyType);                 			
        req.putField(FieldName.DELIMITER2, ";"); 
        // The check value type of 0 asks for no check value from BW; check digits come from the
        // separate BU request in generateCheckDigits.
        req.putField(FieldName.KEY_SCHEME_ZMK, "0"); 
        req.putField(FieldName.KEY_SCHEME_LMK, keySchemeLmk);
        req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "0");        
        
        RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(key, req, cryptoConnection);			        
        RG7000DesKeyImpl.processResponseAndErrorCode(req, rsp, keyContents);
        
        String migratedKey = removeKeySchemeIndicator(rsp.getField(FieldName.KEY));
        keyContents.setValueUnderKsk(migratedKey);        
		// Type 1 requests partial check digits, stored through setCheckDigits, to match what
		// getCheckDigits returns for the comparison in migrateKeys.
		generateCheckDigits(key, cryptoConnection, 1, destinationKeyType);
	}
	
	/**
	 * Migrates a RKTS away from key type 002.
	 * 
	 * @param key the RKTS to be migrated.
	 * @param cryptoConnection the connection to the HSM service.
	 * @throws XCrypto
	 */
	protected void migrateRKTSFromKeyType002(DesRtks key, ICryptoConnection cryptoConnection) throws XCrypto
	{
		if (RG7000DesKeyImpl.enforceKeyType002Separation())
		{
			throw new XSoftwareFailure("Migration from key type 002 is allowed only if the 'enforce_key_type_002_separation' property is 'false'.");
		}
		
        DesKeyContents keyContents = key.getContents();
        
        // RTKS keys always go to 90D, whatever their length.
        String destinationKeyType = "90D"; // RKTS native key type
        
		DesKeyLength length = keyContents.getLength();
		String valUnderKsk = RG7000DesKeyImpl.prependKeySchemeLmkIndicator(keyContents.getValueUnderKsk(), length);
		String keyLengthCode = mapKeyLength(length);
		String keySchemeLmk = RG7000DesKeyImpl.getKeySchemeLmk(length).toString();
		
		// Uses command code BW.
		RG7000Request req = new RG7000Request(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK);
        req.putField(FieldName.KEY_TYPE_CODE, "E2");
        req.putField(FieldName.KEY_LENGTH, keyLengthCode);             
        req.putField(FieldName.KEY, valUnderKsk);
        req.putField(FieldName.DELIMITER, ";");
        req.putField(FieldName.KEY_TYPE, destinationKeyType);
        req.putField(FieldName.DELIMITER2, ";");
        req.putField(FieldName.KEY_SCHEME_ZMK, "0");
        req.putField(FieldName.KEY_SCHEME_LMK, keySchemeLmk);
        req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "0");
        
        RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(key, req, cryptoConnection);
        RG7000DesKeyImpl.processResponseAndErrorCode(req, rsp, keyContents);
        
        String migratedKey = removeKeySchemeIndicator(rsp.getField(FieldName.KEY));
        keyContents.setValueUnderKsk(migratedKey);
        generateCheckDigits(key, cryptoConnection, 1, destinationKeyType);
	}
	
	/**
	 * Migrates a KEYVAL from key type 002 to key type 70D.
	 * 
	 * @param keyval the KEYVAL
	 * @param cryptoConnection the connection to the HSM service.
	 * @return the value of the migrated key.
	 * @throws XCrypto
	 */
	public static String migrateKEYVALFromKeyType002(String keyval, ICryptoConnection cryptoConnection) throws XCrypto
	{
		if (RG7000DesKeyImpl.enforceKeyType002Separation())
		{
			throw new XSoftwareFailure("Migration from key type 002 is allowed only if the 'enforce_key_type_002_separation' property is 'false'.");
		}
		
		// Only single length keys are supported.
        if (keyval.length() != 16)
        {
        	throw new XSoftwareFailure("The method migrateKEYVALFromKeyType002() only provides for a KEYVAL that comprises 16 hexadecimal characters.");
        }
        
		RG7000Request req = new RG7000Request(CommandCode.BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK);
        
		req.putField(FieldName.KEY_TYPE_CODE, "E2");
		String keyLengthCode = mapKeyLength(DesKeyLength.SINGLE);
		
		req.putField(FieldName.KEY_LENGTH, keyLengthCode);             
		req.putField(FieldName.KEY, keyval);
        req.putField(FieldName.DELIMITER, ";");
        req.putField(FieldName.KEY_TYPE, "70D");
        req.putField(FieldName.DELIMITER2, ";");
        req.putField(FieldName.KEY_SCHEME_ZMK, "0");
        req.putField(FieldName.KEY_SCHEME_LMK, "0");
        req.putField(FieldName.KEY_CHECK_VALUE_TYPE, "0");         

        // No DesKey exists here, so the key-less send is used and no contents are passed for
        // response processing.
        RG7000Response rsp = ARG7000KeyImpl.sendAndReceive(req, cryptoConnection);
        RG7000DesKeyImpl.processResponseAndErrorCode(req, rsp, null);
		// Unlike the key methods, the returned value keeps any scheme letter the HSM puts in front
		// of it.
		return rsp.getField(FieldName.KEY);
	}
	
	// Maps a key length to the key length code used in the HSM commands.
	protected static String mapKeyLength(DesKeyLength length)
	{
		if (DesKeyLength.SINGLE.equals(length))
		{
			return "0";
		}
		else if (DesKeyLength.DOUBLE.equals(length))
		{
			return "1";
		}
		else if (DesKeyLength.TRIPLE.equals(length))
		{
			return "2";
		}
		
		// Any length other than SINGLE, DOUBLE or TRIPLE, null included, gives null, which is then
		// put into the request as the key length.
		return null;
	}
	
	/**
	 * Removes the key scheme indicator in front of a value UNDER_LMK or value_under_ksk.
	 * 
	 * @param keyString
	 * @return the key string without the key scheme indicator.
	 */
    protected String removeKeySchemeIndicator(String keyString)
    {
    	if (keyString == null)
    		throw new XInvalidParameter("DesKeyMigrator.removeKeySchemeIndicator", "keyString", null);
    	
    	// 16 hex digits = a 8 byte key (single DES) encrypted under the associated LMK pair (eg 04-05)
    	// 32 hex digits = a 16 byte key (double length DES, or Triple DES) encrypted under the associated LMK pair (eg 04-05)
    	// 48 hex digits = a 24 byte key (Triple DES) encrypted under the associated LMK pair (eg 04-05)
    	// 17 hex digits = Variant LMK encrypted key
    	// 33 hex digits = Variant LMK encrypted key
    	// 49 hex digits = Variant LMK encrypted key
    	// key scheme = X 16-17, 32-33, or 48-49 hex digits - the key is X followed by the key encrypted under the
    	// appropriate LMK pair using the appropriate LMK Variant method
    	
    	int length = keyString.length();

    	// One extra leading character marks a scheme letter; for example, 33 characters become the
    	// 32 characters that follow it.
    	if (length == 17 || length == 33 || length == 49)
    	{
    		return keyString.substring(1);
    	}
    	else if (length == 16 || length == 32 || length == 48)
    	{
    		return keyString;
    	}
    	else
    	{
    		// Any other length, including the empty string, is rejected rather than passed on.
    		throw new XInvalidInput("DesKeyMigrator.removeKeySchemeIndicator() received a key string of invalid length.");  
    	}  
    }
	
	/**
	 * Generates check digits of a migrated key. 
	 * 
	 * @param key
	 * @param cryptoConnection
	 * @param checkDigitType 0 for full check digits, otherwise partial check digits
	 * @param destinationKeyType
	 * @throws XCrypto
	 */
	protected void generateCheckDigits(DesKey key, ICryptoConnection cryptoConnection, int checkDigitType, String destinationKeyType) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
        DesKeyLength keyLength = contents.getLength();

        String keyLengthCode = mapKeyLength(keyLength);
        String keyUnderLmk = RG7000DesKeyImpl.getKeyUnderLmk(contents);
        		              
		RG7000Request req = new RG7000Request();
        req.putField(FieldName.COMMAND_CODE, CommandCode.BU_GENERATE_A_KEY_CHECK_VALUE);
        req.putField(FieldName.KEY_TYPE_CODE, "FF");
        req.putField(FieldName.KEY_LENGTH, keyLengthCode);             
        req.putField(FieldName.KEY_UNDER_LMK, keyUnderLmk);  
        req.putField(FieldName.KEY_TYPE_DELIMITER, ";");
        req.putField(FieldName.KEY_TYPE, destinationKeyType);
        req.putField(FieldName.DELIMITER, ";");
        req.putField(FieldName.KEY_SCHEME_ZMK, "0");
        req.putField(FieldName.KEY_SCHEME_LMK, "0");  
        req.putField(FieldName.KEY_CHECK_VALUE_TYPE, Integer.toString(checkDigitType));
        
        RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(key, req, cryptoConnection);		        
        RG7000DesKeyImpl.processResponseAndErrorCode(req, rsp, contents);
        String checkdigits = rsp.getField(FieldName.KEY_CHECK_VALUE);
        
        if (checkDigitType == 0)
        {
        	contents.setFullCheckDigits(checkdigits);
        }
        else
        {
        	contents.setCheckDigits(checkdigits);
        }
	}
	
	/**
	 * Verifies that the check digits of a key before migration equal the check digits after migration.
	 * 
	 * @param checkDigits1
	 * @param checkDigits2
	 * @param keyName
	 * @throws XCrypto
	 */
    protected void verifyCheckDigits(String checkDigits1, String checkDigits2, String keyName) throws XCrypto
    {    
    	// A missing value on either side skips the comparison, so the key is treated as matching.
    	if (checkDigits1 == null || checkDigits2 == null) return;
    	
    	
    	// The values that are compared are partial check digits.
    	// If check digits in hex format are given (which they usually are if they represent full check digits), 
    	// it needs to be split and formatted accordingly.
    	String cd1 = checkDigits1;
    	// For 12 characters, the two halves of six are split by a space; for example,
    	// "ABCDEF123456" becomes "ABCDEF 123456".
    	if (cd1.length() == 12)
    	{
    		cd1 = cd1.substring(0, 6) + " " + cd1.substring(6, 12); // hexadecimal/truncated case
    	}
    	else if (cd1.length() == 32)
    	{
    		// A 32 character value takes characters 0 to 5 and 16 to 21, so only those twelve take
    		// part in the comparison.
    		cd1 = cd1.substring(0,6) + " " + cd1.substring(16, 22); // hex word case
    	}
    		
    	String cd2 = checkDigits2;
    	if (cd2.length() == 12)
    	{
    		cd2 = cd2.substring(0, 6) + " " + cd2.substring(6, 12); // hexadecimal/truncated case
    	}
    	else if (cd2.length() == 32)
    	{
    		cd2 = cd2.substring(0,6) + " " + cd2.substring(16, 22); // hex word case
    	}
    	
    	// Values of any other length are passed to CheckDigits unchanged.
    	CheckDigits cdObject1 = new CheckDigits(cd1);
    	CheckDigits cdObject2 = new CheckDigits(cd2);
    	
    	if (cdObject1.isEquivalentTo(cdObject2) == false)
    	{
    		throw new XCheckDigitsFailure(keyName, cd1, cd2);
    	}   	
    }
}

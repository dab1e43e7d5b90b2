package belvidor.realtime.sdk.crypto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Vector;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Responsible for logical translation of generic keys.
 */
public class GenericKeyTranslator  extends Observable
{
  /**
   * Translates all generic keys with contents to the new KSK, storing the
   * original and new values and notifying observers of progress.
   * 
   * @return Translation Report
   * 
   * @throws Exception if the keys could not be read or the translation store could not be cleared
   */
  public TranslationReport translateKeys ()
      throws Exception
  {
    TranslationReport translation_report = new TranslationReport ();
    
    TranslationStore translation_store = TranslationStore.getInstance ();
    translation_store.clear ();
    

    // These rows are already limited to keys of the default HSM type with a non-null, non-blank
    // value under the KSK.
    Vector names = getNonEmptyKeys ();
    // This total can exceed the number of keys read, because keys of unsupported types are skipped
    // below.
    translation_report.setTotalKeysNonEmpty (names.size ());
    
    // First attempt translation of all generic keys with contents
    for (int i = 0; i < names.size (); i++)
    {
      Object[] objs = (Object[])names.elementAt (i);
      String key_name = (String)objs [0];
      String key_type = (String)objs [1];
      GenericKey key_to_translate = getKey (key_name, key_type);
      
      // getKey returns null for unsupported types. Such keys are not counted as read, recorded in
      // the store or reported to observers.
      if (key_to_translate != null)
      {
        translation_report.incrementCounterKeysRead ();
        translation_report.setLastKeyNameProcessed (key_name);
        
        // One key's failure is recorded and the loop goes on. Keys that fail get no row in the
        // store, so switchOver and restore leave their stored values untouched.
        try
        {
          // A null value is recorded as "" so the store always holds a string. restore would then
          // write "" back, not null.
          String orig_val_under_ksk = key_to_translate.getValueUnderKsk () == null ? "" : new String(key_to_translate.getValueUnderKsk ());
          
          // Switch the value under KSK to decrypt the one stored, then
          // encrypt it so that the new value is under the current KSK
          key_to_translate.encryptKeyUnderNewKsk ();
          
          String new_val_under_ksk = key_to_translate.getValueUnderKsk ();
          
          translation_store.add (key_name, orig_val_under_ksk, new_val_under_ksk);
          
          translation_report.incrementCounterKeysWritten ();
          translation_report.setLastTranslationDescr ("SUCCEEDED");
        }
        catch (Exception ex)
        {
          translation_report.incrementCounterKeysFailedTrans ();
          translation_report.addKeyFailureRecord (new KeyFailureRecord (key_name, ex));
          translation_report.setLastTranslationDescr ("FAILED: " + ex.getMessage ());
        }
        
        // Notify observers of progress
        this.setChanged ();
        this.notifyObservers (translation_report);
      }
    }

    return translation_report;
  }
  
  
  /**
   * Causes the generic key contents to use the new values under the new KSK.
   * 
   * @throws Exception if failed to update key contents text
   */
  public void switchOver ()
      throws Exception
  {
    TranslationStore translation_store = TranslationStore.getInstance ();
    translation_store.switchOver ();
  }
  
  
  /**
   * Restores the key values to their original (untranslated) state.
   * 
   * @throws Exception if failed to restore key contents text
   */
  public void restore ()
      throws Exception
  {
    TranslationStore translation_store = TranslationStore.getInstance ();
    translation_store.restore ();
  }
  
  
  /**
   * Clears any stored key translation information.
   * 
   * @throws Exception if failed to clear stored translation information
   */
  public void clear ()
      throws Exception
  {
    TranslationStore translation_store = TranslationStore.getInstance ();
    translation_store.clear ();
  }
  
  
  /**
   * Get the key with the given name
   * 
   * @param key_name Name of the key to get
   * @param key_type_s Key type
   * 
   * @return The key, or null if the key type is not supported
   * 
   * @throws Exception if failed to get the key
   */
  protected GenericKey getKey (String key_name, String key_type_s)
      throws Exception
  {
    // Unknown type strings map to INVALID rather than null, so the comparison below is safe to
    // make.
    GenericKeyType key_type = GenericKeyType.getFromValue (key_type_s);
  
    // Only HMACK keys can be translated. Any other type returns null and is skipped by
    // translateKeys.
    if (GenericKeyType.HMACK.equals (key_type))
    {
      return crypto_cfg_manager.getHmacKey (key_name);
    }
    
    return null;
  }
  
  
  /**
   * Returns the generic keys of the default HSM type which have contents.
   * 
   * @return Vector of Object arrays holding the key name and key type (java.lang.String objects)
   * 
   * @throws Exception if failed to retrieve names from the store
   */
  protected Vector getNonEmptyKeys ()
      throws Exception
  {
    Connection cn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Vector names = new Vector ();
    
    try
    {
      cn = JdbcManager.getRealtimeConnection ();
      
      String query = "SELECT crypto_keys.name, key_type FROM crypto_keys "
                     + "JOIN crypto_key_contents ON crypto_keys.name = crypto_key_contents.name "
                     + "WHERE crypto_keys.hsm_type = ? AND crypto_key_contents.val_under_ksk IS NOT NULL AND "
                     + "crypto_key_contents.val_under_ksk <> ''";
                     
      stmt = cn.prepareStatement (query);
      stmt.setString (1, crypto_cfg_manager.getDefaultHsmType ().toString ());
      
      if (!stmt.execute ())
      {
        throw new Exception ("Existing keys could not be retrieved from the database");
      }
      rs = stmt.getResultSet ();
      while (rs.next ())
      {
        String name = rs.getString (1);
        String key_type = rs.getString (2);
        
        names.addElement (new Object[]{name, key_type});
      }
      JdbcManager.commit (cn, stmt, rs);
    }
    finally
    {
      JdbcManager.cleanup (cn, stmt, rs);
    }
    
    return names;
  }
  
  
  /**
   * This class associates a key name with a failure exception. 
   * 
   */
  public  class KeyFailureRecord
  {
    private String key_name;
    private Exception cause;
    
    
    /**
     * Create a new key failure record.
     *  
     * @param key_name Name of the failed key
     * 
     * @param cause Cause of the failure
     */
    public KeyFailureRecord (String key_name, Exception cause)
    {
      this.key_name = key_name;
      this.cause = cause;
    }
    
    
    /**
     * Get the cause (exception)
     * 
     * @return the cause (exception)
     */
    public Exception getCause ()
    {
      return this.cause;
    }
    
    
    /**
     * Get the key name
     * 
     * @return the key name
     */
    public String getKeyName ()
    {
      return this.key_name;
    }
  }
  
  
  /**
   * This class reports on the various states and values to keep track of during key translation.
   * 
   */
  public class TranslationReport 
  {
    private int counter_keys_read = 0;
    private int counter_keys_failed_trans = 0;
    private int counter_keys_failed_check = 0;
    private int counter_keys_written = 0;
    
    private int total_keys_nonempty = 0;
    
    private String last_key_name_processed = null;
    private String last_translation_descr = null;
    
    private Vector failures = new Vector ();


    public void setLastTranslationDescr (String last_translation_descr)
    {
      this.last_translation_descr = last_translation_descr;
    }
    
    
    public String getLastTranslationDescr ()
    {
      return this.last_translation_descr;
    }
    
    
    public void setLastKeyNameProcessed (String last_key_name_processed)
    {
      this.last_key_name_processed = last_key_name_processed;
    }
    

    public String getLastKeyNameProcessed ()
    {
      return this.last_key_name_processed;
    }
    
    
    public void setTotalKeysNonEmpty (int total_keys_nonempty)
    {
      this.total_keys_nonempty = total_keys_nonempty;
    }
    
    
    public int getTotalKeysNonEmpty ()
    {
      return this.total_keys_nonempty;
    }
    
    
    public int getCounterKeysFailedCheck ()
    {
      return this.counter_keys_failed_check;
    }
    
    
    public int getCounterKeysRead ()
    {
      return this.counter_keys_read;
    }

    
    public int getCounterKeysFailedTrans ()
    {
      return this.counter_keys_failed_trans;
    }
    
    
    public int getCounterKeysWritten ()
    {
      return this.counter_keys_written;
    }
    

    public void incrementCounterKeysRead ()
    {
      this.counter_keys_read++;
    }
    
    
    public void incrementCounterKeysFailedTrans ()
    {
      this.counter_keys_failed_trans++;
    }
    
    public void incrementCounterKeysFailedCheck ()
    {
      this.counter_keys_failed_check++;
    }

    
    public void incrementCounterKeysWritten ()
    {
      this.counter_keys_written++;
    }
    
    
    public void addKeyFailureRecord (KeyFailureRecord key_failure_record)
    {
      this.failures.addElement (key_failure_record);
    }
    
    
    public Vector getFailures ()
    {
      return this.failures;
    }
    
    
    public String toString ()
    {
      return "Generic Key Translation Report\n" +
             "--------------------------------------\n" +
             "Keys processed      : " + counter_keys_read + "\n" +
             "Keys failed -\n" +
             "  translation       : " + counter_keys_failed_trans + "\n" +
             "  check digits      : " + counter_keys_failed_check + "\n" +
             "Keys without errors : " + counter_keys_written + "\n" +
             "--------------------------------------\n";
    }
  }

  
  /**
   * Works on the crypto_key_transl_str table. Each row holds a key name, its value before
   * translation and its value after. The object itself holds no state, and one shared instance is
   * used.
   */
  static class TranslationStore
  {
    private static TranslationStore instance = new TranslationStore ();
    
    
    private TranslationStore ()
    {
    }
    
    
    public void add (String name, String orig_val_under_ksk, String new_val_under_ksk)
        throws Exception
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      try
      {
        cn = JdbcManager.getRealtimeConnection ();
        
        // Values are given without column names, so they rely on the table's column order: name,
        // original value, new value.
        String query = "INSERT INTO crypto_key_transl_str VALUES (?,?,?)";
        
        stmt = cn.prepareStatement (query);
        stmt.setString (1, name);
        stmt.setString (2, orig_val_under_ksk);
        stmt.setString (3, new_val_under_ksk);
        stmt.executeUpdate ();
        JdbcManager.commit (cn, stmt);
      }
      finally
      {
        JdbcManager.cleanup (cn, stmt);
      }
    }
    
    
    public void switchOver ()
      throws Exception
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      try
      {
        cn = JdbcManager.getRealtimeConnection ();
        
        // The EXISTS clause limits the update to keys that have a stored translation. Without it,
        // every other key's value would be set to null by the empty subquery.
        String query = "UPDATE crypto_key_contents SET val_under_ksk = " +
                       "(SELECT new_val_under_ksk FROM crypto_key_transl_str WHERE " +
                       "crypto_key_contents.name = crypto_key_transl_str.name) " +
                       "WHERE EXISTS(SELECT 1 FROM crypto_key_transl_str WHERE " +
                       "crypto_key_contents.name = crypto_key_transl_str.name)";
        stmt = cn.prepareStatement (query);
        stmt.executeUpdate ();
        JdbcManager.commit (cn, stmt);
      }
      finally
      {
        JdbcManager.cleanup (cn, stmt);
      }
    }
    
    
    public void restore ()
      throws Exception
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      try
      {
        cn = JdbcManager.getRealtimeConnection ();
        
        // Uses the same EXISTS restriction as switchOver, but writes back the original value.
        String query = "UPDATE crypto_key_contents SET val_under_ksk = " + 
                       "(SELECT orig_val_under_ksk FROM crypto_key_transl_str WHERE " + 
                       "crypto_key_contents.name = crypto_key_transl_str.name) " +
                       "WHERE EXISTS(SELECT 1 FROM crypto_key_transl_str WHERE " +
                       "crypto_key_contents.name = crypto_key_transl_str.name)";
        stmt = cn.prepareStatement (query);
        stmt.executeUpdate ();
        JdbcManager.commit (cn, stmt);
      }
      finally
      {
        JdbcManager.cleanup (cn, stmt);
      }
    }
    
    
    public void clear ()
      throws Exception
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      try
      {
        cn = JdbcManager.getRealtimeConnection ();
        
        stmt = cn.prepareStatement ("DELETE FROM crypto_key_transl_str");
        stmt.executeUpdate ();
        JdbcManager.commit (cn, stmt);
      }
      finally
      {
        JdbcManager.cleanup (cn, stmt);
      }
    }
    
    
    public static TranslationStore getInstance ()
    {
      return instance;
    }
  }  
  
  
  private static CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration ();
}

/*
 * Re-encrypts the stored PKI key pairs of the default HSM type through the key implementations'
 * encryptKeyUnderNewKsk or encryptKeyUnderNewKeyblockKsk methods and stages each original and new
 * value in crypto_pki_key_pr_trsl_str. translateKeys empties that staging table, reads candidate
 * rows through getNonEmptyKeys, loads a private and a public key for each alias, re-encrypts
 * whichever halves are set and writes one row per alias through the TranslationStore singleton.
 * Progress is collected in a TranslationReport that is passed to the Observable observers after
 * every key. switchOver and restore copy staged new or original values into crypto_pki_key_pairs,
 * so they only act on aliases staged by an earlier run.
 */
package belvidor.realtime.sdk.crypto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Vector;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Transform;

//
// This class is used to translate PKI keys under new KSKs.
//
/**
 * Enables PKI keys to be translated for use with the key block capability.
 */
public class PkiKeyTranslator
    extends Observable
{
    //--------------------------------------------------------------------------
    //  Member Variables
    //--------------------------------------------------------------------------

    /** The crypto configuration manager. */
    private static CryptoCfgManager crypto_cfg_manager
        = CryptoManager.getStaticConfiguration();

    //--------------------------------------------------------------------------
    //  Constructor and Initialization Methods
    //--------------------------------------------------------------------------

    public PkiKeyTranslator()
    {
    }

    //--------------------------------------------------------------------------
    //  Public Methods
    //--------------------------------------------------------------------------

    public TranslationReport translateKeys()
        throws Exception
    {
        // Option 0 adds no filter to the key query and uses encryptKeyUnderNewKsk for every key.
        return (translateKeys(0));
    }

    /**
     * Options 1 and 2 skip rows whose extended data holds either TKB storage-scheme marker, and
     * option 3 selects only those rows; options 2 and 3 use the keyblock encryption method, while
     * 1 and any other value use encryptKeyUnderNewKsk. Failures while clearing the store or
     * running the query propagate to the caller, but per-key failures inside the loop are only
     * recorded in the report.
     */
    public TranslationReport translateKeys(int translation_option)
        throws Exception
    {
        // Instance of TranslationReport.
        TranslationReport translation_report = new TranslationReport(); 

        // Instance of TranslationStore.
        TranslationStore translation_store = TranslationStore.getInstance();

        // Clear the crypto_pki_key_pr_trsl_str table.
        translation_store.clear();


        // Get Vector of non-empty key pairs (matching specified criteria).
        Vector names = getNonEmptyKeys(translation_option);

        
        // Record the number of keys found.
        translation_report.setTotalKeysNonEmpty(names.size());


        // Translate each of the keys.
        for (int i = 0; i < names.size(); i++)
        {
            // The element order is fixed by getNonEmptyKeys: alias, algorithm, key pair string,
            // key length, custom algorithm name, extended data; reordering either side breaks
            // these casts with a ClassCastException.
            Object[] objs = (Object[]) names.elementAt(i);
            String  cert_alias      = (String)  objs[0];
            int     algorithm       = ((Integer) objs[1]).intValue();
            String  orig_key_pair   = (String)  objs[2];
            int     key_length      = ((Integer) objs[3]).intValue();
            String  custom_algo_name= (String)  objs[4];
            String  orig_extended_data_str      = (String)  objs[5];

            // Both key lookups sit outside the try block, so an exception thrown here ends the
            // whole run instead of being counted as a failed key.
            PkiPublicKey public_key
                = crypto_cfg_manager.getVolatilePublicKey(cert_alias, false);

            PkiPrivateKey private_key
                = crypto_cfg_manager.getVolatilePrivateKey(cert_alias, false);

            // Note processing progress.
            translation_report.incrementCounterKeysRead();
            // The read counter is raised before the try, so after each iteration it equals the
            // written counter plus the failed counter.
            translation_report.setLastKeyNameProcessed(cert_alias);

            try
            {
                // These stay null when a half is skipped, which is what selects the fallback to
                // the original database values further down.
                String new_key_pair = null;
                String new_extended_data_str = null;
                PkiHardwareKeyPairExtendedData new_extended_data = null;

                // Translate private key.
                if (  (!private_key.isKeyPairEmpty())
                   && private_key.getKeyImpl().isPrivateKeySet(private_key)
                   )
                {
                    // Options 2 and 3 re-encrypt with the keyblock method; all other options use
                    // encryptKeyUnderNewKsk.
                    if (  (translation_option == 2) 
                       || (translation_option == 3)
                       )
                    {
                        private_key.getKeyImpl()
                            .encryptKeyUnderNewKeyblockKsk(private_key);
                    }
                    else
                    {
                        private_key.getKeyImpl().encryptKeyUnderNewKsk
                                                            (private_key);
                    }

                    // Obtain the new key pair values and extended data string.
                    new_key_pair = (String) private_key.getKeyPairCryptoValues();

                    // getHardwareKeyPairContents throws XSoftwareFailure for a software-based key;
                    // the catch below then records the alias as failed and nothing is staged for
                    // it.
                    new_extended_data = private_key.getHardwareKeyPairContents()
                                                            .getExtendedData();
                }

                // Translate public key.
                if (  (!public_key.isKeyPairEmpty())
                   && public_key.getKeyImpl().isPublicKeySet(public_key)
                   )
                {
                    // The public key is loaded with the private key's freshly translated values
                    // and the key length from the database row before it is re-encrypted, so when
                    // both halves are set the value staged is the one produced by the public-key
                    // step.
                    if (new_key_pair != null)
                    {
                        // Set the private key's new crypto values into the
                        // public key.
                        public_key
                            .getKeyPairContents().setCryptoValues(new_key_pair,
                                                                  key_length);

                        // Set the public key extended data to the new private
                        // key extended data (to ensure they are the same and in
                        // the case where the public key's extended data was
                        // previously null).

                        public_key.getHardwareKeyPairContents()
                            .setExtendedData(new_extended_data);
                    }

                    // The same option test as for the private key selects the encryption method
                    // here.
                    if (  (translation_option == 2) 
                       || (translation_option == 3)
                       )
                    {
                        public_key.getKeyImpl()
                            .encryptKeyUnderNewKeyblockKsk(public_key, null);
                    }
                    else
                    {
                        public_key.getKeyImpl().encryptKeyUnderNewKsk
                                                    (public_key, null);
                    }

                    // Obtain the new key pair values and extended data string.
                    new_key_pair = (String) public_key.getKeyPairCryptoValues();

                    new_extended_data = public_key.getHardwareKeyPairContents()
                                                            .getExtendedData();
                }

                // When neither half was translated the staged row repeats the original pair, so a
                // later switchOver leaves that key's stored value unchanged.
                if (new_key_pair == null)
                {
                    // The original key pair should be used when writing the 
                    // new key pair.
                    new_key_pair = orig_key_pair;
                }

                // Extended data is serialised with toMsgString only when a translation produced
                // it; otherwise the original column text is staged, which may be null.
                if (new_extended_data != null)
                {
                    new_extended_data_str = new_extended_data.toMsgString();
                }
                else
                {
                    new_extended_data_str = orig_extended_data_str;
                }


                // Write the key translation to the crypto_pki_key_pr_trsl_str
                // table.
                translation_store.add(  cert_alias
                                      , orig_key_pair
                                      , new_key_pair
                                      , orig_extended_data_str
                                      , new_extended_data_str
                                      );

                // Reached only after the staging insert has succeeded, so the written counter
                // never includes a key whose row was not stored.
                translation_report.incrementCounterKeysWritten();
                translation_report.setLastTranslationDescr("SUCCEEDED");
                
                
            } catch (Exception ex)
            {
                // Any exception from the translation or the insert is kept with its alias and the
                // loop moves on to the next key.
                translation_report.incrementCounterKeysFailedTrans();
                translation_report.addKeyFailureRecord
                    (new KeyFailureRecord(cert_alias, ex));

                translation_report.setLastTranslationDescr("FAILED: " 
                                                           + ex.getMessage());
            }

            // Observable only notifies after setChanged, and the flag is cleared after each
            // notification, so it is set again per key; observers receive the same report object
            // every time and see cumulative counters.
            setChanged();
            notifyObservers(translation_report);
        }

        // For example, with 10 candidate rows of which 2 fail, the report holds total 10, read 10,
        // written 8, failed 2 and two failure records.
        return (translation_report);
    }

    /**
     * Copies the staged new key pairs and extended data into crypto_pki_key_pairs for every staged
     * alias.
     */
    public void switchOver()
        throws Exception
    {
        TranslationStore.getInstance().switchOver();
    }

    /**
     * Copies the staged original values back, undoing a switchOver as long as the staging table
     * has not been cleared or refilled since.
     */
    public void restore()
        throws Exception
    {
        TranslationStore.getInstance().restore();
    }

    /**
     * Empties the staging table; switchOver and restore then update nothing until translateKeys
     * runs again.
     */
    public void clear()
        throws Exception
    {
        TranslationStore.getInstance().clear();
    }

    //--------------------------------------------------------------------------
    //  Protected Methods
    //--------------------------------------------------------------------------

    protected Vector getNonEmptyKeys()
        throws Exception
    {
        // Uses option 0, which applies only the HSM type filter.
        return (getNonEmptyKeys(0));
    }

    protected Vector getNonEmptyKeys(int translation_option)
        throws Exception
    {
        // Kept outside the try and initialised to null so the finally block can hand whatever was
        // opened to JdbcManager.cleanup.
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector names = new Vector();

        try
        {
            cn = JdbcManager.getRealtimeConnection();

            String query
              = "SELECT certificate_alias, algorithm, key_pair, key_length, " 
                + "custom_algo_name, extended_data FROM crypto_pki_key_pairs "
                + "WHERE hsm_type = ? ";

            // Options 1 and 2 keep rows with null extended data and rows lacking both markers;
            // option 3 needs at least one marker, so rows with null extended data are never
            // selected.
            if (  (translation_option == 1)  // Exclude TKB-Enabled keys.
               || (translation_option == 2)
               )
            {
                query = query
                        + "AND (extended_data IS NULL OR NOT (extended_data "
                        + "LIKE '%PKI:PrivateKeyStorageScheme13TKB%' OR "
                        + "extended_data LIKE "
                        + "'%PKI:PublicKeyStorageScheme13TKB%'))";
            }
            else if (translation_option == 3) // Include only TKB-Enabled keys.
            {
                query = query
                        + "AND (extended_data LIKE "
                        + "'%PKI:PrivateKeyStorageScheme13TKB%' OR "
                        + "extended_data LIKE "
                        + "'%PKI:PublicKeyStorageScheme13TKB%')";
            }

            // Sorting by alias fixes the order in which keys are translated, reported and staged.
            query = query + " ORDER BY certificate_alias";

            stmt = cn.prepareStatement(query);

            // The single bind parameter is the default HSM type, so keys of other HSM types are
            // never translated.
            stmt.setString(1, crypto_cfg_manager.getDefaultHsmType().toString());

            // execute returns false when the first result is an update count rather than a result
            // set, which is treated as a failed read.
            if (!stmt.execute())
            {
                throw new Exception("Existing keys could not be retrieved from "
                                    + "the database");
            }

            rs = stmt.getResultSet();

            while (rs.next())
            {
                String  cert_alias      = rs.getString(1);
                int     algorithm       = rs.getInt(2);
                // The binary key pair column is turned into a string here; TranslationStore.add
                // turns it back with Transform.getData before writing.
                String  key_pair        = Transform.getString(rs.getBytes(3));
                int     key_length      = rs.getInt(4);
                String  custom_algo_name= rs.getString(5);
                String  extended_data   = rs.getString(6);

                // The int values are autoboxed to Integer, which the casts in translateKeys rely
                // on.
                names.addElement(  new Object[] {  cert_alias 
                                                 , algorithm
                                                 , key_pair
                                                 , key_length 
                                                 , custom_algo_name
                                                 , extended_data
                                                 }
                                );
            }

            // The read is committed before the finally block releases the connection, statement
            // and result set.
            JdbcManager.commit(cn, stmt, rs);

        } finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return (names);
    }

    //--------------------------------------------------------------------------
    //  Inner Classes
    //--------------------------------------------------------------------------

    public class TranslationReport
    {
        /**
         * Counters only increase; translateKeys creates a new report per run, so values never
         * carry over between runs.
         */
        private int counter_keys_read = 0;
        private int counter_keys_failed_trans = 0;
        private int counter_keys_written = 0;
        private int total_keys_nonempty = 0;
        private String last_key_name_processed = null;
        private String last_translation_descr = null;

        /**
         * Holds one KeyFailureRecord per failed key, in processing order.
         */
        private Vector failures = new Vector();

        public TranslationReport()
        {
        }

        public void setLastTranslationDescr (String last_translation_descr)
        {
            this.last_translation_descr = last_translation_descr;
        }

        public String getLastTranslationDescr()
        {
            return (last_translation_descr);
        }

        public void setLastKeyNameProcessed (String last_key_name_processed)
        {
            this.last_key_name_processed = last_key_name_processed;
        }

        public String getLastKeyNameProcessed()
        {
            return (last_key_name_processed);
        }

        public void setTotalKeysNonEmpty (int total_keys_nonempty)
        {
            this.total_keys_nonempty = total_keys_nonempty;
        }

        public int getTotalKeysNonEmpty()
        {
            return (total_keys_nonempty);
        }

        public int getCounterKeysRead()
        {
            return (counter_keys_read);
        }

        public int getCounterKeysFailedTrans()
        {
            return (counter_keys_failed_trans);
        }

        public int getCounterKeysWritten()
        {
            return (counter_keys_written);
        }

        public void incrementCounterKeysRead()
        {
            counter_keys_read++;
        }

        public void incrementCounterKeysFailedTrans()
        {
            counter_keys_failed_trans++;
        }

        public void incrementCounterKeysWritten()
        {
            counter_keys_written++;
        }

        public void addKeyFailureRecord (KeyFailureRecord key_failure_record)
        {
            failures.addElement(key_failure_record);
        }

        /**
         * The live vector is returned, so changes made by the caller show up in the report itself.
         */
        public Vector getFailures()
        {
            return (failures);
        }

        /**
         * Only the read, failed and written counters appear; the total and the last key and
         * description fields are left out.
         */
        public String toString()
        {
            return ("PKI Key Translation Report\n" 
            + "--------------------------------------\n"
            + "Keys processed      : " + counter_keys_read     + "\n"
            + "Keys failed -\n"
            + "  translation       : " + counter_keys_failed_trans + "\n"
            + "Keys without errors : " + counter_keys_written    + "\n"
            + "--------------------------------------\n"
            );
        }
    }

    public class KeyFailureRecord
    {
        private String key_name;
        private Exception cause;

        /**
         * Pairs the alias with the exception caught for it, so a caller can report why each key
         * failed.
         */
        public KeyFailureRecord (String key_name, Exception cause)
        {
            this.key_name = key_name;
            this.cause = cause;
        }

        public Exception getCause()
        {
            return (cause);
        }

        public String getKeyName()
        {
            return (key_name);
        }
    }

    static class TranslationStore
    {
        /**
         * Created eagerly when the class is initialised; it holds no state and every method opens,
         * commits and releases its own connection.
         */
        private static TranslationStore instance = new TranslationStore();

        private TranslationStore()
        {
        }

        public void add (  String certificate_alias
                         , String orig_key_pair
                         , String new_key_pair
                         , String orig_extended_data
                         , String new_extended_data
                        )
                throws Exception
        {
            Connection cn = null;
            PreparedStatement stmt = null;

            try
            {
                cn = JdbcManager.getRealtimeConnection();

                String query
                      = "INSERT INTO crypto_pki_key_pr_trsl_str "
                        + "(certificate_alias, orig_key_pair, new_key_pair, "
                        + "orig_extended_data, new_extended_data) VALUES "
                        + "(?,?,?,?,?)"
                        ;

                stmt = cn.prepareStatement(query);
                stmt.setString(1, certificate_alias);
                // Key pairs are written as bytes, reversing the string form produced in
                // getNonEmptyKeys.
                stmt.setBytes (2, Transform.getData(orig_key_pair));
                stmt.setBytes (3, Transform.getData(new_key_pair));
                stmt.setString(4, orig_extended_data);
                stmt.setString(5, new_extended_data);

                stmt.executeUpdate();

                // Each insert is committed on its own, so rows staged before a failure remain in
                // the table.
                JdbcManager.commit(cn, stmt);

            } finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        public void switchOver()
                throws Exception
        {
            Connection cn = null;
            PreparedStatement stmt = null;

            try
            {
                cn = JdbcManager.getRealtimeConnection();

                // Both correlated subqueries read the staged row for the same alias; the EXISTS
                // clause limits the update to staged aliases, since for any other row the
                // subqueries find nothing and would set both columns to NULL.
                String query =
                    "UPDATE crypto_pki_key_pairs SET key_pair = "
                    + "(SELECT new_key_pair FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias), "
                    + "extended_data = "
                    + "(SELECT new_extended_data "
                    + "FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias) "
                    + "WHERE EXISTS(SELECT 1 FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias)";

                stmt = cn.prepareStatement(query);

                stmt.executeUpdate();

                JdbcManager.commit(cn, stmt);

            } finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        public void restore()
                throws Exception
        {
            Connection cn = null;
            PreparedStatement stmt = null;

            try
            {
                cn = JdbcManager.getRealtimeConnection();

                // Mirrors switchOver with the original columns, so it brings back the values
                // captured when translateKeys staged the rows.
                String query =
                    "UPDATE crypto_pki_key_pairs SET key_pair = "
                    + "(SELECT orig_key_pair FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias), "
                    + "extended_data = "
                    + "(SELECT orig_extended_data "
                    + "FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias) "
                    + "WHERE EXISTS(SELECT 1 FROM crypto_pki_key_pr_trsl_str "
                    + "\tWHERE crypto_pki_key_pairs.certificate_alias = "
                    + "crypto_pki_key_pr_trsl_str.certificate_alias)";
                
                stmt = cn.prepareStatement(query);

                stmt.executeUpdate();

                JdbcManager.commit(cn, stmt);

            } finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        public void clear()
                throws Exception
        {
            Connection cn = null;
            PreparedStatement stmt = null;

            try
            {
                cn = JdbcManager.getRealtimeConnection();

                // Removes every staged row regardless of alias or option.
                stmt = cn.prepareStatement("DELETE FROM crypto_pki_key_pr_trsl_str");

                stmt.executeUpdate();

                JdbcManager.commit(cn, stmt);

            } finally
            {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        public static TranslationStore getInstance()
        {
            return (instance);
        }
    }
}

package belvidor.realtime.sdk.security;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.DateTime;

/**
 * The KeyStoreTranState stores the transaction state for a KeyStore at the time 
 * it is modified by a transaction.  The state refers to the backup of the 
 * KeyStore before making any changes and the starting time of the transaction.
 * This object is used during KeyStore commit and rollback.
 *
 */
public class KeyStoreTranState 
{
    private String keystore_name;
    private String keystore_path;
    private String backup_keystore_name;
    private DateTime start_of_transaction;
    
    /**
     * Constructs a KeyStoreTranState with the specified keystore's name,
     * path and backup keystore file name.
     */
    protected KeyStoreTranState(String keystore_name, String keystore_path, String backup_keystore_name) 
    {
        this.keystore_name = keystore_name;
        this.keystore_path = keystore_path;
        this.backup_keystore_name = backup_keystore_name;
        // The start time is captured at construction and later reported in the rollback audit.
        this.start_of_transaction = new DateTime();
    }
    
    protected DateTime getStartDate() { return this.start_of_transaction; }
    protected String getName() { return this.keystore_name; }    
    protected String getPath() { return this.keystore_path; }
    
    /**
     * Commits the changes made to the KeyStore by this transaction.
     * 
     * @param keystore the transaction KeyStore
     * @throws KeyStoreException if an error is encountered during KeyStore update 
     */
    protected void commitKeyStore(TranAuditKeyStore keystore) throws KeyStoreException
    {    
        try 
        {
            KeyStoreManager.storeKeyStore(KeyStoreManager.getKeyStorePassword(keystore_name), keystore, new File(this.keystore_path));
        }
        catch(Exception e)
        {
            throw new KeyStoreException("Failed to commit changes to KeyStore '" 
                    + this.keystore_path + "'", e);
        }
    }
    
    /**
     * Removes the KeyStore backup file that was created for this keystore
     * before changes were made.  
     * <br></br>Note: Notifies the user upon failure of backup KeyStore clean up.
     * @throws XKeyStoreCleanupException if the removal of the backup KeyStore fails.
     */
    protected void removeBackup() throws XKeyStoreCleanupException
    {
        // The backup name is resolved to the backup directory here, unlike keystore_path, which is
        // already a full path.
        String backup_keystore_path = KeyStoreManager.getBackupKeyStorePathAndName(backup_keystore_name);
        
        cleanFile(new File(backup_keystore_path), "an existing backup keystore file");
    }

    /**
     * Rollback: restores KeyStore to its backup created before changes were made.
     * <br></br>Note: in case of rollback failure notifies the user by throwing 
     * an exception providing recovery steps.
     * @throws KeyStoreException if an error is encountered during restore 
     */
    protected void restoreBackup() throws KeyStoreException
    {
        // The temporary copy is named after the keystore plus "_backup", which matches the
        // recovery message in XKeyStoreRollbackException.
        String temp_keystore_path = 
            KeyStoreManager.getBackupKeyStorePathAndName(keystore_name + "_backup");
         
        String backup_keystore_path = KeyStoreManager.getBackupKeyStorePathAndName(backup_keystore_name);
         
        try 
        {             
            // make a copy of the current KeyStore (as a 'temp' KeyStore) 
            // in the case where the restored copy has to be manually removed
            File keystore = new File(keystore_path);
            File temp_keystore = new File(temp_keystore_path);
            File backup_keystore = new File(backup_keystore_path);  

            // The current keystore is copied first so that it survives if overwriting it with the
            // backup fails partway.
            Shell.copyFile(keystore, temp_keystore, null);               
            
            /* 
             * To rollback the transaction, we'll overwrite the KeyStore with
             * its backup.  We do this by copying the backup over the KeyStore
             * instead of renaming.
             */
            
            Shell.copyFile(backup_keystore, keystore, null);               
            
            // backup no longer needed, as its content has been restored
            cleanFile(backup_keystore, "an existing backup keystore file");
            
            // 'temp' KeyStore no longer needed, the original KeyStore has been 
            // restored
            cleanFile(new File(temp_keystore_path), "an existing temporary keystore file");
        }
        catch (IOException e)             
        {
            // Only an IOException becomes a rollback failure; a cleanup failure is a
            // KeyStoreException and is passed on unchanged.
            throw new XKeyStoreRollbackException(keystore_name, backup_keystore_name, e);
        }
    }

    /**
     * Attempts to remove a file and throws an exception if the file can't be
     * removed.
     * @param file the file to be removed
     * @param file_description a description of the file that is being removed
     * @throws XKeyStoreCleanupException if file cannot be removed 
     */
    private void cleanFile(File file, String file_description) throws XKeyStoreCleanupException
    {
        // A file that is already gone counts as cleaned.
        if (file.exists() && !file.delete())
        {   
            throw new XKeyStoreCleanupException(keystore_name, file.getName(), file_description);  
        }
    }
}

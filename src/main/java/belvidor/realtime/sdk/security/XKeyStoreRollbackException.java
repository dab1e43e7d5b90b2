package belvidor.realtime.sdk.security;

import java.security.KeyStoreException;

/**
 * Exception thrown when a rollback to a specified KeyStore backup
 * cannot be completed.  This indicates that the integrity of the current
 * KeyStore is unclear and should be manually restored according to
 * the recovery steps specified in this exception.  
 */
public class XKeyStoreRollbackException extends KeyStoreException
{
    private static final long serialVersionUID = -7230919620188653182L;

    public XKeyStoreRollbackException(String keystore_name, String keystore_backup, Throwable e)
    {
        super(constructRecoveryMsg(keystore_name, keystore_backup), e);
    }

    /**
     * Constructs the message for a KeyStoreException when a rollback cannot be 
     * completed successfully, containing recovery actions.
     * 
     * @param keystore_name the name of the original KeyStore
     * @param backup_keystore the name of the KeyStore backup
     * @return the recovery message for the event recorder
     */
    private static String constructRecoveryMsg(String keystore_name, String backup_keystore)
    {          
        StringBuilder sb = new StringBuilder();
        
        sb.append("Failed to restore the original state of KeyStore '" + keystore_name + "'.\n");               
        sb.append("Recovery action: manually overwrite the original '" + keystore_name + "' KeyStore file with one of the existing KeyStore backup " +
                "files, located in the Belvidor KeyStore directory:\n" );
        // Two recovery choices are listed: the pre-change backup, which reverts, or the "_backup"
        // copy, which keeps the changes.
        sb.append("'" + backup_keystore + "': preferred, restores the KeyStore to its " +
                "original state, reverting any changes made.\n"); 
        sb.append("'" + keystore_name + "_backup': manually commits the changes to " +
                "the KeyStore, applying any changes made.");
        return sb.toString();
    }
}

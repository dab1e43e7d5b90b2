package belvidor.realtime.sdk.security;

import java.security.KeyStoreException;

/**
 * Exception thrown when a backup KeyStore cannot be removed.  This indicates
 * that an orphaned keystore remains and must be removed. 
 */

public class XKeyStoreCleanupException extends KeyStoreException
{
    private static final long serialVersionUID = -6794509192717280950L;
    
    public XKeyStoreCleanupException(String keystore_name, 
                                     String backup_keystore_name, 
                                     String file_description)
    {
        // The third argument is passed in, but the built message does not include it.
        super(constructRecoveryMsg(keystore_name, backup_keystore_name, file_description));
    }
    
    /**
     * Constructs the message for a KeyStoreException when 
     * a backup KeyStore cannot be removed.
     * 
     * @param keystore_name the name of the original KeyStore
     * @param backup_keystore_name the name of the backup KeyStore
     * @param file_description a description of the file that could not be removed
     * @return the recovery message for the event recorder
     */
    private static String constructRecoveryMsg(String keystore_name, String backup_keystore_name, 
                                               String file_description)
    {         
        StringBuilder sb = new StringBuilder();
        
        sb.append("Failed to remove the backup of KeyStore '" + keystore_name + "'.\n");
        // The file named is the one passed in; from cleanFile this may be either the backup or the
        // temporary file.
        sb.append("Recovery action: manually delete the orphaned backup KeyStore file '" + backup_keystore_name +
                "', located in the Belvidor KeyStore directory.");         
        return sb.toString();
    }
}

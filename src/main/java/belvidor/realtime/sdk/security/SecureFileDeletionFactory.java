/*
 * Chooses a secure file delete strategy on each call. When no external delete command is
 * configured (null), it returns the in-process overwrite-and-delete strategy; otherwise it builds
 * the external-tool strategy from that command, whose constructor throws if the executable path
 * does not exist.
 */
package belvidor.realtime.sdk.security;

import belvidor.realtime.sdk.env.SystemProperties;

/**
 * This will generate the ASecureFileDeleteStrategy based on the state of the
 * application. 
 *
 */
public class SecureFileDeletionFactory {

    public static ASecureFileDeleteStrategy getStrategy () {
        
        ASecureFileDeleteStrategy file_delete_strategy = null;

        String external_secure_delete_command = 
            SystemProperties.getExternalSecureDeleteCommand();
        
        if (external_secure_delete_command == null)
        {
            file_delete_strategy = new JavaSecureFileDeleteStrategy();
        }
        else
        {
            file_delete_strategy = new ExternalSecureFileDeleteStrategy(
                    external_secure_delete_command);
        }
        
        return file_delete_strategy;
    }
    
    
    
}

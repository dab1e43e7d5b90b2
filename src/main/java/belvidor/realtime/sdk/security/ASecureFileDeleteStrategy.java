package belvidor.realtime.sdk.security;

import java.io.File;

/**
 * The interface for the strategy pattern that facilitates more than one
 * secure file delete strategy.  
 */
public abstract class ASecureFileDeleteStrategy {
        
    /**
     * This method will delete the file in a secure manner, meaning that the
     * primary objective is to make the data in the file unrecoverable from
     * the file system.<br/>
     * <br/>
     * Note: if there are any problems encountered during deletion, then an
     * exception will be thrown.
     * 
     * @param file - the file to be deleted in a secure manner.
     * @throws XSecureFileDeleteFailure is thrown when there is
     * an error during deletion.
     */
    public abstract void deleteFile(File file) 
    throws XSecureFileDeleteFailure;
    
}

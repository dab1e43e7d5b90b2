package belvidor.realtime.reserved.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.security.KeyStoreManager;

/**
 * Provides an action for clearing the key store password cache. This can be used after encrypting the passwords in the key stores.
 * (If a password is encrypted while it is still cached and if it is important to have the password properly cached before and after
 * encryption then it can be re-cached by clearing and re-parsing the key store file.)
 */
public class ClearKeyStorePasswordCache extends AAction 
{
   public ClearKeyStorePasswordCache ()
   {
   }

   /**
    * Clears the key store password cache.
    * 
    * @param progress_monitor no logging or progress tracking is required for this task.
    */
    public void execute( IProgressMonitor progress_monitor) 
    {
        // This call has no arguments and reports nothing to the monitor, so it can be run at any
        // point in an install.
        KeyStoreManager.clearKeyStorePasswordCache();
    }
}

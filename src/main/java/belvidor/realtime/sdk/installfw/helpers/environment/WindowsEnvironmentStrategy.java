/*
 * Reads, writes and deletes environment variables stored as named values under the system
 * environment registry key. Each method opens its own RegistryKey with its own access argument,
 * acts on one value and closes the key. Reads never throw: a registry failure or an absent value
 * returns the caller's default. Writes and deletes let RegistryException reach the caller, and a
 * write also broadcasts an environment change.
 */
package belvidor.realtime.sdk.installfw.helpers.environment;

import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

public class WindowsEnvironmentStrategy extends AEnvironmentStrategy {
    
    
    public static final String ENV_PATH_SEPARATOR = ";"; 

    // Registry key holding the system environment variables.
    private static final String ENV_KEY = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    
    
    @Override
    public String getPathSeparator () {
        return ENV_PATH_SEPARATOR;
    }

    @Override
    public String getVariable (String name, String default_value) {
        
        String value = null;
        
        try {
        
            RegistryKey registry = new RegistryKey (2, ENV_KEY, 1);
            value = registry.getStringValue (name);
            registry.close ();
            
        } catch (RegistryException e) {
            // A key that cannot be opened or read is treated the same as a missing variable.
            return default_value;            
        } 
        
        if (value == null) {
            return default_value;
        } else {
            return value;
        } 
    }

    @Override
    public void setVariable (String name, String value) throws RegistryException {
        
        RegistryKey registry = new RegistryKey (2, ENV_KEY, 4);
        
        registry.setValue (name, value, true);
        // Other processes are notified only after the value is written.
        RegistryKey.notifyEnvironmentChanged ();
        registry.close ();
        
    }

    @Override
    public void deleteVariable (String name) throws RegistryException {
        RegistryKey registry = new RegistryKey (2, ENV_KEY, 2);
        registry.deleteValue (name);
        registry.close ();
    }

}

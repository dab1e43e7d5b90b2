/*
 * Creates one registry key from a nested RegistryKey element: init requires the element, and
 * execute logs the key and hands the whole element to the shared RegistryHelper instance.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;

public class CreateRegistryKey extends AAction {
    // Members
    private RegistryKey registry_key = null;
    
    // Methods
    public void addRegistryKey(RegistryKey registry_key) {
        this.registry_key = registry_key;
    }

    // Documentation Inherited
    @Override
    public void init() throws InstallException {
        // The missing element is reported under the name registrykey.
        if (registry_key == null) {
            throw new AttributeNotSetException(this, "registrykey");
        }
    }
    
    
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        log("Creating registry key \"" + registry_key.getKey() + "\"", monitor);
        try {
            // Any exception from the helper, checked or not, is rethrown as an InstallException
            // that names the key and keeps the cause.
            RegistryHelper.getInstance().createRegistryKey(registry_key);
        }
        catch (Exception e) {
        	throw new InstallException(this, "Unable to create registry key \"" + registry_key.getKey() + "\".", 1, e);
        }
    }
}

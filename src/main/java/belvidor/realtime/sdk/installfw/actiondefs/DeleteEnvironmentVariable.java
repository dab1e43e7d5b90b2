/*
 * Removes one environment variable by name through the shared EnvironmentHelper; init requires the
 * name, and any exception from the helper is rethrown as an InstallException naming the variable.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.EnvironmentHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class DeleteEnvironmentVariable extends AAction {
    // Members
    private String name = null;

    // Methods
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        // The name is used as set, without property expansion.
        log("Deleting environment variable \"" + name + "\"", monitor);
        
        try {
            EnvironmentHelper.getInstance().deleteVariable(name);
        }
        catch (Exception e) {
        	throw new InstallException(this, "Unable to remove environment variable \"" + name + "\".", 1, e);
         }
    }


    // Documentation Inherited
    @Override 
    public void init() throws InstallException {
        if (name == null) {
            // The missing attribute is reported as variable, though its setter is setName.
            throw new AttributeNotSetException(this, "variable");
        }
    }


    /**
     * Sets the name of the environment variable.
     * 
     * @param the name of the environment variable.
     */
    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Drops a view by name, using the view strategy of the datasource's install handler, after init
 * has confirmed that the name attribute was set. The name is stored raw and resolved through
 * project property substitution only when execute reads it. Any SQLException from the drop is
 * rethrown as an InstallException carrying the view name.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ViewStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Drops the view with the specified name.
 */
public class DropView extends AComponent implements IRegistryAction
{
    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private String name = null;

    //--------------------------------------------------------------------------
    //
    // SETTERS & GETTERS
    //
    //--------------------------------------------------------------------------
    
    /**
     * Sets the name of the view to drop.
     */
    public void setName (String name)
    {
        this.name = name;
    }
    public String getName ()
    {
        // Resolved on each call, so execute uses the property values current when it runs.
        return getProject().replaceProperties(this.name);
    }

    //--------------------------------------------------------------------------
    //
    // IRegistryAction METHODS
    //
    //--------------------------------------------------------------------------
    public void init ()
    {
        // Checks the raw field, before any property substitution.
        if (this.name == null)
        {
            throw new AttributeNotSetException (this, "name");
        }
    }
    
    public void execute (IProgressMonitor monitor, String datasource)
    {
        //------------------------------
        //
        // Convert and check params.
        //
        //------------------------------
        String name = getName();
        
        //------------------------------
        //
        // Drop view
        //
        //------------------------------
        String msg = "Dropping view: \"" + name + "\"";
        log (msg, 3);
        
        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        dbr_helper.setProject(getProject());
        ViewStrategy view_strategy = dbr_helper.getInstallHandler().getViewStrategy();

        try
        {
            // Progress is a single unit; monitor.done is reached only when the drop returns
            // normally.
            monitor.startTask (msg, 1);
            view_strategy.drop(name);
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            String e_msg = "A database exception occurred during the dropping of the view \"" + name + "\"";
            // Keeps the SQLException as the cause and uses code 1, the same code the other actions
            // here use for database failures.
            throw new InstallException (this, e_msg, 1, sql_e);
        }

        monitor.done();
    }
}

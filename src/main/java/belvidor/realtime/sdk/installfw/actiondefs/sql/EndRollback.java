/*
 * Marks the end of a database registry rollback by calling endRollback on the rollback handler of
 * the datasource's registry helper. The name and version come from that same rollback handler, not
 * the install handler. They are fetched first only to build the failure message when an
 * SQLException is rewrapped as an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Flags the end of a database registry rollback for the application
 * name and version known to the rollback handler.
 */
public class EndRollback extends AComponent implements IRegistryAction
{

    //--------------------------------------------------------------------------
    //
    // IComponent
    //
    //--------------------------------------------------------------------------
    
    public void init ()
    {
    }
    
    public void execute (IProgressMonitor monitor, String datasource)
    {
        //------------------------------
        //
        // Perform the operation
        //
        //------------------------------
        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        dbr_helper.setProject (getProject());

        // Fetched before the try block so the catch branch can name the application and version
        // even when endRollback fails.
        String application_name = dbr_helper.getRollbackHandler().getApplicationName();
        String version = dbr_helper.getRollbackHandler().getVersion();
        
        try
        {
            monitor.startTask ("Ending rollback of database registry objects", 1);
            // One unit of progress; done runs only if this call returns normally.
            dbr_helper.getRollbackHandler().endRollback();
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            String msg = "A database exception occurred while flagging the end of a database registry object(s) rollback for the application \"" + application_name + "\" and version \"" + version + "\".";
            throw new InstallException (this, msg, 1, sql_e);
        }

        monitor.done();
    }
}

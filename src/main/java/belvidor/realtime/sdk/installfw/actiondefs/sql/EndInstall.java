/*
 * Marks the end of a database registry install by calling endInstall on the install handler of the
 * datasource's registry helper. The application name and version are read from the same handler
 * beforehand only so that a failure message can name them. An SQLException is rewrapped as an
 * InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Flags the end of a database registry install for the application
 * name and version known to the install handler.
 */
public class EndInstall extends AComponent implements IRegistryAction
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

        // Read before the try block so the catch branch can name the application and version even
        // when endInstall fails.
        String application_name = dbr_helper.getInstallHandler().getApplicationName();
        String version = dbr_helper.getInstallHandler().getVersion();
        
        try
        {
            monitor.startTask ("Ending install of database registry objects", 1);
            // One unit of progress; done is reached only when this call returns without an
            // SQLException.
            dbr_helper.getInstallHandler().endInstall();
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            String msg = "A database exception occurred while flagging the end of a database registry object(s) install for the application \"" + application_name + "\" and version \"" + version + "\".";
            throw new InstallException (this, msg, 1, sql_e);
        }

        monitor.done();
    }
}

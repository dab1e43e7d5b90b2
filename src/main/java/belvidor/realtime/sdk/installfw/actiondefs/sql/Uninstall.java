package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The Uninstall class implements the ability to uninstall installed applications.
 */
public class Uninstall extends AComponent implements IRegistryAction
{
    ///////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private String  application_name = null;
    private String  instance_name    = null;

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Retrieve the name of the application to uninstall.
     * 
     * @return  the name of the application.
     */
    public String getApplication()
    {
        return( replaceProperties(application_name) );
    }

    /**
     * Retrieve the name of the instance of this installation. If not
     * supplied, then the application name is used.
     * 
     * @return  the instance name of the application installation.
     */
    public String getInstance()
    {
        return( replaceProperties(instance_name) );
    }

    /**
     * Initialise the action.
     */
    public void init()
    {
        // The application name is required. It also serves as the default instance name, so one
        // install can be addressed by either name.
        if (application_name == null)

            throw( new AttributeNotSetException(this, "application") );

        // If an instance name has not been set, then use the application name
        // instead
        if (instance_name == null)
        	instance_name = application_name;
    }

    /**
     * Perform the uninstallation process.
     */
    public void execute(IProgressMonitor monitor, String value)
    {
        // gain a reference to the database registry handler...
        DatabaseRegistryHelper  dbr_helper       = DatabaseRegistryHelper.getInstance( value );
        dbr_helper.setProject( getProject() );
        // Both names are read again with property expansion here, because init stored the raw
        // values.
        String                  application_name = getApplication();
        String                  instance_name    = getInstance();

        try
        {
            // uninstall the application from the target environment...
            dbr_helper.getUninstallHandler(application_name, instance_name).uninstall( monitor );

        } catch (SQLException sql_e)
        {
            String  msg =   "A database exception occurred while uninstalling the database registry object(s) " +
                            "for the application \"" + application_name + "\".";
            // The error is logged here as well as thrown, unlike the other registry actions.
            log(msg, 1);

            throw( new InstallException(this, msg, 1, sql_e) );
        }
    }

    /**
     * Set the name of the application to uninstall.
     * 
     * @param name	the name of the application.
     */
    public void setApplication(String name)
    {
        application_name = name;
    }

    /**
     * Set the instance name to associate with this installation.
     * 
     * @param value	the instance name to associate with this installation.
     */
    public void setInstance(String value)
    {
        instance_name = value;
    }
}

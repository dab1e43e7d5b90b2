package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The RollbackDependantObjects class implements the rollback dependant objects
 * action that rolls back the dependant database registry objects of an
 * application.
 */
public class RollbackDependantObjects extends AComponent implements IRegistryAction
{
    ///////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private String  application_registry	= null;

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initialise the rollback dependant objects action.
     */
    public void init() {}

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Retrieve the application registry location.
     * 
     * @return  application registry location, or <code>null</code> if not set.
     */
    public String getApplicationRegistry()
    {
        // Property references are expanded on every read, so the location can name project
        // properties.
        return( replaceProperties(application_registry) );
    }

    /**
     * Set the location of the application registry file.
     * 
     * @param registry	the application registry location to set.
     */
    public void setApplicationRegistry(String registry)
    {
        application_registry = registry;
    }

    /**
     * Roll back the dependant database registry object(s) of the application.
     */
    public void execute(IProgressMonitor monitor, String value)
    {
        // gain a reference to the database registry handler...
        DatabaseRegistryHelper  dbr_helper       = DatabaseRegistryHelper.getInstance( value );
        // The project is set before the rollback handler is asked for its name and version, so the
        // handler is read with this action's project attached.
        dbr_helper.setProject( getProject() );
        String                  application_name = dbr_helper.getRollbackHandler().getApplicationName();
        String                  version          = dbr_helper.getRollbackHandler().getVersion();
        String                  application_registry     = getApplicationRegistry();
        ApplicationRegistry.ApplicationDefn app_defn = null;

        // With no registry location the application definition stays null and is passed to the
        // rollback as null.
        if (application_registry != null)
        {
            // normalise the application registry description file
            File    registry_file = FileHelper.getInstance().normalize(
                                        new File(application_registry).getAbsolutePath() );
            // get an instance of the ApplicationHelper...
            ApplicationHelper   app_helper    = ApplicationHelper.getInstance();

            // Any failure while opening or parsing the registry, including a missing file, is
            // rethrown as an install error naming the absolute path.
            try {
                // load the application registry file
                app_helper.loadRegistry( new FileInputStream(registry_file) );

            } catch (Exception e)
            {
                throw( new InstallException(this,
                         "An error occurred while loading the application registry located in \"" +
                         registry_file.getAbsolutePath() + "\".",
                         1, e) );
            }

            // The definition is looked up through the shared registry instance that loadRegistry
            // has just filled, keyed by the rollback handler's application name.
            app_defn = ApplicationHelper.getRegistryInstance().getApplicationDefn(application_name);
        }

        try
        {
            // Only the dependant objects are rolled back here; the definition may be null when no
            // registry was given.
            dbr_helper.getRollbackHandler().rollbackDependantObjects( monitor, app_defn );

        } catch (SQLException sql_e)
        {
            String  msg =   "A database exception occurred while rolling back the dependant database registry object(s) for the application \"" +
                            application_name + "\" and version \"" + version + "\".";

            throw( new InstallException(this, msg, 1, sql_e) );
        }
    }
}

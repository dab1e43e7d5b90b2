/*
 * Creates a database from a nested datasource and database definition by handing both to the
 * database helper. The init method requires both elements. The shouldExecute method adds a second
 * gate after the parent's check, so the action is skipped and logged when the database
 * definition's createdatabase flag is false. The execute method wraps any failure in an
 * InstallException naming the database.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.Database;

/**
 * Creates a database.
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 *  &lt;createdatabase/&gt;
 * </pre>
 * 
 * @ant.task name="createdatabase"
 */
public class CreateDatabase extends AAction
{
    //
    // Private instance-member-variables.
    //
    private DataSource datasource  = null;
    private Database database        = null;

    /** @ant.element display-name="datasource" optional="false" */
    public void addDataSource(
        DataSource datasource
    )
    {
        this.datasource = datasource;
    }

    /** @ant.element display-name="database" optional="false" */
    public void addDatabase(
        Database database
    )
    {
        this.database = database;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriden methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void init()
    {
        // Datasource is checked first, so when both elements are missing only the datasource is
        // reported.
        if (this.datasource == null)
        {
            throw new ElementNotSetException(this, "datasource");
        }
        else if (this.database == null)
        {
            throw new ElementNotSetException(this, "database");
        }
    }

    @Override
    public boolean shouldExecute()
    {
        // Call the parent implementation to test if we should execute.
        if (super.shouldExecute())
        {
            // Read only after the parent check passes, so the skip message is logged only for
            // actions that would otherwise run.
            boolean create_database = this.database.getCreateDatabase();

            // Check if we should create the database.
            if (!create_database)
            {
                this.log(
                    "Skipping \"" + this.getElementName() + "\" at " + this.getLocation() +
                    " as the \"createdatabase\" type definition flag is set to \"false\" for the database \"" +
                    this.datasource.getDatabase() + "\".");
            }

            // Returning false skips execute; the parent's result alone decides when it is false.
            return create_database;
        }

        return false;
    }

    @Override
    public void execute(
        IProgressMonitor monitor
    )
    {
        this.log("Creating database \"" + this.datasource.getDatabase() + "\"",
                 monitor);

        try
        {
            // Both definitions are passed together; the datasource supplies the connection and the
            // database definition the creation settings.
            DatabaseHelper.getInstance(this.getProject()).createDatabase(this.datasource,
                                                                         this.database);
        }
        catch (Exception e)
        {
            throw new InstallException(
                this,
                "Error occurred while creating database \"" + this.datasource.getDatabase() + "\".",
                1,
                e);
        }
    }
}

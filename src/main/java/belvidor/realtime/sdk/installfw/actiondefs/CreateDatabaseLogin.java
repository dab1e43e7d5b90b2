/*
 * Creates a database login over the given datasource unless one with the same name already exists.
 * The init method requires a name and a nested datasource. The execute method resolves the name
 * and password with property substitution, asks the database helper whether the login exists, and
 * creates it only when it does not, wrapping any failure in an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Creates a database login. If the login already exists, this action is
 * skipped.
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 *  &lt;createdatabaselogin if="rows" name="app2" password="app2"&gt;
 *    &lt;datasource refid="oracle" /&gt;
 *  &lt;/createdatabaselogin&gt;
 * </pre>
 * 
 * @ant.task name="createdatabaselogin"
 */
public class CreateDatabaseLogin extends AAction
{
    //
    // Private instance-member-variables
    //
    private DataSource datasource  = null;
    /**
     * Required by init; resolved through getName on each use.
     */
    private String name               = null;
    /**
     * Not checked by init, so a login can be attempted without a password attribute.
     */
    private String password           = null;

    /** @ant.element display-name="datasource" optional="false" */
    public void addDataSource(
        DataSource datasource
    )
    {
        this.datasource = datasource;
    }

    public void setName(
        String name
    )
    {
        this.name = name;
    }

    public String getName()
    {
        return this.replaceProperties(this.name);
    }

    public void setPassword(
        String password
    )
    {
        this.password = password;
    }

    public String getPassword()
    {
        return this.replaceProperties(this.password);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriden methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void init()
    {
        // The name is checked before the datasource, so it is reported first when both are
        // missing.
        if (this.name == null)
        {
            throw new ElementNotSetException(
                this,
                "name");
        }
        else if (this.datasource == null)
        {
            throw new ElementNotSetException(
                this,
                "datasource");
        }
    }

    @Override
    public void execute(
        IProgressMonitor monitor
    )
    {
        this.log("Creating database login \"" + this.getName() + "\"",
                 monitor);

        DatabaseHelper database_helper = DatabaseHelper.getInstance(this.getProject());

        try
        {
            // Checking first makes the action repeatable: a second run logs a skip instead of
            // failing on an existing login.
            if (database_helper.doesLoginExist(this.datasource, this.getName()))
            {
                this.log(
                    "Skipping creation of database login \"" + this.getName() + "\" as it already exists.",
                    3);

                return;
            }
            else
            {
                database_helper.createLogin(this.datasource, this.getName(), this.getPassword());
            }
        }
        catch (Exception e)
        {
            throw new InstallException(
                this,
                "Error occurred while creating database login \"" + this.getName() + "\".",
                1,
                e);
        }
    }
}

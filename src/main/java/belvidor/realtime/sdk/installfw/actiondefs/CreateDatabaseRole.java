/*
 * Creates a database role over the given datasource unless a role with that name already exists.
 * The init method requires a name and a nested datasource. The execute method resolves the name
 * with property substitution, checks for the role through the database helper, creates it only
 * when it is missing, and wraps any failure in an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Creates a role, if such a role does not already exist.
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 *  &lt;createdatabaserole name="${st_db_owner_role}"&gt;
 *    &lt;datasource refid="oracle" /&gt;
 *  &lt;/createdatabaserole&gt;
 * </pre>
 * 
 * @ant.task name="createdatabaserole"
 */
public class CreateDatabaseRole extends AAction
{
    //
    // Private instance-member-variables
    //
    private DataSource datasource  = null;
    /**
     * Required by init; getName substitutes properties on every call.
     */
    private String name               = null;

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
        this.log("Creating database role \"" + this.getName() + "\"",
                 monitor);

        DatabaseHelper database_helper = DatabaseHelper.getInstance(this.getProject());

        try
        {
            // The existence check lets the action run again without error; an existing role only
            // produces a skip message.
            if (database_helper.doesRoleExist(this.datasource, this.getName()))
            {
                this.log(
                    "Skipping creation of database role \"" + this.getName() + "\" as it already exists.",
                    3);

                return;
            }
            else
            {
                database_helper.createRole(this.datasource, this.getName());
            }
        }
        catch (Exception e)
        {
            throw new InstallException(
                this,
                "Error occurred while creating role \"" + this.getName() + "\".",
                1,
                e);
        }
    }
}

/*
 * Copies the database privileges of one login or role to another, over the given datasource. The
 * init method requires "from", "to" and a nested datasource. The execute method resolves both
 * names with property substitution, skips the work when they match, and otherwise hands the copy
 * to the database helper, wrapping any failure in an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Copies database privileges of a specific database login (database role) to
 * another database login (database role).
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 *  &lt;copydatabaseprivileges from="app1" to="app1b"&gt;
 *    &lt;datasource refid="oracle" /&gt;
 *  &lt;/copydatabaseprivileges&gt;
 * </pre>
 * 
 * @ant.task name="copydatabaseprivileges"
 */
public class CopyDatabasePrivileges extends AAction
{
    //
    // Private instance-member-variables
    //
    private DataSource datasource  = null;
    /**
     * Raw source login name; getFrom substitutes properties on every call.
     */
    private String from               = null;
    private String to                 = null;
    /**
     * Stored unresolved; getDefaultSchema supplies "dbo" when it was never set.
     */
    private String default_schema     = null;

    /** @ant.element display-name="datasource" optional="false" */
    public void addDataSource(
        DataSource datasource
    )
    {
        this.datasource = datasource;
    }

    public void setTo(
        String to_login
    )
    {
        this.to = to_login;
    }

    public void setFrom(
        String from_login
    )
    {
        this.from = from_login;
    }

    /**
     * <pre>
     * <highlight>NOT IMPLEMENTED</highlight>
     * </pre>
     * 
     * @ant.not-implemented
     */
    public void setDefaultSchema(
        String default_schema
    )
    {
        this.default_schema = default_schema;
    }

    /**
     * Writes the default back into the field, so later calls see "dbo" as if it had been set
     * explicitly.
     */
    public String getDefaultSchema()
    {
        if ((this.default_schema == null))
        {
            this.default_schema = "dbo";
        }

        return this.replaceProperties(this.default_schema);
    }

    public String getFrom()
    {
        return this.replaceProperties(this.from);
    }

    public String getTo()
    {
        return this.replaceProperties(this.to);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriden methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void execute(
        IProgressMonitor monitor
    )
    {
        this.log("Copying privileges from \"" + this.getFrom() + "\" to \"" + this.getTo() + "\"",
                 3,
                 monitor);

        DatabaseHelper database_helper = DatabaseHelper.getInstance(this.getProject());

        try
        {
            // The comparison ignores case, so "APP1" and "app1" count as the same login and
            // nothing is copied.
            if (this.getFrom().equalsIgnoreCase(this.getTo()))
            {
                this.log(
                    "Skipping self-copy of database privileges for \"" + this.getFrom() + "\".",
                    4);
            }
            else
            {
                database_helper.copyPrivileges(
                    this.datasource,
                    this.getFrom(),
                    this.getTo());
            }
        }
        catch (Exception e)
        {
            throw new InstallException(
                this,
                "Error occurred while copying database privileges from \"" + this.getFrom() + "\" to \"" + this.getTo() + "\".",
                1,
                e);
        }
    }

    @Override
    public void init()
    {
        // The checks run in order, so a missing "from" is reported before a missing "to" or
        // datasource.
        if (this.from == null)
        {
            throw new AttributeNotSetException(this, "from");
        }
        else if (this.to == null)
        {
            throw new AttributeNotSetException(this, "to");
        }
        else if (this.datasource == null)
        {
            throw new ElementNotSetException(
                this,
                "datasource");
        }
    }

    /**
     * Looks up a metadata helper by the datasource name; it depends on the datasource element
     * having been added, which init checks.
     */
    public ADatabaseMetaDataHelper getDatabaseMetaDataHelper()
    {
        return ADatabaseMetaDataHelper.getInstance(this.datasource.getName());
    }
}

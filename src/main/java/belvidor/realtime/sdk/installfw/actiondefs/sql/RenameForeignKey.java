/*
 * Renames a foreign key using the foreign-key strategy of the datasource's install handler. Unlike
 * the column and check-constraint renames, it has no partition attributes and always calls the
 * two-argument rename. The setters store the old and new names raw, the getters resolve them by
 * property substitution and init checks that both are present. execute refuses them when they
 * match ignoring case, and database or unsupported-operation failures come back as
 * InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Renames the foreign key from <B>oldname</B> to <B>newname</B>.
 * 
 */
public class RenameForeignKey extends AComponent implements IRegistryAction
{
    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private String old_name = null;
    private String new_name = null;

    //--------------------------------------------------------------------------
    //
    // IComponent
    //
    //--------------------------------------------------------------------------

    public void init ()
    {
        // Presence is checked on the raw fields, before any substitution.
        if (this.old_name == null)
        {
            throw new AttributeNotSetException (this, "oldname");
        }
        if (this.new_name == null)
        {
            throw new AttributeNotSetException (this, "newname");
        }
    }


    //--------------------------------------------------------------------------
    // 
    // SETTERS & GETTERS
    //
    //--------------------------------------------------------------------------
    /**
     * Sets the name of the foreign key to rename.
     */
    public void setOld (String old_name)
    {
        this.old_name = old_name;
    }
    public String getOld ()
    {
        // Resolved on each call, so execute sees the project's properties as they stand when it
        // runs.
        return getProject().replaceProperties(this.old_name);
    }

    /**
     * Sets the name of the non-existent foreign key name; i.e.,
     * the new name to give an existing foreign key.
     */
    public void setNew (String new_name)
    {
        this.new_name = new_name;
    }
    public String getNew ()
    {
        return getProject().replaceProperties(this.new_name);
    }

    //--------------------------------------------------------------------------
    //
    // IRegistryAction METHODS
    //
    //--------------------------------------------------------------------------
    public void execute (IProgressMonitor monitor, String datasource)
    {
        //------------------------------
        //
        // Convert and check params.
        //
        //------------------------------
        String old_name = getOld();
        String new_name = getNew();

        // Ignoring case, "FK_ORDER" to "fk_order" counts as identical and fails with code 2 before
        // the helper is touched.
        if (old_name.equalsIgnoreCase(new_name))
        {
            String msg = "The old name and new name specified in a rename action for the foreign key \"" + old_name + "\" are identical. " + "No rename action will be performed.";

            throw new InstallException (this, msg, 2);
        }

        //------------------------------
        //
        // Rename the foreign key
        //
        //------------------------------
        String msg = "Renaming foreign key: \"" + old_name + "\" -> \"" + new_name + "\"";
        log (msg, 3);

        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        dbr_helper.setProject(getProject());
        // No table name is passed; the strategy identifies the key by its name alone.
        ForeignKeyStrategy fk_strategy = dbr_helper.getInstallHandler().getForeignKeyStrategy();

        try
        {
            // One unit of progress; done runs only if the rename returns normally.
            monitor.startTask (msg, 1);
            fk_strategy.rename(old_name, new_name);
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            String e_msg = "A database exception occurred during the renaming of the foreign key \"" + old_name + "\" to \"" + new_name + "\"";

            // Keeps the SQLException as the cause, with both names in the message.
            throw new InstallException (this, e_msg, 1, sql_e);
        }
        catch (XUnsupportedOperation uso_e)
        {
            // Uses the strategy's message unchanged, so the report shows whatever text the
            // strategy supplied.
            String e_msg = uso_e.getMessage();
            throw new InstallException (this, e_msg, 1, uso_e);
        }

        monitor.done();
    }
}

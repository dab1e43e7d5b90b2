/*
 * Renames a check constraint using the check-constraint strategy of the datasource's install
 * handler, and takes the partitioned overload when the partitioned attribute parses to true.
 * Attributes are stored raw and resolved by property substitution in the getters at execute time;
 * init only checks that they are present. Before touching the database, execute rejects a rename
 * whose old and new names match ignoring case. It rewraps both SQLException and
 * XUnsupportedOperation as InstallException, and the latter keeps the strategy's own message.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.CheckConstraintStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Renames the check constraint with the name <B>old</B> to <B>new</B>.
 * 
 */
public class RenameCheckConstraint extends AComponent implements IRegistryAction
{
    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private String old_name = null;
    private String new_name = null;
    /**
     * Textual flag: any non-null value makes init require an info table, but only a value that
     * parses to true selects the partitioned rename.
     */
    private String partitioned = null;
    /**
     * Third argument to the partitioned rename; otherwise ignored.
     */
    private String partition_info_table = null;

    //--------------------------------------------------------------------------
    //
    // IComponent METHODS
    //
    //--------------------------------------------------------------------------
    public void init ()
    {
        if (this.old_name == null)
        {
            throw new AttributeNotSetException (this, "old");
        }
        if (this.new_name == null)
        {
            throw new AttributeNotSetException (this, "new");
        }
        // The check is on presence, not value: partitioned set to "false" still needs infotable
        // here.
        if (this.partitioned != null && this.partition_info_table == null)
        {
            throw new AttributeNotSetException (this, "infotable");
        }
    }

    //--------------------------------------------------------------------------
    //
    // SETTERS & GETTERS
    //
    //--------------------------------------------------------------------------
    /**
     * Sets the name of the check constraint to rename.
     */
    public void setOld (String old_name)
    {
        this.old_name = old_name;
    }

    public String getOld ()
    {
        return getProject().replaceProperties (this.old_name);
    }

    /**
     * Sets the name of the non-existent check constraint name; that is,
     * the new name to give an existing check constraint.
     */
    public void setNew (String new_name)
    {
        this.new_name = new_name;
    }

    public String getNew ()
    {
        return getProject().replaceProperties (this.new_name);
    }

    /**
     * Sets whether the table is partitioned
     */
    public void setPartitioned (String partitioned)
    {
        this.partitioned = partitioned;
    }

    public String getPartitioned ()
    {
        return getProject().replaceProperties (this.partitioned);
    }

    /**
     * Sets the partition info table to use if the table is partitioned
     */
    public void setInfoTable (String partitioned_info_table)
    {
        this.partition_info_table = partitioned_info_table;
    }

    public String getInfoTable ()
    {
        return getProject().replaceProperties (this.partition_info_table);
    }

    //--------------------------------------------------------------------------
    //
    // IRegistryAction METHODS
    //
    //--------------------------------------------------------------------------
    public void execute (IProgressMonitor monitor, String datasource)
    {
        // ------------------------------
        //
        // Convert and check params.
        //
        // ------------------------------
        String old_name = getOld();
        String new_name = getNew();
        String partitioned = getPartitioned();
        String partitioned_info_table = getInfoTable();
        boolean partitioned_bool = false;
        if (partitioned != null)
        {
            // parseBoolean accepts only "true" in any case, so "True" picks the partitioned rename
            // and "yes" falls back to the two-argument one.
            partitioned_bool = Boolean.parseBoolean (partitioned);
        }

        // Names are compared after substitution and ignoring case, so renaming "CK_A" to "ck_a" is
        // rejected before any database call, with code 2 rather than the 1 used for database
        // failures.
        if (old_name.equalsIgnoreCase (new_name))
        {
            String msg = "The old name and new name specified in a rename action for the check constraint \""
                    + old_name
                    + "\" are identical. "
                    + "No rename action will be performed.";

            throw new InstallException (this, msg, 2);
        }

        // ------------------------------
        //
        // Rename the check constraint
        //
        // ------------------------------
        String msg = "Renaming check constraint: \"" + old_name + "\" -> \""
                + new_name + "\"";
        log (msg, 3);

        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
                .getInstance (datasource);
        dbr_helper.setProject (getProject());
        // No table name is passed: the strategy identifies the check constraint by its name alone.
        CheckConstraintStrategy ck_strategy = dbr_helper.getInstallHandler()
                .getCheckConstraintStrategy();
        try
        {
            // Single unit of progress; done is reached only if neither catch branch fires.
            monitor.startTask (msg, 1);
            if (partitioned_bool)
            {
                ck_strategy.rename (old_name, new_name, partitioned_info_table);
            }
            else
            {
                ck_strategy.rename (old_name, new_name);
            }
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            // Names both the old and the new constraint, and keeps the SQLException as the cause.
            String e_msg = "A database exception occurred during the renaming of the check constraint \""
                    + old_name + "\" to \"" + new_name + "\"";

            throw new InstallException (this, e_msg, 1,
                    sql_e);
        }
        catch (XUnsupportedOperation uso_e)
        {
            // The strategy's message is reused unchanged, so the report shows whatever text the
            // strategy gave, with the exception kept as the cause.
            String e_msg = uso_e.getMessage();
            throw new InstallException (this, e_msg, 1,
                    uso_e);
        }

        monitor.done();
    }
}

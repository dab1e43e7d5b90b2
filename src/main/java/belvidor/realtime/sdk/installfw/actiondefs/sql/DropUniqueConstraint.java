/*
 * Drops a named uniqueness constraint from a table, using the unique-constraint strategy that the
 * datasource's install handler supplies. The setters store attributes as raw text, and the getters
 * apply the project's property substitution only when execute reads them. init checks that table
 * and name are set, and that an info table comes with any partitioned attribute. execute then
 * calls either the partitioned or the plain drop overload, reports one unit of progress and turns
 * any SQLException into an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.UniqueConstraintStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Drops the uniqueness constraint with the specified name in the specified table.
 */
public class DropUniqueConstraint extends AComponent implements IRegistryAction
{
    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private String table_name = null;
    /**
     * Raw constraint name as set; property references are resolved later by getName, not here.
     */
    private String name = null;
    /**
     * Kept as text, not a boolean: execute parses it after substitution, and its mere presence
     * makes init demand an info table.
     */
    private String partitioned = null;
    /**
     * Used only when partitioned parses to true, where it becomes the third argument to the
     * strategy's drop.
     */
    private String partition_info_table = null;

    //--------------------------------------------------------------------------
    //
    // SETTERS & GETTERS
    //
    //--------------------------------------------------------------------------
    /**
     * Sets the table name.
     */
    public void setTable (String table_name)
    {
        this.table_name = table_name;
    }
    public String getTable ()
    {
        // Substitution runs on every call, so the value reflects the project's properties at
        // execute time rather than when the setter ran.
        return getProject().replaceProperties(this.table_name);
    }
    
    /**
     * Sets the name of the uniqueness constraint to drop.
     */
    public void setName (String name)
    {
        this.name = name;
    }
    public String getName ()
    {
        return getProject().replaceProperties(this.name);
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
        return getProject().replaceProperties(this.partitioned);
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
        return getProject().replaceProperties(this.partition_info_table);
    }

    
    //--------------------------------------------------------------------------
    //
    // IRegistryAction METHODS
    //
    //--------------------------------------------------------------------------
    public void init ()
    {
        if (this.table_name == null)
        {
            throw new AttributeNotSetException (this, "table");
        }
        if (this.name == null)
        {
            throw new AttributeNotSetException (this, "name");
        }
        // The check is on presence, not value: partitioned set to "false" still requires
        // infotable, although execute then takes the non-partitioned path. All three checks look
        // at the raw fields, before substitution.
        if (this.partitioned != null && this.partition_info_table == null)
        {
            throw new AttributeNotSetException (this, "infotable");
        }
    }
    
    public void execute (IProgressMonitor monitor, String datasource)
    {
        //------------------------------
        //
        // Convert and check params.
        //
        //------------------------------
        String table_name = getTable();
        String name = getName();
        String partitioned = getPartitioned();
        String partitioned_info_table = getInfoTable();
        boolean partitioned_bool = false;
        if (partitioned!=null)
        {
            // Boolean.parseBoolean is true only for "true" in any letter case; "yes" or "1" gives
            // false and selects the plain two-argument drop.
            partitioned_bool = Boolean.parseBoolean(partitioned);
        }

        //------------------------------
        //
        // Drop unique constraint
        //
        //------------------------------
        String msg = "Dropping uniqueness constraint: \"" + name + "\"";
        log (msg, 3);
        
        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        // The project is attached to the helper before its install handler is asked for the
        // strategy.
        dbr_helper.setProject(getProject());
        UniqueConstraintStrategy uq_strategy = dbr_helper.getInstallHandler().getUniqueConstraintStrategy();

        try
        {
            // The whole drop is one unit of work; worked and done run only if the drop returns
            // without throwing.
            monitor.startTask (msg, 1);
            if (partitioned_bool)
            {
                uq_strategy.drop(table_name, name, partitioned_info_table);
            }
            else
            {
                uq_strategy.drop(table_name, name);
            }
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            String e_msg = "A database exception occurred during the dropping of the uniqueness constraint \"" + name + "\" from the table \"" + table_name + "\"";
            // Keeps the SQLException as the cause, and the message names both constraint and table
            // so the failing drop can be identified.
            throw new InstallException (this, e_msg, 1, sql_e);
        }

        monitor.done();
    }
}

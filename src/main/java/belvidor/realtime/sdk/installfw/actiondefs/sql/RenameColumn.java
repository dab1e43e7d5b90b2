/*
 * Renames a column within a table using the column strategy of the datasource's install handler.
 * The table, old name, new name and optional partition settings are stored raw and resolved
 * through project property substitution when execute reads them; init checks only that the
 * required ones are present. execute refuses identical old and new names before any database work.
 * It then calls the partitioned or the plain rename overload and rewraps SQLException and
 * XUnsupportedOperation as InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Renames the column <B>table_name</B>.<B>old</B> to <B>table_name</B>.<B>new</B>.
 */
public class RenameColumn extends AComponent implements IRegistryAction
{

    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private String table_name = null;
    private String old_name = null;
    private String new_name = null;
    /**
     * Any non-null value triggers init's infotable check; only "true", in any case, selects the
     * partitioned rename.
     */
    private String partitioned = null;
    private String partition_info_table = null;

    //--------------------------------------------------------------------------
    //
    // IComponent METHODS
    //
    //--------------------------------------------------------------------------
    public void init ()
    {
        if (this.table_name == null)
        {
            throw new AttributeNotSetException (this, "table");
        }
        if (this.old_name == null)
        {
            throw new AttributeNotSetException (this, "old");
        }
        if (this.new_name == null)
        {
            throw new AttributeNotSetException (this, "new");
        }
        // Tests the raw fields, so partitioned set to "false" still requires infotable even though
        // execute will not use it.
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
     * Sets the table name.
     */
    public void setTable (String table_name)
    {
        this.table_name = table_name;
    }

    public String getTable ()
    {
        return getProject().replaceProperties (this.table_name);
    }

    /**
     * Sets the old column name.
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
     * Sets the new column name.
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
        String table_name = getTable();
        String old_name = getOld();
        String new_name = getNew();
        String partitioned = getPartitioned();
        String partitioned_info_table = getInfoTable();
        boolean partitioned_bool = false;
        if (partitioned != null)
        {
            // "TRUE" or "true" leads to the four-argument rename; anything else, including "yes",
            // leaves partitioned_bool false.
            partitioned_bool = Boolean.parseBoolean (partitioned);
        }

        // Only the column names are compared, ignoring case; the table is shared, so renaming "ID"
        // to "id" in table T is rejected with code 2 and nothing reaches the database.
        if (old_name.equalsIgnoreCase (new_name))
        {
            String msg = "The old name and new name specified in a rename action for the column \""
                    + table_name
                    + "."
                    + old_name
                    + "\" "
                    + "are identical. No rename action will be performed.";

            // Thrown before logging and before the helper is fetched, so neither the log nor the
            // monitor records this case.
            throw new InstallException (this, msg, 2);
        }

        // ------------------------------
        //
        // Rename the column
        //
        // ------------------------------
        String msg = "Renaming column: \"" + table_name + "." + old_name
                + "\" -> \"" + table_name + "." + new_name + "\"";
        log (msg, 3);

        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
                .getInstance (datasource);
        // The project is attached to the helper before the install handler is asked for the column
        // strategy.
        dbr_helper.setProject (getProject());
        ColumnStrategy column_strategy = dbr_helper.getInstallHandler()
                .getColumnStrategy();

        try
        {
            monitor.startTask (msg, 1);
            if (partitioned_bool)
            {
                // The info table is passed last; the table name stays the first argument in both
                // overloads.
                column_strategy.rename (table_name, old_name, new_name,
                        partitioned_info_table);
            }
            else
            {
                column_strategy.rename (table_name, old_name, new_name);
            }
            // One unit of progress; done at the end runs only when neither catch branch throws.
            monitor.worked (1.0);
        }
        catch (SQLException sql_e)
        {
            // Both names are qualified with the table, for example "T.A" to "T.B", so the report
            // identifies the column unambiguously.
            String e_msg = "A database exception occurred during the renaming of the column \""
                    + table_name
                    + "."
                    + old_name
                    + "\" to "
                    + "\""
                    + table_name + "." + new_name + "\"";

            throw new InstallException (this, e_msg, 1,
                    sql_e);
        }
        catch (XUnsupportedOperation uso_e)
        {
            // The strategy's own message is reused as-is, and the exception is kept as the cause.
            String e_msg = uso_e.getMessage();
            throw new InstallException (this, e_msg, 1,
                    uso_e);
        }

        monitor.done();
    }
}

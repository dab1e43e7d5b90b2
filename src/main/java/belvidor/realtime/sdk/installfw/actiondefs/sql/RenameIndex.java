package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.IndexStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Renames an index on a specified table.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;renameindex table="server.dbo.my_table" old="IX_my_table_name_1" new="IX_my_table_name_2"/&gt;
 * </pre></code>
 *
 * <p>Attribute details:
 * <table border="1" cellpadding="2" cellspacing="0">
 *   <tr bgcolor="#CCCCFF" CLASS="TableHeadingColor">
 *     <td><b>Attribute</b></td>
 *     <td><b>Description</b></td>
 *     <td align="center"><b>Required</b></td>
 *     <td align="center" nowrap><b>Allows properties</b></td>
 *   </tr>
 *   <tr>
 *     <td valign="top">table</td>
 *     <td valign="top">Fully qualified table name</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">old</td>
 *     <td valign="top">Old name of index</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">new</td>
 *     <td valign="top">New name to assign to index</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">partitioned</td>
 *     <td valign="top">Whether or not the index lies in a partitioned table set</td>
 *     <td align="center">N</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">infotable</td>
 *     <td valign="top">The flags information table used to store partition metrics</td>
 *     <td align="center">N</td>
 *     <td align="center">Y</td>
 *   </tr>
 * </table>
 * </p>
 */
public class RenameIndex
    extends AComponent
    implements IRegistryAction {

    /**
     * Raw attribute values as set from the element; property references are only expanded by the
     * getters, so these fields must not be used directly where the expanded name is needed.
     */
    private String  table_name                = null;
    private String  old_name                  = null;
    private String  new_name                  = null;
    private String  partitioned               = null;
    private String  partition_info_table      = null;

    /**
     * Initializer.
     */
    public void init() {
        // Checks run on the raw attribute values, so a value that expands to an empty string still
        // passes here.
        if (table_name == null) {
            throw new AttributeNotSetException(this, "table");
        }
        if (old_name == null) {
            throw new AttributeNotSetException(this, "old");
        }
        if (new_name == null) {
            throw new AttributeNotSetException(this, "new");
        }
        // The info table is only required once "partitioned" is present at all, even if its value
        // would parse as false.
        if (partitioned != null && partition_info_table == null) {
            throw new AttributeNotSetException(this, "infotable");
        }
    }

    /**
     * Set the name of the table on which the index to be renamed lies.
     *
     * @param table_name fully qualified name of the table on which the index to be renamed lies
     */
    public void setTable(String table_name) {
        this.table_name = table_name;
    }

    /**
     * Returns the table name.
     *
     * @return table name
     */
    public String getTable() {
        // Expanded on every call, so a property changed between init and execute is picked up at
        // execute time.
        return getProject().replaceProperties(table_name);
    }

    /**
     * Set the old name of the index to be renamed.
     *
     * @param old_name The old name of the index to be renamed.
     */
    public void setOld(String old_name) {
        this.old_name = old_name;
    }

    /**
     * Returns the current name of the index to be renamed.
     *
     * @return current name
     */
    public String getOld() {
        return getProject().replaceProperties(old_name);
    }

    /**
     * Set the new name to give to the index.
     *
     * @param new_name The new index name.
     */
    public void setNew(String new_name) {
        this.new_name = new_name;
    }

    /**
     * Returns the new name to be assigned to the index.
     *
     * @return The new name to be assigned to the index
     */
    public String getNew() {
        return getProject().replaceProperties(new_name);
    }

    /**
     * Set whether the index to be renamed resides in a table that is
     * a part of a partitioned set.
     *
     * @param partitioned Whether the index to be renamed resides in a table that is a part of a partitioned set.
     */
    public void setPartitioned(String partitioned) {
        this.partitioned = partitioned;
    }

    /**
     * Returns whether the index to be renamed resides in a table that is a part of a partitioned set.
     *
     * @return Whether the index to be renamed resides in a table that is a part of a partitioned set.
     */
    public String getPartitioned() {
        return getProject().replaceProperties(partitioned);
    }

    /**
     * Set the name of flags information table for keeping state of the rename procedure on partition sets.
     *
     * @param partition_info_table The name of the flags information table
     */
    public void setInfoTable(String partition_info_table) {
        this.partition_info_table = partition_info_table;
    }

    /**
     * Returns the name of flags information table for keeping state of the rename procedure on partition sets.
     *
     * @return The name of the flags information table
     */
    public String getInfoTable() {
        return getProject().replaceProperties(partition_info_table);
    }

    /**
     * Rename an index.
     *
     * @param monitor progress monitor to notify on progress
     * @param datasource data source containing the index to rename
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  table_name = getTable();
        String  old_name = getOld();
        String  new_name = getNew();
        String  partitioned = getPartitioned();
        String  partitioned_info_table = getInfoTable();
        // Stays false when the attribute is absent; any value other than a case-insensitive "true"
        // also gives false.
        boolean partitioned_bool = false;

        // -----------------------------------------------------------------------
        // Attempt to convert 'partitioned' attribute value to a boolean
        // -----------------------------------------------------------------------
        if (partitioned != null) {
            partitioned_bool = Boolean.parseBoolean(partitioned);
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name is the same as the new name because if it is, there will be no need to rename
        // the index
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name.equalsIgnoreCase(new_name)) {
            String  msg = "The old name and new name specified in a rename action for the index \""
                            + old_name + "\" are identical. " + "No rename action will be performed.";
            // Thrown rather than logged, so an identical name ends the action with severity 2
            // instead of silently doing nothing.
            throw new InstallException(this, msg, 2);
        }

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be OK to attempt to rename the index
        // -----------------------------------------------------------------------------------------------------------
        String                                   msg = "Renaming index: \"" + old_name + "\" -> \"" + new_name + "\"";
        log(msg, 3);
        DatabaseRegistryHelper                   dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        // The helper instance is shared per data source, so the project must be set before the
        // strategy is fetched and used.
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project

        IndexStrategy                            ix_strategy = dbr_helper.getInstallHandler().getIndexStrategy();

        try {
            monitor.startTask(msg, 1);
            // The info table is passed only on the partitioned path; with partitioned false it is
            // ignored even if set.
            if (partitioned_bool) {
                ix_strategy.rename(table_name, old_name, new_name, partitioned_info_table);
            } else {
                ix_strategy.rename(table_name, old_name, new_name);
            }
            // Not reached when rename throws, so the task is left without worked or done on
            // failure.
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            String  e_msg = "A database exception occurred during the renaming of the index \"" + old_name
                            + "\" on the table \"" + table_name + "\" to \"" + new_name + "\"";
            throw new InstallException(this, e_msg, 1, sql_e);
        }
        catch (XUnsupportedOperation uso_e) {
            // The unsupported-operation message is passed on unchanged, so it must already read
            // well to the user.
            String  e_msg = uso_e.getMessage();
            throw new InstallException(this, e_msg, 1, uso_e);
        }

        monitor.done();
    }
}

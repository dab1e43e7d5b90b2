package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TableStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Renames a table.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;renametable oldname="my_table_name_1" newname="my_table_name_2"/&gt;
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
 *     <td valign="top">oldname</td>
 *     <td valign="top">Old name of table</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">newname</td>
 *     <td valign="top">New name to assign to table</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">partitioned</td>
 *     <td valign="top">Whether or not the table to be renamed is a part of a partitioned set</td>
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
public class RenameTable
    extends AComponent
    implements IRegistryAction {

    /**
     * Raw attribute values; the getters expand property references.
     */
    private String  old_name             = null;
    private String  new_name             = null;
    private String  partitioned          = null;
    private String  partition_info_table = null;

    /**
     * Initializer.
     */
    public void init() {
        if (old_name == null) {
            throw new AttributeNotSetException(this, "oldname");
        }
        if (new_name == null) {
            throw new AttributeNotSetException(this, "newname");
        }
        // A present "partitioned" attribute needs "infotable" even when its value is "false".
        if (partitioned != null && partition_info_table == null) {
            throw new AttributeNotSetException(this, "infotable");
        }
    }

    /**
     * Set the old name of the table to be renamed.
     *
     * @param old_name the old name of the table to be renamed
     */
    public void setOld(String old_name) {
        this.old_name = old_name;
    }

    /**
     * Returns the old name of the table to be renamed.
     *
     * @return the old name of the table to be renamed
     */
    public String getOld() {
        return getProject().replaceProperties(old_name);
    }

    /**
     * Set the new name to assign to the table.
     *
     * @param new_name the new name to assign to the table
     */
    public void setNew(String new_name) {
        this.new_name = new_name;
    }

    /**
     * Returns the new name to assign to the table.
     *
     * @return the new name to assign to the table
     */
    public String getNew() {
        return getProject().replaceProperties(new_name);
    }

    /**
     * Set whether the table to be renamed is part of a partitioned set.
     *
     * @param partitioned whether the table to be renamed is part of a partitioned set
     */
    public void setPartitioned(String partitioned) {
        this.partitioned = partitioned;
    }

    /**
     * Returns whether the table to be renamed is part of a partitioned set.
     *
     * @return whether the table to be renamed is part of a partitioned set
     */
    public String getPartitioned() {
        return getProject().replaceProperties(partitioned);
    }

    /**
     * Set the name of the table where information about renaming flags in partitioned sets will be kept.
     *
     * @param partitioned_info_table name of the flags table
     */
    public void setInfoTable(String partitioned_info_table) {
        this.partition_info_table = partitioned_info_table;
    }

    /**
     * Returns the name of the table where information about renaming flags in partitioned sets will be kept.
     *
     * @return name of the flags table
     */
    public String getInfoTable() {
        return getProject().replaceProperties(partition_info_table);
    }

    /**
     * Rename a table.
     *
     * @param monitor progress monitor that will be notified of progress
     * @param datasource data source that contains the table to rename
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  old_name = getOld();
        String  new_name = getNew();
        String  partitioned = getPartitioned();
        String  partition_info_table = getInfoTable();
        // Defaults to false; only a case-insensitive "true" turns on the partitioned rename.
        boolean partitioned_bool = false;

        // -----------------------------------------------------------------------
        // Attempt to convert 'partitioned' attribute value to a boolean
        // -----------------------------------------------------------------------
        if (partitioned != null) {
            partitioned_bool = Boolean.parseBoolean(partitioned);
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name is the same as the new name because if it is, there will be no need to rename
        // the table
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name.equalsIgnoreCase(new_name)) {
            String  msg = "The old name and new name specified in a rename action for the table \"" + old_name
                            + "\" are identical. No rename action" + " will be performed.";
            throw new InstallException(this, msg, 2);
        }

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be OK to attempt to rename the table
        // -----------------------------------------------------------------------------------------------------------
        String                 msg = "Renaming table: \"" + old_name + "\" -> \"" + new_name + "\"";
        log(msg, 3);
        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        // Must precede getInstallHandler so the shared helper works against this project.
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project
        TableStrategy          table_strategy = dbr_helper.getInstallHandler().getTableStrategy();

        try {
            monitor.startTask(msg, 1);
            if (partitioned_bool) {
                // The info table is used only on this path; for a non-partitioned rename it is
                // ignored.
                table_strategy.rename(old_name, new_name, partition_info_table);
            } else {
                table_strategy.rename(old_name, new_name);
            }
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            String  e_msg = "A database exception occurred during the renaming of the table \"" + old_name
                            + "\" to \"" + new_name + "\"";
            throw new InstallException(this, e_msg, 1, sql_e);
        }
        catch (XUnsupportedOperation uso_e) {
            String  e_msg = uso_e.getMessage();
            throw new InstallException(this, e_msg, 1, uso_e);
        }

        monitor.done();
    }
}

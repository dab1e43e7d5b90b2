package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.UniqueConstraintStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Renames a uniqueness constraint.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;renameuniqueconstraint oldname="uk_my_table_name_1" newname="uk_my_table_name_2"/&gt;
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
 *     <td valign="top">Old name of constraint</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">newname</td>
 *     <td valign="top">New name to assign to constraint</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">partitioned</td>
 *     <td valign="top">Whether or not the constraint to be renamed resides in a partitioned table set</td>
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
public class RenameUniqueConstraint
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
        // "infotable" is required whenever "partitioned" is present, whatever its value.
        if (partitioned != null && partition_info_table == null) {
            throw new AttributeNotSetException(this, "infotable");
        }
    }

    /**
     * Set the old name of the uniqueness constraint to be renamed.
     *
     * @param old_name old name of the uniqueness constraint to be renamed
     */
    public void setOld(String old_name) {
        this.old_name = old_name;
    }

    /**
     * Returns the old name of the uniqueness constraint to be renamed.
     *
     * @return old name of the uniqueness constraint to be renamed
     */
    public String getOld() {
        return getProject().replaceProperties(old_name);
    }

    /**
     * Set the name to assign to the uniqueness constraint.
     *
     * @param new_name name to assign to the uniqueness constraint
     */
    public void setNew(String new_name) {
        this.new_name = new_name;
    }

    /**
     * Returns the new name to assign to the uniqueness constraint.
     *
     * @return the new name to assign to the uniqueness constraint
     */
    public String getNew() {
        return getProject().replaceProperties(new_name);
    }

    /**
     * Set whether or not the constraint to be renamed resides in a table that is apart of a partitioned set.
     *
     * @param partitioned whether or not the constraint to be renamed resides in a table that is apart of a
     * partitioned set
     */
    public void setPartitioned(String partitioned) {
        this.partitioned = partitioned;
    }

    /**
     * Returns whether or not the constraint to be renamed resides in a table that is apart of a partitioned set.
     *
     * @return whether or not the constraint to be renamed resides in a table that is apart of a partitioned set
     */
    public String getPartitioned() {
        return getProject().replaceProperties(partitioned);
    }

    /**
     * Set the name of the table in which information about renaming partition metrics will be kept.
     *
     * @param partitioned_info_table name of partition metrics table
     */
    public void setInfoTable(String partitioned_info_table) {
        this.partition_info_table = partitioned_info_table;
    }

    /**
     * Returns the name of the table in which information about renaming partition metrics will be kept.
     *
     * @return name of partition metrics table
     */
    public String getInfoTable() {
        return getProject().replaceProperties(partition_info_table);
    }

    /**
     * Rename a uniqueness constraint.
     *
     * @param monitor progress monitor that will be notified on progress
     * @param datasource data source containing the uniqueness constraint to rename
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  old_name = getOld();
        String  new_name = getNew();
        String  partitioned = getPartitioned();
        String  partitioned_info_table = getInfoTable();

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name is the same as the new name because if it is, there will be no need to rename
        // the uniqueness constraint
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name.equalsIgnoreCase(new_name)) {
            String  msg = "The old name and new name specified in a rename action for the uniqueness constraint "
                            + "\"" + old_name + "\" are identical. " + "No rename action will be performed.";
            throw new InstallException(this, msg, 2);
        }

        // -----------------------------------------------------------------------
        // Attempt to convert 'partitioned' attribute value to a boolean
        // -----------------------------------------------------------------------
        boolean partitioned_bool = false;
        if (partitioned != null) {
            // Absent or non-"true" values, ignoring case, leave the plain rename path.
            partitioned_bool = Boolean.parseBoolean(partitioned);
        }

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be safe to attempt to rename the uniqueness constraint
        // -----------------------------------------------------------------------------------------------------------
        String                                   msg = "Renaming unique constraint: \"" + old_name + "\" -> \""
                                                        + new_name + "\"";
        log(msg, 3);
        DatabaseRegistryHelper                   dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        // The helper is shared per data source, so the project is set before the strategy is
        // fetched.
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project
        UniqueConstraintStrategy                 uq_strategy = dbr_helper.getInstallHandler()
                                                                             .getUniqueConstraintStrategy();

        try {
            monitor.startTask(msg, 1);
            if (partitioned_bool) {
                // The info table is passed only for a partitioned rename.
                uq_strategy.rename(old_name, new_name, partitioned_info_table);
            } else {
                uq_strategy.rename(old_name, new_name);
            }
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            String  e_msg = "A database exception occurred during the renaming of the uniqueness constraint " + "\""
                            + old_name + "\" to \"" + new_name + "\"";
            throw new InstallException(this, e_msg, 1, sql_e);
        }
        catch (XUnsupportedOperation uso_e) {
            String  e_msg = uso_e.getMessage();
            throw new InstallException(this, e_msg, 1, uso_e);
        }

        monitor.done();
    }
}

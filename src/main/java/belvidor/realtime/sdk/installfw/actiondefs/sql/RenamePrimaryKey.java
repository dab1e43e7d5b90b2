package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrimaryKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Renames a primary key on a specified table.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;renameprimarykey table="server.dbo.my_table" old="PK_my_table_name_1" new="PK_my_table_name_2"/&gt;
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
 *     <td align="center">N</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">old</td>
 *     <td valign="top">Old name of primary key</td>
 *     <td align="center">N</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">new</td>
 *     <td valign="top">New name to assign to primary key</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">partitioned</td>
 *     <td valign="top">Whether or not the primary key lies in a partitioned table set</td>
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
public class RenamePrimaryKey
    extends AComponent
    implements IRegistryAction {

    /**
     * Raw attribute values; the getters expand property references on each call.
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
        // Without "old" the key name is looked up from the table, so "table" becomes required;
        // partitioned sets cannot use that lookup and need "old".
        if (old_name == null) {
            if (table_name == null) {
                throw new InstallException(this, "The \"table\" attribute is required for component \""
                                + getElementName() + "\" when the \"old\" attribute " + "is not specified.",
                                1);
            } else if (partitioned != null) {
                throw new InstallException(this, "The \"old\" attribute is required for component \""
                                + getElementName() + "\" when attempting to rename " + "a primary key of a partitioned "
                                + "table set.", 1);
            }
        }
        if (new_name == null) {
            throw new AttributeNotSetException(this, "new");
        }
        // Holds even when "old" is given: a present "partitioned" attribute always needs
        // "infotable".
        if (partitioned != null && partition_info_table == null) {
            throw new AttributeNotSetException(this, "infotable");
        }
    }

    /**
     * Set the name of the table on which the primary key to be renamed lies.
     *
     * @param table_name fully qualified name of the table
     */
    public void setTable(String table_name) {
        this.table_name = table_name;
    }

    /**
     * Returns the name of the table on which the PK to be renamed lies.
     *
     * @return name of the table
     */
    public String getTable() {
        // Uses the component's own replaceProperties, unlike the other getters which go through
        // getProject().
        return replaceProperties(table_name);
    }

    /**
     * Set the old name of the primary key to be renamed.
     *
     * @param old_name old name of the primary key
     */
    public void setOld(String old_name) {
        this.old_name = old_name;
    }

    /**
     * Returns the current name of the primary key to be renamed.
     *
     * @return current name of the PK
     */
    public String getOld() {
        return getProject().replaceProperties(old_name);
    }

    /**
     * Set the new name to give to the primary key.
     *
     * @param new_name new name to assign to the primary key
     */
    public void setNew(String new_name) {
        this.new_name = new_name;
    }

    /**
     * Returns the new name to assign to the primary key.
     *
     * @return the new name to assign to the primary key.
     */
    public String getNew() {
        return getProject().replaceProperties(new_name);
    }

    /**
     * Set whether the primary key lies in a partitioned table set.
     *
     * @param partitioned whether the primary key lies in a partitioned table set
     */
    public void setPartitioned(String partitioned) {
        this.partitioned = partitioned;
    }

    /**
     * Returns whether the primary key lies in a partitioned table set.
     *
     * @return whether the primary key lies in a partitioned table set
     */
    public String getPartitioned() {
        return getProject().replaceProperties(partitioned);
    }

    /**
     * Set the name of the table in which information about rename flags are kept.
     *
     * @param partition_info_table name of the flags table
     */
    public void setInfoTable(String partition_info_table) {
        this.partition_info_table = partition_info_table;
    }

    /**
     * Returns the name of the table in which information about rename flags are kept.
     *
     * @return name of the flags table
     */
    public String getInfoTable() {
        return getProject().replaceProperties(partition_info_table);
    }

    /**
     * Rename a primary key.
     *
     * @param monitor progress monitor that will be notified on progress
     * @param datasource data source containing the primary key to rename
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  old_name = getOld();
        String  new_name = getNew();
        String  table_name = getTable();
        String  partitioned = getPartitioned();
        String  partitioned_info_table = getInfoTable();
        // False unless the attribute parses as "true", ignoring case.
        boolean partitioned_bool = false;

        // -----------------------------------------------------------------------
        // Attempt to convert 'partitioned' attribute value to a boolean
        // -----------------------------------------------------------------------
        if (partitioned != null) {
            partitioned_bool = Boolean.parseBoolean(partitioned);
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name was specified or not. If not, we must find its name by querying the database.
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name == null) {
            try {
                log("Retrieving name of primary key for the \"" + table_name + "\" table", 3);
                old_name = ADatabaseMetaDataHelper.getInstance(datasource).getPrimaryKeyName(table_name);
            }
            catch (SQLException sql_e) {
                String  e_msg = "A database exception occurred while retrieving the name of the primary key for the \""
                                + table_name + "\" table.";
                throw new InstallException(this, e_msg, 1, sql_e);
            }
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name is the same as the new name because if it is, there will be no need to rename
        // the primary key
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name.equalsIgnoreCase(new_name)) {
            // Case is ignored, so "PK_A" to "pk_a" is refused with severity 2.
            String  msg = "The old name and new name specified in a rename action for the primary key " + "\""
                            + old_name + "\" are identical. " + "No rename action will be performed.";
            throw new InstallException(this, msg, 2);
        }

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be OK to attempt to rename the primary key
        // -----------------------------------------------------------------------------------------------------------
        String                                   msg = "Renaming primary key: \"" + old_name + "\" -> \"" + new_name
                                                        + "\"";
        log(msg, 3);
        DatabaseRegistryHelper                   dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project

        PrimaryKeyStrategy                       pk_strategy = dbr_helper.getInstallHandler().getPrimaryKeyStrategy();

        try {
            monitor.startTask(msg, 1);
            if (partitioned_bool) {
                // The table name is not passed to the strategy here, so the key is identified by
                // its name alone.
                pk_strategy.rename(old_name, new_name, partitioned_info_table);
            } else {
                pk_strategy.rename(old_name, new_name);
            }
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            String  e_msg = "A database exception occurred during the renaming of the primary key \"" + old_name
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

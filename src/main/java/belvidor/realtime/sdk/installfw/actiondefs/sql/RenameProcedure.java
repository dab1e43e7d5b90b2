package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ProcedureStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Renames a procedure.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;renameprocedure old="my_prc_name_1" new="my_prc_name_2"/&gt;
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
 *     <td valign="top">old</td>
 *     <td valign="top">Name of old procedure name</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">new</td>
 *     <td valign="top">New name to assign to procedure</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 * </table>
 * </p>
 */
public class RenameProcedure
    extends AComponent
    implements IRegistryAction {

    /**
     * Raw attribute values; getters expand property references each time they are called.
     */
    private String  old_name  = null;
    private String  new_name  = null;

    /**
     * Initializer.
     */
    public void init() {
        // Both names are checked unexpanded, so a property that resolves to an empty string is not
        // caught here.
        if (old_name == null) {
            throw new AttributeNotSetException(this, "old");
        }
        if (new_name == null) {
            throw new AttributeNotSetException(this, "new");
        }
    }

    /**
     * Set the old name of the procedure to be renamed.
     *
     * @param old_name old name of the procedure
     */
    public void setOld(String old_name) {
        this.old_name = old_name;
    }

    /**
     * Returns the old name of the procedure.
     *
     * @return old name of the procedure
     */
    public String getOld() {
        return getProject().replaceProperties(old_name);
    }

    /**
     * Set the new name to give to the procedure.
     *
     * @param new_name new name to assign to the procedure
     */
    public void setNew(String new_name) {
        this.new_name = new_name;
    }

    /**
     * Returns the new name to assign to the procedure.
     *
     * @return the new name to assign to the procedure.
     */
    public String getNew() {
        return getProject().replaceProperties(new_name);
    }

    /**
     * Rename a procedure.
     *
     * @param monitor progress monitor that will be notified of progress
     * @param datasource data source containing the procedure to rename
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  old_name = getOld();
        String  new_name = getNew();

        // ---------------------------------------------------------------------------------------------------------------
        // Check whether the old name is the same as the new name because if it is, there will be no need to rename
        // the procedure
        // ---------------------------------------------------------------------------------------------------------------
        if (old_name.equalsIgnoreCase(new_name)) {
            String  msg = "The old name and new name specified in a rename action for the procedure " + "\"" + old_name
                            + "\" are identical. " + "No rename action will be performed.";
            throw new InstallException(this, msg, 2);
        }

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be OK to attempt to rename the procedure
        // -----------------------------------------------------------------------------------------------------------
        String                                   msg = "Renaming procedure: \"" + old_name + "\" -> \"" + new_name
                                                        + "\"";
        log(msg, 3);
        DatabaseRegistryHelper                   dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        // The helper is shared per data source, so the current project is set before the strategy
        // is taken from it.
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project

        ProcedureStrategy                        proc_strategy = dbr_helper.getInstallHandler().getProcedureStrategy();

        try {
            monitor.startTask(msg, 1);
            // Procedures take no partition options, so there is a single rename call.
            proc_strategy.rename(old_name, new_name);
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            String  e_msg = "A database exception occurred during the renaming of the procedure \"" + old_name
                            + "\" to \"" + new_name + "\"";
            throw new InstallException(this, e_msg, 1, sql_e);
        }
        catch (XUnsupportedOperation uso_e) {
            String  e_msg = uso_e.getMessage();
            throw new InstallException(this, e_msg, 1, uso_e);
        }

        // Reached only after a successful rename; both catch blocks leave by throwing.
        monitor.done();
    }
}

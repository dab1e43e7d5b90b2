package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrivilegeStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * <p><b>Description:</b></p><br>
 * Revokes a specified permission from an specified grantee on a specified object.
 *
 * <p>Example usage:</p>
 * <code><pre>
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="procedure" grantee="dbo" privilege="execute"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="function" grantee="dbo" privilege="execute"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="table" grantee="developers" privilege="select"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="table" grantee="developers" privilege="update"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="table" grantee="developers" privilege="delete"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="table" grantee="developers" privilege="insert"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="view" grantee="developers" privilege="select"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="view" grantee="developers" privilege="update"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="view" grantee="developers" privilege="delete"/&gt;
 * &lt;revokeprivilege objectname="dbo.my_object_name" objecttype="view" grantee="developers" privilege="insert"/&gt;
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
 *     <td valign="top">objectname</td>
 *     <td valign="top">Name of the object from which the privilege is revoked</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">objecttype</td>
 *     <td valign="top">Type of object among:<br><ul><li>"procedure"</li><li>"function"</li><li>"table"</li><li>"view"</li></ul></td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">grantee</td>
 *     <td valign="top">The account from which the privilege is revoked</td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 *   <tr>
 *     <td valign="top">privilege</td>
 *     <td valign="top">Privilege to revoke on the specified object type. Must be one of the following:<br><ul><li>for "objecttype" = "procedure": execute</li><li>for "objecttype" = "function": execute</li><li>for "objecttype" = "view": select, update, delete, insert</li><li>for "objecttype" = "table": select, update, delete, insert</li></ul></td>
 *     <td align="center">Y</td>
 *     <td align="center">Y</td>
 *   </tr>
 * </table>
 * </p>
 */
public class RevokePrivilege
    extends AComponent
    implements IRegistryAction {

    /**
     * Raw attribute values; the getters expand property references, and init validates the
     * expanded values.
     */
    private String  object_name = null;
    private String  object_type = null;
    private String  grantee     = null;
    private String  privilege   = null;

    /**
     * Set the name of the object from which to revoke a permission.
     *
     * @param object_name name of the object
     */
    public void setObject(String object_name) {
        this.object_name = object_name;
    }

    /**
     * Set the type of object from which to revoke a permission.
     *
     * @param object_type object type
     */
    public void setObjectType(String object_type) {
        this.object_type = object_type;
    }

    /**
     * Set the grantee from which to revoke a permission.
     *
     * @param grantee grantee
     */
    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    /**
     * Set the permission to revoke from the specified grantee on the specified object.
     *
     * @param privilege privilege that will be revoked from the specified grantee on the specified object
     */
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * Returns the object name.
     *
     * @return object name
     */
    public String getObject() {
        return replaceProperties(object_name);
    }

    /**
     * Returns the object type.
     *
     * @return object type
     */
    public String getObjectType() {
        return replaceProperties(object_type);
    }

    /**
     * Returns the grantee.
     *
     * @return grantee
     */
    public String getGrantee() {
        return replaceProperties(grantee);
    }

    /**
     * Returns the privilege that will be revoked from the grantee.
     *
     * @return privilege that will be revoked from the grantee
     */
    public String getPrivilege() {
        return replaceProperties(privilege);
    }

    /**
     * Initializer.
     */
    public void init() {

        if (object_name == null) {
            throw new AttributeNotSetException(this, "objectname");
        }

        if (object_type == null) {
            throw new AttributeNotSetException(this, "objecttype");
        }

        if (grantee == null) {
            throw new AttributeNotSetException(this, "grantee");
        }

        if (privilege == null) {
            throw new AttributeNotSetException(this, "privilege");
        }

        String  object_type = getObjectType();
        String  privilege = getPrivilege();

        // Object type must be one of four names, matched ignoring case; anything else fails with
        // severity 1.
        if (!(object_type.equalsIgnoreCase("PROCEDURE") || object_type.equalsIgnoreCase("FUNCTION")
                || object_type.equalsIgnoreCase("VIEW") || object_type.equalsIgnoreCase("TABLE"))) {
            String  msg = "\"" + object_type + "\" is"
                            + " not a recognized object type from which a privilege can be "
                            + "revoked. \"objecttype\" must be one of the following: "
                            + "[\"PROCEDURE\",\"FUNCTION\",\"VIEW\",\"TABLE\"]";
            throw new InstallException(this, msg, 1);
        }

        // EXECUTE is accepted only on functions and procedures.
        if (privilege.equalsIgnoreCase("EXECUTE") &&
                (!(object_type.equalsIgnoreCase("FUNCTION") || object_type.equalsIgnoreCase("PROCEDURE")))) {
            String  msg = "\"" + privilege + "\" is not a valid value for " + "\"privilege\" for a \"" + object_type
                            + "\". \"objecttype\" " + "must be one of the following: [\"PROCEDURE\",\"FUNCTION\"]";
            throw new InstallException(this, msg, 1);
        }

        // Data privileges are accepted only on tables and views; any other privilege name is not
        // checked here and is passed through to the strategy.
        if (privilege.equalsIgnoreCase("SELECT") || privilege.equalsIgnoreCase("UPDATE")
                || privilege.equalsIgnoreCase("DELETE") || privilege.equalsIgnoreCase("INSERT")) {
            if (!(object_type.equalsIgnoreCase("TABLE") || object_type.equalsIgnoreCase("VIEW"))) {
                String  msg = "\"" + privilege + "\" is not a valid value for " + "\"privilege\" for a \"" + object_type
                                + "\". \"objecttype\" " + "must be one of the following: [\"TABLE\",\"VIEW\"]";
                throw new InstallException(this, msg, 1);
            }
        }
    }

    /**
     * Run a revoke of the specified privilege from the grantee on the specified object.
     *
     * @param monitor progress monitor that will be notified on progress
     * @param datasource data source containing the object
     */
    public void execute(IProgressMonitor monitor, String datasource) {

        String  object_name = getObject();
        String  object_type = getObjectType();
        String  grantee = getGrantee();
        String  privilege = getPrivilege();

        // -----------------------------------------------------------------------------------------------------------
        // If we got this far, it must be OK to attempt to revoke the privilege
        // -----------------------------------------------------------------------------------------------------------
        String                                   msg = "Revoking privilege: \"" + privilege + "\" on \"" + object_type
                                                        + "\" \"" + object_name + "\" from \"" + grantee + "\"";
        log(msg, 3);
        DatabaseRegistryHelper                   dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
        dbr_helper.setProject(getProject());      // Ensure the DBR helper knows about the 'current' project

        PrivilegeStrategy                        privilege_strategy = dbr_helper.getInstallHandler()
                                                                                   .getPrivilegeStrategy();

        try {
            monitor.startTask(msg, 1);
            // Revoking is done through the strategy's drop of the grant.
            privilege_strategy.drop(object_name, object_type, grantee, privilege);
            monitor.worked(1.0);
        }
        catch (SQLException sql_e) {
            // The message uses the raw fields, so property references appear unexpanded in the
            // error text.
            String  e_msg = "A database exception occurred while revoking a \"" + this.privilege + "\" on the "
                            + this.object_type.toLowerCase() + " \"" + this.object_name + "\" from the grantee \""
                            + this.grantee + "\"";
            throw new InstallException(this, e_msg, 1, sql_e);
        }

        // Reached only on success; a failure leaves by throwing.
        monitor.done();
    }
}

/*
 * Strategy for privilege objects that supports only the four-argument drop, which builds a
 * PrivilegeDropHandler on the strategy's datasource and forwards the object name, object type,
 * grantee and privilege to it. The single-name drop and rename throw XIncorrectMethodCall, and no
 * rename handler is provided.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

public class PrivilegeStrategy extends ADatabaseObjectStrategy {

    public PrivilegeStrategy(String datasource) {
        super(datasource);
    }

    public void rename(String old_name, String new_name) {
        throw new XIncorrectMethodCall(getClass().getName(), "rename(String old_name, String new_name)");
    }

    public void drop(String object_name) {
        throw new XIncorrectMethodCall(getClass().getName(),
                "drop(String object_name)", "drop(String object_name, String object_type, String grantee, String privilege)");
    }

    public void drop(String object_name, String object_type, String grantee, String privilege) throws SQLException {

        PrivilegeDropHandler priv_drop_handler = getObjectDropHandler();

        priv_drop_handler.drop(object_name, object_type, grantee, privilege);

    }

    public PrivilegeCreateHandler getObjectCreateHandler() {
        return new PrivilegeCreateHandler(datasource);
    }

    public PrivilegeDropHandler getObjectDropHandler() {
        return new PrivilegeDropHandler(datasource);
    }

    /**
     * Returns null, so callers cannot obtain a rename handler for privileges.
     */
    public ADatabaseObjectRenameHandler getObjectRenameHandler() {
        return null;
    }
}

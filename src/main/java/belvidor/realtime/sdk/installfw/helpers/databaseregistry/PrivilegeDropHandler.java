package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Revokes a privilege that exists, and records a re-grant for both rollback and uninstall.
 */
public class PrivilegeDropHandler extends ADatabaseObjectDropHandler {
    
    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrivilegeDropHandler(String datasource) {
        super(datasource);
    }
    
    public void drop(String object_name, String object_type, String grantee, String privilege) throws SQLException {
        /*
         * Check to ensure that the privilege exists. If it does, revoke it, and add the
         * rollback details for the revoke to the list of objects to be rolled back.
         */
        if (metadata_helper.doesPrivilegeExist(object_name, object_type, grantee, privilege)) {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
    
            String revoke_privilege_stmt = metadata_helper.getRevokePrivilegeStatement(object_name, object_type, grantee, privilege);
            // The grant statement is built before the revoke, while the privilege still exists.
            String grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement(object_name, object_type, grantee, privilege);

            // The revoke runs before any step is registered. If it fails, no re-grant is recorded.
            dbr_helper.executeSQL(revoke_privilege_stmt);

            /*
             * Add SQL statement to re-grant the privilege on rollback.
             */
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, grant_privilege_stmt);
            
            /*
             * Add SQL statement to re-grant the privilege on uninstall. This step is the
             * same as the rollback statement.
             */
            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, grant_privilege_stmt);
    
            String dbr_obj_desc = "REVOKE: " + privilege.toUpperCase() + " on " + object_name + " from " + grantee;
            dbr_helper.addObject("PRIVILEGE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}

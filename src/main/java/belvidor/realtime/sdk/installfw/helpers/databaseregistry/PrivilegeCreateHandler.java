package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Grants a privilege only if it is not already held, and records a revoke for rollback only.
 */
public class PrivilegeCreateHandler extends ADatabaseObjectCreateHandler {
    
    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrivilegeCreateHandler(String datasource) {
        super(datasource);
    }
    
	@Override
	public void create(ADatabaseObjectDefn definition) throws SQLException {
        /*
         * Check to ensure that the permission does not already exist. If it does not,
         * execute the statements. If it does exist, we don't want to revoke it on 
         * rollback, so just ignore the object.
         */
	        PrivilegeDefn privilege_defn = (PrivilegeDefn)definition;
	        String object_name = privilege_defn.getObjectName();
	        String object_type = privilege_defn.getObjectType();
	        String privilege = privilege_defn.getPrivilege();
	        String grantee = privilege_defn.getGrantee();
	        String[] defn = privilege_defn.getDefinition();

            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
            
            // A privilege that is already present is left alone with nothing registered, so a
            // rollback never revokes a grant this run did not make.
            if (!metadata_helper.doesPrivilegeExist(object_name, object_type, grantee, privilege))
            {
                // The revoke statement is built before the grant runs. It is only registered once
                // the grant has succeeded.
                String revoke_privilege_stmt = 
                    metadata_helper.getRevokePrivilegeStatement(object_name, object_type, grantee, privilege);            

                /* 
                 * Execute the privilege creation SQL statements.
                 */       
                dbr_helper.executeSQLLines(defn);
                /*
                 * Add SQL statement to revoke the privilege on rollback.
                 */
                rollback_step_num = dbr_helper.getNextStepNumber();
                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, revoke_privilege_stmt);
                
	            /*
	             * No uninstall step is recorded for the privilege.
	             */
                
                String dbr_obj_desc = "GRANT: " + privilege.toUpperCase() + " on " + object_name + " to " + grantee;
                // Uninstall stays -1, so only a rollback revokes the grant.
                dbr_helper.addObject("PRIVILEGE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
            }
	}
}

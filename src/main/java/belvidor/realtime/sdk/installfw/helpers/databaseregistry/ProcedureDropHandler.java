/*
 * Drops an existing SQL stored procedure and registers how to restore it. The current definition
 * and EXECUTE grantees are read first, then the procedure is dropped and a rollback step is built
 * that recreates it as one statement followed by one GRANT per grantee. When the registry has
 * active revisions, the same restore sequence is also recorded as the uninstall step. Names that
 * are not SQL procedures cause no action.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the dropping of Stored Procedures.
 */
public class ProcedureDropHandler extends ADatabaseObjectDropHandler {
    public ProcedureDropHandler(String datasource) {
        super(datasource);
    }

    /**
     * Delegates to the two-argument form with no partition information.
     */
    public void drop(String object_name) throws SQLException {
        drop(object_name, null);
    }

    public void drop(String object_name, PartitionInfo partition_info) throws SQLException {

        if (metadata_helper.doesSQLProcedureExist(object_name)) {

            // Steps that are not built keep -1, which addObject receives as meaning no such step.
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;

            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            // The definition and grantees are captured before the DROP so that the rollback can
            // rebuild the procedure and its grants.
            String[] cur_proc_defn = metadata_helper.getProcedureDefn(object_name);

            List cur_privileges = metadata_helper.getUsersWithExecutionPrivileges(object_name);

            dbr_helper.executeSQLLines(new String[]{"DROP PROCEDURE " + object_name});

            rollback_step_num = dbr_helper.getNextStepNumber();

            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            for (int i = 0; i < cur_proc_defn.length; i++) {
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, cur_proc_defn[i]);
            }

            String grant_privilege_stmt = null;

            for (Iterator privilege_iter = cur_privileges.iterator(); privilege_iter.hasNext();) {
                grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement(object_name, "PROCEDURE", (String) privilege_iter.next(), "EXECUTE");
                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, grant_privilege_stmt);
            }

            // Unlike rollback, the uninstall step is recorded only when active revisions exist;
            // otherwise uninstall_step_num stays -1.
            if (dbr_helper.hasActiveRevisions()) {

                uninstall_step_num = dbr_helper.getNextStepNumber();

                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                for (int i = 0; i < cur_proc_defn.length; i++) {
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, cur_proc_defn[i]);
                }

                // The grantee list is iterated a second time so that each uninstall GRANT is its
                // own statement, mirroring the rollback step.
                for (Iterator privilege_iter = cur_privileges.iterator(); privilege_iter.hasNext();) {
                    grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement(object_name, "PROCEDURE", (String) privilege_iter.next(), "EXECUTE");
                    uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, grant_privilege_stmt);
                }
            }

            String dbr_obj_desc = "DROP: " + object_name;
            dbr_helper.addObject("PROCEDURE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}

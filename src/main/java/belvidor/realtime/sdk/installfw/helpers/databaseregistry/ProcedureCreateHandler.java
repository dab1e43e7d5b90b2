/*
 * Creates a stored procedure from a ProcedureDefn and records it in the database registry along
 * with the SQL needed to reverse it. When a SQL procedure of that name already exists, its text
 * and EXECUTE grantees are captured and it is dropped so that the new definition can run, and that
 * captured state feeds the rollback step. Each recorded step is allocated a number, filled with
 * statements and fragments, and then linked to the registry object through addObject.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the creation of new stored procedures.
 */
public class ProcedureCreateHandler extends ADatabaseObjectCreateHandler {
    public ProcedureCreateHandler(String datasource) {
        super(datasource);
    }

    public void create(ADatabaseObjectDefn definition) throws SQLException {

        // The cast assumes callers pass a ProcedureDefn; any other definition type throws
        // ClassCastException.
        ProcedureDefn proc_defn = (ProcedureDefn) definition;

        String proc_name = proc_defn.getName();
        String[] defn = proc_defn.getDefinition();

        // The -1 values remain for any step not built below and are passed as-is to addObject,
        // marking that step as absent.
        int rollback_step_num = -1;
        int rollback_stmt_num = -1;

        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        // Java procedures are left untouched and not registered
        if (!metadata_helper.doesJavaProcedureExist(proc_name)) {

            if (metadata_helper.doesSQLProcedureExist(proc_name)) {

                // The definition and grantees are read before the DROP, because afterwards the
                // catalog no longer holds them.
                String[] cur_proc_defn = metadata_helper.getProcedureDefn(proc_name);

                List cur_privileges = metadata_helper.getUsersWithExecutionPrivileges(proc_name);

                dbr_helper.executeSQLLines(new String[]{"DROP PROCEDURE " + proc_name});

                rollback_step_num = dbr_helper.getNextStepNumber();

                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, "DROP PROCEDURE " + proc_name);

                // Each fragment of the old definition is appended to one statement, so the old
                // procedure is recreated by a single statement; with two EXECUTE grantees, for
                // example, the rollback step holds four statements: drop, recreate, grant, grant.
                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                for (int i = 0; i < cur_proc_defn.length; i++) {
                    dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, cur_proc_defn[i]);
                }

                for (Iterator privilege_iter = cur_privileges.iterator(); privilege_iter.hasNext();) {
                    String user = (String) privilege_iter.next();
                    rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                    dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                            metadata_helper.getGrantPrivilegeStatement(proc_name, "PROCEDURE", user, "EXECUTE"));
                }

                // An uninstall step that drops the procedure is added only when the registry
                // reports no active revisions.
                if (!dbr_helper.hasActiveRevisions()) {

                    uninstall_step_num = dbr_helper.getNextStepNumber();

                    uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, "DROP PROCEDURE " + proc_name);
                }
            } else {

                // For a brand-new procedure, rollback and uninstall both just drop it, each under
                // its own step number.
                rollback_step_num = dbr_helper.getNextStepNumber();

                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, "DROP PROCEDURE " + proc_name);

                uninstall_step_num = dbr_helper.getNextStepNumber();

                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, "DROP PROCEDURE " + proc_name);
            }

            // The new definition runs only after the rollback and uninstall steps have been
            // recorded.
            dbr_helper.executeSQLLines(defn);

            String dbr_obj_desc = "CREATE: " + proc_name;
            dbr_helper.addObject("PROCEDURE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }

    }

}

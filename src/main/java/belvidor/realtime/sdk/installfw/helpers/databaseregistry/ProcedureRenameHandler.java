/*
 * Renames an existing procedure and registers the reverse rename. The forward and reverse
 * statements both come from the metadata helper before the rename runs. The reverse one, with the
 * names swapped, becomes the rollback step and, when active revisions exist, also the uninstall
 * step. Nothing happens if the old name is not a procedure.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Handles the renaming of existing Stored Procedures.
 */
public class ProcedureRenameHandler extends ADatabaseObjectRenameHandler {
    public ProcedureRenameHandler(String datasource) {
        super(datasource);
    }

    public void rename(String old_name, String new_name) throws SQLException {

        if (metadata_helper.doesProcedureExist(old_name)) {

            int rollback_step_num = -1;
            int rollback_stmt_num = -1;

            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            String rename_stmt = metadata_helper.getRenameProcedureStatement(old_name, new_name);

            // Built with the arguments swapped, so renaming A to B yields a rollback that renames
            // B back to A.
            String rollback_stmt = metadata_helper.getRenameProcedureStatement(new_name, old_name);

            dbr_helper.executeSQL(rename_stmt);

            rollback_step_num = dbr_helper.getNextStepNumber();

            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);

            // Without active revisions, uninstall_step_num stays -1 and no uninstall step is
            // recorded.
            if (dbr_helper.hasActiveRevisions()) {

                uninstall_step_num = dbr_helper.getNextStepNumber();

                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_stmt);
            }

            String dbr_obj_desc = "RENAME: " + old_name + " -> " + new_name;

            dbr_helper.addObject("PROCEDURE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}

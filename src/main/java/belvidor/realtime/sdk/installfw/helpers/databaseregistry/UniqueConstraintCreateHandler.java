/*
 * Creates a unique constraint from its definition lines unless a constraint of that name already
 * exists, and records the undo steps in the DBR. Rollback and uninstall both use the same DROP
 * CONSTRAINT statement for the owning table. A new constraint gets both steps and a CONSTRAINT
 * object entry. An existing one gets only the uninstall step, and only when no revisions are
 * active, with the rollback step left at -1.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

public class UniqueConstraintCreateHandler extends AConstraintCreateHandler
{
    public UniqueConstraintCreateHandler(String datasource)
    {
        super(datasource);
    }

    @Override
    public void create(ADatabaseObjectDefn definition) throws SQLException
    {
        ConstraintDefn unique_constraint_defn = (ConstraintDefn)definition;
        String unique_constraint = unique_constraint_defn.getName();
        String table_name = unique_constraint_defn.getTableName();
        String[] defn = unique_constraint_defn.getDefinition();

        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        // The drop statement is built once, before the existence check, and reused by both steps.
        // The check below looks up the constraint by name alone, so the table name only goes into
        // this statement.
        String drop_stmt = metadata_helper.getDropConstraintStatement(table_name,
            unique_constraint);

        if (!metadata_helper.doesConstraintExist(unique_constraint))
        {
            // The unique constraint does not exists. Create it now. Add the rollback
            // and uninstall statements to the DBR.
            dbr_helper.executeSQLLines(defn);

            // Rollback and uninstall each get their own step number and one statement whose only
            // fragment is drop_stmt.
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                drop_stmt);

            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num,
                drop_stmt);

            String dbr_obj_desc = "CREATE: " + unique_constraint;
            dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num,
                uninstall_step_num);
        }
        else if (!dbr_helper.hasActiveRevisions())
        {
            // The unique constraint already exists. Add the uninstall statement to the
            // DBR.
            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num,
                drop_stmt);

            String dbr_obj_desc = "CREATE: " + unique_constraint;
            dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num,
                uninstall_step_num);
        }
    }
}

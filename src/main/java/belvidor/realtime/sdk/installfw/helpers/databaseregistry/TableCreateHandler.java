/*
 * Creates a table from its definition lines unless a table of that name already exists, and
 * records in the DBR how to undo the change. A new table gets a rollback step and an uninstall
 * step, each holding a single DROP TABLE statement, plus one TABLE object entry that links both
 * steps. An existing table is left untouched. It gets only an uninstall DROP, and only when the
 * DBR reports no active revisions.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

public class TableCreateHandler extends ADatabaseObjectCreateHandler
{
    public TableCreateHandler(String datasource)
    {
        super(datasource);
    }

    @Override
    public void create(ADatabaseObjectDefn definition) throws SQLException
    {
        TableDefn table_defn = (TableDefn)definition;
        String table_name = table_defn.getName();
        String[] defn = table_defn.getDefinition();

        // Step numbers stay -1 for any step that is not recorded, so the existing-table branch
        // passes a -1 rollback step to addObject.
        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        if (!metadata_helper.doesTableExist(table_name))
        {
            // The table does not exists. Create it now. Add the rollback and
            // uninstall statements to the DBR.
            dbr_helper.executeSQLLines(defn);

            // Each step gets a fresh number from getNextStepNumber and then one statement holding
            // one fragment, so rollback and uninstall are separate steps carrying the same SQL.
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, "DROP TABLE " + table_name);

            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, "DROP TABLE " + table_name);

            String dbr_obj_desc = "CREATE: " + table_name;
            dbr_helper.addObject("TABLE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
        else if (!dbr_helper.hasActiveRevisions())
        {
            // The table already exists. Add the uninstall statement to the
            // DBR.
            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, "DROP TABLE " + table_name);

            String dbr_obj_desc = "CREATE: " + table_name;
            dbr_helper.addObject("TABLE", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}

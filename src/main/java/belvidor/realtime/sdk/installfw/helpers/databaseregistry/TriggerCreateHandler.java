/*
 * Installs a trigger from its definition lines, replacing any trigger of the same name, and
 * records in the DBR how to undo the change. When the trigger already exists, its current
 * definition is read before it is dropped, so the rollback step can drop the new trigger and
 * re-create the old one. A trigger that did not exist gets DROP TRIGGER for both rollback and
 * uninstall. The new definition runs only after these DBR entries are added, and one TRIGGER
 * object entry then links the rollback and uninstall steps.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

public class TriggerCreateHandler extends ADatabaseObjectCreateHandler
{
    public TriggerCreateHandler(String datasource)
    {
        super(datasource);
    }

    @Override
    public void create(ADatabaseObjectDefn definition) throws SQLException
    {
        TriggerDefn trig_defn = (TriggerDefn)definition;
        String trig_name = trig_defn.getName();
        String[] defn = trig_defn.getDefinition();

        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        if (metadata_helper.doesTriggerExist(trig_name))
        {
            // Get the current trigger definition.
            String[] cur_trig_defn = metadata_helper.getTriggerDefn(trig_name);

            // Try and drop the old trigger.
            dbr_helper.executeSQLLines(new String[] { "DROP TRIGGER " +
                trig_name });

            // The rollback first drops the new trigger and then restores the
            // current one.
            rollback_step_num = dbr_helper.getNextStepNumber();
            // The rollback step holds two statements in order: first the DROP of the new trigger,
            // then the saved old definition.
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                "DROP TRIGGER " + trig_name);

            // Add the current trigger definition to the DBR.
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);

            // Each saved line becomes one fragment of the second statement, so a definition read
            // as three lines adds three fragments.
            for (int i = 0; i < cur_trig_defn.length; i++)
            {
                dbr_helper.addSQLFragment(rollback_step_num,
                    rollback_stmt_num, cur_trig_defn[i]);
            }

            // With active revisions no uninstall step is recorded, and uninstall_step_num stays -1
            // in the object entry.
            if (!dbr_helper.hasActiveRevisions())
            {
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num,
                    "DROP TRIGGER " + trig_name);
            }
        }
        else
        {
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                "DROP TRIGGER " + trig_name);

            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num,
                "DROP TRIGGER " + trig_name);
        }

        dbr_helper.executeSQLLines(defn);

        String dbr_obj_desc = "CREATE: " + trig_name;
        dbr_helper.addObject("TRIGGER", dbr_obj_desc, rollback_step_num,
            uninstall_step_num);
    }
}

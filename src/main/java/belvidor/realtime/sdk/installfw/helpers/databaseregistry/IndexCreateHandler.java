/*
 * Creates an index unless one with that name already exists, and records registry steps for it. On
 * a fresh create the definition runs, and both the rollback and uninstall steps hold the same drop
 * statement. When the index already exists nothing runs, and an uninstall-only entry with rollback
 * step -1 is recorded only when the project has no active revisions.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

public class IndexCreateHandler extends AConstraintCreateHandler
{
    public IndexCreateHandler(String datasource)
    {
        super(datasource);
    }

    public void create(ADatabaseObjectDefn definition) throws SQLException
    {
        ConstraintDefn index_defn = (ConstraintDefn)definition;
        String index = index_defn.getName();
        String table_name = index_defn.getTableName();
        String[] defn = index_defn.getDefinition();    
        
        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        // The drop statement is built before the existence check because both branches reuse it.
        String drop_stmt = metadata_helper.getDropIndexStatement(table_name, index);
        
        // If index already exists, no need to drop/recreate ...
        if (!metadata_helper.doesConstraintExist(index))
        {
            // Runs the whole definition; if it throws, no registry step has been added yet.
            dbr_helper.executeSQLLines(defn);

            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);
           
            /*
             * Add uninstall steps that drop the newly created index.
             */
            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);
               
            String dbr_obj_desc = "CREATE: "+table_name+"."+index;
            dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, 
               rollback_step_num, uninstall_step_num);
        }
        else
        {
            // only add uninstall scripts if there are no active revisions
            if (!dbr_helper.hasActiveRevisions())
            {
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);
        
                String dbr_obj_desc = "CREATE: "+table_name+"."+index;
                // rollback_step_num is still -1 here, since nothing was created that needs
                // undoing.
                dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, 
                   rollback_step_num, uninstall_step_num);
            }
        }
    }
}

/*
 * Drops a database function and records how to undo it. When the function exists, its definition
 * and EXECUTE grantees are read first, then the function is dropped. A rollback step is stored
 * that recreates the function and re-grants each user, and when the project has active revisions
 * an uninstall step with the same recreate and grants is stored as well. A missing function leads
 * to no SQL and no registry entry.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class FunctionDropHandler extends ADatabaseObjectDropHandler
{
    public FunctionDropHandler(String datasource)
    {
        super(datasource);
    }

    public void drop(String object_name) throws SQLException
    {
        String func_name = object_name;
        
        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;

        // if function is still there, it has not yet been previously dropped ...
        if (metadata_helper.doesFunctionExist(func_name))
        {
            // Read before the drop, because afterwards there is no function left to read them
            // from.
            String[] cur_func_defn = metadata_helper.getFunctionDefn(func_name);
            List cur_privileges = metadata_helper.getUsersWithExecutionPrivileges(func_name);
    
            // drop the function; rollback recreates it from the definition and privileges read above ...
           
            String stmt = "DROP FUNCTION " + func_name;
            // The name is concatenated as given, and a failing drop throws before any registry
            // step is recorded.
            dbr_helper.executeSQLLines(new String[] {stmt});
        
            // The rollback step holds one statement built from all definition lines, then one
            // grant statement per grantee, in the order the privilege list returns them.
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            for (int i=0; i<cur_func_defn.length; i++)
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, cur_func_defn[i]);
        
            String grant_privilege_stmt = null;
            Iterator privilege_iter = cur_privileges.iterator();
            while (privilege_iter.hasNext())
            {
                grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement(func_name, "FUNCTION", (String)privilege_iter.next(), "EXECUTE");
                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, grant_privilege_stmt);
            }
        
            // do uninstall steps only if there are active revisions for this project ...
            if (dbr_helper.hasActiveRevisions())
            {
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                for (int i=0; i<cur_func_defn.length; i++)
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, cur_func_defn[i]);
            
                privilege_iter = cur_privileges.iterator();
                while (privilege_iter.hasNext())
                {
                    grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement(func_name, "FUNCTION", (String)privilege_iter.next(), "EXECUTE");
                    uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, grant_privilege_stmt);
                }
            }
            String dbr_obj_desc = "DROP: "+func_name;
            // uninstall_step_num stays -1 when the project has no active revisions.
            dbr_helper.addObject("FUNCTION", dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}

package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ViewDropHandler extends ADatabaseObjectDropHandler {
    
    
    public ViewDropHandler (String datasource) {
        super (datasource);
    }

    @Override
    public void drop (String object_name) throws SQLException {
        
        // Dropping a view that does not exist does nothing. No step or object is registered.
        String view_name = object_name; 
        
        int rollback_step_num = -1;
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;
                
        // For a particular object it could exist prior to this iteration, in which case 
        // the object needs to be dropped. 
        if (metadata_helper.doesViewExist (view_name)) {
                        
            // We need to backup the current definition so we can specify a new step 
            // to restore it, when applying statements in a ROLLBACK or UNINSTALL of 
            // the current revision.            
            String[] cur_view_defn = metadata_helper.getViewDefn (view_name);
            // Privileges are read before the drop, because the drop discards them and both restore
            // steps re-grant them.
            List cur_select_grantees = metadata_helper.getGrantees (view_name, "SELECT");
            List cur_delete_grantees = metadata_helper.getGrantees (view_name, "DELETE");
            List cur_insert_grantees = metadata_helper.getGrantees (view_name, "INSERT");
            List cur_update_grantees = metadata_helper.getGrantees (view_name, "UPDATE");            
            
            // Step 1:  Drop the current view.
            dbr_helper.executeSQLLines (new String[] {"DROP " + "VIEW " + view_name});
            
            // Step 2:  ROLLBACK for the object.
            rollback_step_num = dbr_helper.getNextStepNumber();
            
            // Rollback recreates the old definition as a single statement, followed by one GRANT
            // statement per grantee.
            rollback_stmt_num = dbr_helper.addSQLStatement (rollback_step_num);
            for (int i = 0; i < cur_view_defn.length; i++)
                dbr_helper.addSQLFragment (rollback_step_num, rollback_stmt_num, cur_view_defn[i]);            
            
            // View's need to have privileges applied explicitly. Add this on top of the definition. 
            addPrivilegeStatements (view_name, "SELECT", cur_select_grantees, rollback_step_num);
            addPrivilegeStatements (view_name, "DELETE", cur_delete_grantees, rollback_step_num);
            addPrivilegeStatements (view_name, "INSERT", cur_insert_grantees, rollback_step_num);
            addPrivilegeStatements (view_name, "UPDATE", cur_update_grantees, rollback_step_num);            
        
            // Note this is the opposite condition from ViewCreateHandler. Here an uninstall step
            // is recorded only when active revisions exist. Without them, uninstall_step_num stays
            // -1.
            if (dbr_helper.hasActiveRevisions ()) {
                                
                // Step 3: UNINSTALL for the object.
                uninstall_step_num = dbr_helper.getNextStepNumber();
                
                uninstall_stmt_num = dbr_helper.addSQLStatement (uninstall_step_num);
                for (int i = 0; i < cur_view_defn.length; i++)
                    dbr_helper.addSQLFragment (uninstall_step_num, uninstall_stmt_num, cur_view_defn[i]);   
                
                addPrivilegeStatements (view_name, "SELECT", cur_select_grantees, uninstall_step_num);
                addPrivilegeStatements (view_name, "DELETE", cur_delete_grantees, uninstall_step_num);
                addPrivilegeStatements (view_name, "INSERT", cur_insert_grantees, uninstall_step_num);
                addPrivilegeStatements (view_name, "UPDATE", cur_update_grantees, uninstall_step_num);                 
            }
            
            // Register the drop of the object.            
            String dbr_obj_desc = "DROP: " + view_name;
            // Runs only inside the exists branch, after the view has already been dropped.
            dbr_helper.addObject ("VIEW", dbr_obj_desc, rollback_step_num, uninstall_step_num);       
        }
    }    
        
    
    /**
     * Adds one GRANT statement per grantee to the given step. An empty list adds nothing.
     */
    private void addPrivilegeStatements (String view_name, String privilege, List grantees, int step_num) throws SQLException { 
        
        String grant_privilege_stmt = null;
        int stmt_num = -1;
        Iterator privilege_iter = grantees.iterator();
        while (privilege_iter.hasNext()) {
       
            grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement (view_name,
                                                                               "VIEW", 
                                                                               (String) privilege_iter.next(), 
                                                                               privilege);
            
            stmt_num = dbr_helper.addSQLStatement (step_num);
            dbr_helper.addSQLFragment (step_num, stmt_num, grant_privilege_stmt);
        }        
    }    
}

/*
 * Creates or replaces a view and records in the database registry the SQL steps that undo the
 * change. If the view already exists, its definition and its SELECT, DELETE, INSERT and UPDATE
 * grantees are captured first, then the view is dropped. The rollback step drops the new view,
 * recreates the old one and grants the privileges again. An uninstall step that drops the view is
 * recorded only when there are no active revisions. For a new view, rollback and uninstall both
 * just drop it. The new definition is then executed and the object is registered with both step
 * numbers.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ViewCreateHandler extends ADatabaseObjectCreateHandler {
    
    
    public ViewCreateHandler (String datasource) {
        super (datasource);
    }

    @Override
    public void create (ADatabaseObjectDefn definition) throws SQLException {
        
        ViewDefn view_defn = (ViewDefn) definition;
        String view_name = view_defn.getName();
        String[] defn = view_defn.getDefinition ();
        
        // Any step number left at -1 means no step was recorded. For example, when the view exists
        // and there are active revisions, addObject receives -1 as the uninstall step.
        int rollback_step_num = -1; 
        int rollback_stmt_num = -1;
        int uninstall_step_num = -1;
        int uninstall_stmt_num = -1;
                
        // For a particular object it could exist prior to this iteration, in which case 
        // the object needs to be altered. 
        if (metadata_helper.doesViewExist (view_name)) {            
        
            // Backup the current defn so we can specify a new step in the rollback 
            // section to restore it.
            String[] cur_view_defn = metadata_helper.getViewDefn (view_name); 
            // The grantees must be read before the DROP below, because the view and its metadata
            // are gone after it.
            List cur_select_grantees = metadata_helper.getGrantees (view_name, "SELECT");
            List cur_delete_grantees = metadata_helper.getGrantees (view_name, "DELETE");
            List cur_insert_grantees = metadata_helper.getGrantees (view_name, "INSERT");
            List cur_update_grantees = metadata_helper.getGrantees (view_name, "UPDATE");
            
            // Step 1:  Drop the current view. 
            dbr_helper.executeSQLLines (new String[] {"DROP " + "VIEW " + view_name});
            
            // Step 2:  ROLLBACK for the object.           
            rollback_step_num = dbr_helper.getNextStepNumber();            
            // The rollback step holds two statements in order: first the DROP of the new view,
            // then the old definition.
            rollback_stmt_num = dbr_helper.addSQLStatement (rollback_step_num);
                                           
            dbr_helper.addSQLFragment (rollback_step_num, rollback_stmt_num, "DROP " + "VIEW " + view_name);                          
            // A fresh statement number, so the old definition lines are not appended to the DROP
            // statement.
            rollback_stmt_num = dbr_helper.addSQLStatement (rollback_step_num);
            
            // Each line of the old definition is added as a fragment of the same statement, so a
            // definition spread over several lines is replayed as one statement.
            for (int i = 0; i < cur_view_defn.length; i++)
                dbr_helper.addSQLFragment (rollback_step_num, rollback_stmt_num, cur_view_defn[i]);
          
            // Make sure to restore privileges in the rollback section. 
            addPrivilegeRollbackStatements (view_name, "SELECT", cur_select_grantees, rollback_step_num);
            // Each call adds one GRANT statement per grantee after the definition, so the
            // privileges are restored only once the view exists again.
            addPrivilegeRollbackStatements (view_name, "DELETE", cur_delete_grantees, rollback_step_num);
            addPrivilegeRollbackStatements (view_name, "INSERT", cur_insert_grantees, rollback_step_num);
            addPrivilegeRollbackStatements (view_name, "UPDATE", cur_update_grantees, rollback_step_num);
            
            // When revisions are active, no uninstall step is recorded and uninstall_step_num
            // stays -1.
            if (!dbr_helper.hasActiveRevisions ()) {                
                
                // Step 3:  UNINSTALL for the object. 
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement (uninstall_step_num);
                dbr_helper.addSQLFragment (uninstall_step_num, uninstall_stmt_num, "DROP " + "VIEW " + view_name);
            }
        
        } else {

            
            // Step 1:  ROLLBACK for the object. 
            rollback_step_num = dbr_helper.getNextStepNumber();
            
            // A view that did not exist before is undone by just dropping it, so rollback needs
            // only this one statement.
            rollback_stmt_num = dbr_helper.addSQLStatement (rollback_step_num);
            dbr_helper.addSQLFragment (rollback_step_num, rollback_stmt_num, "DROP " + "VIEW " + view_name);                         
            
            // Step 2:  UNINSTALL for the object.
            uninstall_step_num = dbr_helper.getNextStepNumber();
            
            // Uninstall also just drops the view, and for a new view it is recorded whether or not
            // revisions are active.
            uninstall_stmt_num = dbr_helper.addSQLStatement (uninstall_step_num);
            dbr_helper.addSQLFragment (uninstall_step_num, uninstall_stmt_num, "DROP " + "VIEW " + view_name);            
        }                       

        // Create the object and register it.
        dbr_helper.executeSQLLines (defn);
        String dbr_obj_desc = "CREATE: " + view_name;
        dbr_helper.addObject ("VIEW", dbr_obj_desc, rollback_step_num, uninstall_step_num);       
    }
    
    
    /**
     * Adds one statement per grantee to the given rollback step, each holding the grant text built
     * by the metadata helper. An empty list adds nothing.
     */
    private void addPrivilegeRollbackStatements (String view_name, String privilege, List grantees, int rollback_step_num) throws SQLException { 
        
        String grant_privilege_stmt = null;
        int rollback_stmt_num = -1;
        Iterator privilege_iter = grantees.iterator();
        while (privilege_iter.hasNext()) {
       
            grant_privilege_stmt = metadata_helper.getGrantPrivilegeStatement (view_name,
                                                                               "VIEW", 
                                                                               (String) privilege_iter.next(), 
                                                                               privilege);
            
            rollback_stmt_num = dbr_helper.addSQLStatement (rollback_step_num);
            dbr_helper.addSQLFragment (rollback_step_num, rollback_stmt_num, grant_privilege_stmt);
        }        
    }    
    
}

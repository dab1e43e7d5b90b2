/*
 * Installs a new version of a database function and records how to undo it. create first drops the
 * existing function. When that drop fails because other functions depend on it, create queues and
 * drops those dependents first, saving each dropped function's definition and EXECUTE grantees. It
 * then records a rollback step, and in some cases an uninstall step, through
 * buildDatabaseRegistryActions, and runs the new definition. Finally it recreates the saved
 * dependents and re-grants privileges, repeating passes until all succeed or a pass limit is hit,
 * and raises any failures left at the end as an InstallException.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;

public class FunctionCreateHandler extends ADatabaseObjectCreateHandler
{
    public FunctionCreateHandler(String datasource)
    {
        super(datasource);
    }

    /**
     * The definition is cast to FunctionDefn, so any other subtype fails with ClassCastException.
     * The drop loop fills ordered_list and both saved-state tables, and both
     * buildDatabaseRegistryActions and the recreate loop read them, so the drop phase must finish
     * before either runs.
     */
    public void create(ADatabaseObjectDefn definition) throws SQLException
    {
       FunctionDefn func_defn = (FunctionDefn) definition;
       String func_name = func_defn.getName();
       String[] def_lines = func_defn.getDefinition();

       // Holds names in the order their drops succeeded; a name is added only after dropFunction
       // returns without error.
       List ordered_list = new LinkedList();
       int total_iterations=0;

       // Both tables are keyed by the dequeued name and gain entries together, just before the
       // drop, so a key in one is always a key in the other. The target's own entry exists only if
       // the target already existed.
       Hashtable create_defs_ht = new Hashtable();
       Hashtable create_privs_ht = new Hashtable();
       
       // Drop any old dependencies of the function, and hold their descriptions
       // so that we can recreate them if the recreate of new objects fails
       List drop_fifo = new LinkedList();
       drop_fifo.add(func_defn);

       while (drop_fifo.size() !=0)
       {
           // Counts dequeues across the whole loop. Past 2500 the loop is left with entries still
           // queued, and the code still goes on to record registry actions and run the new
           // definition.
           if (total_iterations>2500)
           {
               getProject().log("Gave up trying to drop old version of function "+func_name+" - broke out of create loop due to recursion limit. There may be an inter-schema dependency or other kind of persistent problem preventing update of this function.", 1);
               break;
           }
           
           FunctionDefn fdef = (FunctionDefn)drop_fifo.remove(0);
           total_iterations++;
           
           String fname = fdef.getName();
        
           // A dependent that was queued more than once, or already dropped by an earlier attempt,
           // no longer exists on its later dequeue and is only logged.
           if (metadata_helper.doesFunctionExist(fname))
           {
               getProject().log("Function "+fname +" already exists...", 5);
               
                // Dependents are read before the drop attempt so that they are known if the drop
                // fails.
                String[] dep_func_names = metadata_helper.getDependentFunctionsForFunction(fname);
                try
                {
                    // The definition and grantees must be read before dropping, since the drop
                    // removes the function they are read from.
                    List fprivileges = metadata_helper.getUsersWithExecutionPrivileges(fname);
                    String[] temp_funcdef_lines = metadata_helper.getFunctionDefn(fname);
                    FunctionDefn temp_funcdefn = new FunctionDefn(fname, temp_funcdef_lines);
                    create_defs_ht.put(fname, temp_funcdefn);
                    create_privs_ht.put(fname, fprivileges);
                    getProject().log("Dropping current version of function "+fname, 5);
                    dropFunction(fname);
                    ordered_list.add(fname);
                }
                catch (SQLException sqle)
                {
                    // if no other function depends on this one, then some other cause is 
                    // causing drop failure, so just throw the exception
                    if (dep_func_names.length == 0)
                        throw sqle;
                    else // something else depends on this function so help go about dropping it
                    {
                        getProject().log("Drop operation failed for function "+fname+" due to dependencies:", 5);
                        // Example: target F fails to drop because G uses it. The queue becomes [G,
                        // F], G is saved and dropped, then F is retried and dropped, leaving
                        // ordered_list as [G, F]. If G itself has dependents, the same step
                        // repeats for G.
                        for (int k=0; k<dep_func_names.length; k++)
                        {
                            String[] depfunc_defn_lines = metadata_helper.getFunctionDefn(dep_func_names[k]);
                            FunctionDefn depfunc_defn = new FunctionDefn(dep_func_names[k], depfunc_defn_lines);
                            drop_fifo.add(depfunc_defn);
                            getProject().log(fname+":"+dep_func_names[k], 5);
                        }
                    
                        // add the current func last to the fifo
                        drop_fifo.add(fdef);
                    
                        getProject().log("Re-schedule function "+fname+" for later drop attempt.", 5);
                    }
                }
           }
           else
                getProject().log("Function "+fname+" did not yet exist.", 5);
        }
        getProject().log("Build database registry actions for create of new version of function "+func_name, 5);
        // Registry actions are written before the new definition runs and rely on ordered_list and
        // both tables already being complete.
        buildDatabaseRegistryActions(func_defn, ordered_list, create_defs_ht, create_privs_ht);
        getProject().log("Attempt create of new version of function "+func_name, 5);
        String[] fdef_lines = func_defn.getDefinition();
        dbr_helper.executeSQLLines(fdef_lines);
        getProject().log("Success.", 5);
        
        // lastly, since the current function being created succeeded, the only
        // other thing that needs to be done is to recreate old functions that
        // were dropped (if the create of the current function failed, then
        // the exception would have skipped past this)
        Hashtable exceptions_occurring_during_recreate = new Hashtable();
        
        total_iterations=0;
        // Each pass tries every name still in create_defs_ht, so a recreate that fails because it
        // needs another saved function not yet back is retried on the next pass. The pre-increment
        // check allows at most 2500 passes, after which failures still recorded are reported
        // below.
        while (create_defs_ht.size()!=0)
        {
            if (++total_iterations > 2500)
            {
                getProject().log("Gave up trying to update definition of function "+func_name+" - broke out of create loop due to recursion limit. There may be an inter-schema dependency or other kind of persistent problem preventing update of this function.", 1);
                break;
            }
        
            List completed_list = new LinkedList();
            // Finished keys are collected in completed_list and removed after the iteration,
            // because removing from a Hashtable while iterating its key set makes the iterator
            // throw ConcurrentModificationException.
            Iterator iter = create_defs_ht.keySet().iterator();
            while (iter.hasNext())
            {
                String funcname_key = (String)iter.next();
                // The target's old definition is only for rollback; the new version already
                // exists, so it is marked done and only its grants are reapplied.
                if (func_name.equalsIgnoreCase(funcname_key))
                {
                    completed_list.add(funcname_key);
                }
                else
                {
                FunctionDefn fdef = (FunctionDefn)create_defs_ht.get(funcname_key);
                String fdef_lines1[] = fdef.getDefinition();
                try
                {
                    getProject().log("Attempt recreate of function "+funcname_key, 5);
                    dbr_helper.executeSQLLines(fdef_lines1);
                    completed_list.add(funcname_key);
                    // A success on a later pass clears the error stored by an earlier failed
                    // attempt for the same name.
                    exceptions_occurring_during_recreate.remove(funcname_key);
                }
                catch(SQLException e)
                {
                    exceptions_occurring_during_recreate.put(funcname_key, e);
                }
                }
                
                // Grants run on every pass for each name still in the table, whether or not its
                // recreate succeeded in this pass. Errors are stored under the name plus
                // ":PRIVILEGE", so they neither overwrite nor clear the recreate error for that
                // name. Because each user's grant either removes or puts that key, the last grant
                // attempted decides what stays.
                List func_privs = (List)create_privs_ht.get(funcname_key);
                Iterator privs_iter = func_privs.iterator();
                while (privs_iter.hasNext())
                {
                    String user = (String)privs_iter.next();
                    String privs_stmt = metadata_helper.getGrantPrivilegeStatement(funcname_key, "FUNCTION", user, "EXECUTE");
                    
                    String fkey = funcname_key + ":PRIVILEGE";
                    try
                    {
                        dbr_helper.executeSQLLines(new String[] {privs_stmt});
                        exceptions_occurring_during_recreate.remove(fkey);
                    }
                    catch (SQLException e)
                    {
                        exceptions_occurring_during_recreate.put(fkey, e);
                    }
                }
            }
            for (int k=0; k<completed_list.size(); k++)
                create_defs_ht.remove(completed_list.get(k));   
        }
        // An empty table returns quietly; otherwise every stored exception is logged and an
        // InstallException ends the create.
        logExceptionsInHashtable("Exceptions occurred during creation for function "+func_name+":", exceptions_occurring_during_recreate);
    }
    
    /**
     * Renders a throwable's printed stack trace as a string. The PrintWriter auto-flushes, so the
     * println calls inside printStackTrace push output into the byte buffer before toString reads
     * it with the platform default charset.
     */
    private static String toStackBackTrace(Throwable e)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream(512);
        e.printStackTrace(new PrintWriter(os, true));
        return(os.toString());
    }
    
    /**
     * Logs the title, then one stack trace per entry at level 1 in the table's iteration order. It
     * always throws when any entry exists, so a non-empty table means the create failed.
     */
    private void logExceptionsInHashtable(String title, Hashtable ht) throws InstallException
    {
        if (ht.size() == 0)
            return;
    
        getProject().log(title, 1);
        
        Iterator iter = ht.keySet().iterator();
        while (iter.hasNext())
        {
            String funcname_key = (String)iter.next();
            Exception ex = (Exception)ht.get(funcname_key);
            getProject().log(toStackBackTrace(ex), 1);
        }
        
        //
        // now, throw an InstallException with the title; the stack traces
        // of the individual problems have been logged above
        //
        throw new InstallException(getProject(), title, 1);
    }
    
    /**
     * Writes one rollback step and at most one uninstall step for the create, then links them to a
     * CREATE object entry. The statements come from the definitions and grantees saved by the drop
     * phase, so this must run after that phase.
     */
    private void buildDatabaseRegistryActions(
        FunctionDefn new_func_defn, 
        List ordered_list_of_function_names, 
        Hashtable create_defs_ht, 
        Hashtable create_privs_ht) 
        throws SQLException
    {
        int r_step_num = -1;
        int r_statement_num = -1;
        List fprivs;
        Iterator iter;
        String fname;
        
        int u_step_num = -1;
        int u_statement_num = -1;

        getProject().log("Ordered list of dropped function names (size="+ordered_list_of_function_names.size()+"):", 5);
        for (int k=0; k<ordered_list_of_function_names.size(); k++)
            getProject().log(k + ") " + ordered_list_of_function_names.get(k), 5);
        
//      Add script to drop the new function, then recreate the old functions...
        getProject().log("--ROLLBACK steps for function "+new_func_defn.getName()+"--", 5);
        
        // Statement order within the single rollback step: drop each saved dependent in drop
        // order, drop the new function, recreate the target's old version with its grants, then
        // recreate the dependents in reverse drop order with their grants. For ordered_list [G, F]
        // with target F this gives DROP G, DROP F, old F plus grants, then old G plus grants.
        r_step_num = dbr_helper.getNextStepNumber();
        
        for (int k=0; k<ordered_list_of_function_names.size(); k++)
        {
            String fname_key = (String)ordered_list_of_function_names.get(k);
            if (fname_key.equalsIgnoreCase(new_func_defn.getName()))
            {
                // the new function itself is dropped after this loop ...
                getProject().log("ROLLBACK(drop): skip using the old function definition", 5);
                continue;
            }
            r_statement_num = dbr_helper.addSQLStatement(r_step_num);
            dbr_helper.addSQLFragment(r_step_num, r_statement_num, "DROP FUNCTION " + ordered_list_of_function_names.get(k));
            getProject().log("ROLLBACK(drop): Scheduled a drop statement for dropping dependent function "+ordered_list_of_function_names.get(k), 5);
        }
        r_statement_num = dbr_helper.addSQLStatement(r_step_num);
        dbr_helper.addSQLFragment(r_step_num, r_statement_num, "DROP FUNCTION " + new_func_defn.getName());
        
        // If a function has only just been added, there is no old definition, so no recreate script gets added ...
        if (create_defs_ht.get(new_func_defn.getName())==null)
        {
            getProject().log("There is no old definition for the function, which means it was newly added.  No need to recreate an old version.", 5);
        } else {
            // An old definition is present only when the target existed and its drop succeeded.
            fname = new_func_defn.getName();
        
            getProject().log("The old function needs to be created again using its old definition.", 5);
        
            FunctionDefn old_def = (FunctionDefn)create_defs_ht.get(fname);
            String[] old_defn = old_def.getDefinition();
        
            r_statement_num = dbr_helper.addSQLStatement(r_step_num);
            for (int i=0; i<old_defn.length; i++)
            {
                getProject().log("line "+i+": "+old_defn[i], 5);
                dbr_helper.addSQLFragment(r_step_num, r_statement_num, old_defn[i]);
            }
        
            getProject().log("ROLLBACK(recreate): Recreate privileges for the function "+fname, 5);
            
            
            fprivs = (List)create_privs_ht.get(fname);
            
            iter = fprivs.iterator();
            while (iter.hasNext())
            {
                String user = (String)iter.next();
                r_statement_num = dbr_helper.addSQLStatement(r_step_num);
                dbr_helper.addSQLFragment(r_step_num, r_statement_num,  metadata_helper.getGrantPrivilegeStatement(fname, "FUNCTION", user, "EXECUTE"));
            }
        }

        //  -- now rollback all others ...
        getProject().log("--ROLLBACK(recreate)--", 5);
        for (int k=0; k<ordered_list_of_function_names.size(); k++)
        {
            // Walking from the end recreates the last-dropped function first. A function is
            // dropped only after its dependents, so each function comes back before the functions
            // that depend on it.
            fname = (String)ordered_list_of_function_names.get(ordered_list_of_function_names.size()-k-1);
            if (fname.equalsIgnoreCase(new_func_defn.getName()))
            {
                // the old definition of the new function is recreated above ...
                getProject().log("ROLLBACK(recreate): skip using the old function definition for recreate", 5);
                continue;
            }
            
            getProject().log("ROLLBACK(recreate): Recreate the function "+fname, 5);
        
            FunctionDefn fdef = (FunctionDefn)create_defs_ht.get(fname);
            String[] fdeflines = fdef.getDefinition();
        
            r_statement_num = dbr_helper.addSQLStatement(r_step_num);
            for (int i=0; i<fdeflines.length; i++)
                dbr_helper.addSQLFragment(r_step_num, r_statement_num, fdeflines[i]);
        
            getProject().log("ROLLBACK(recreate): Recreate privileges for the function "+fname, 5);
            
            fprivs = (List)create_privs_ht.get(fname);
            
            iter = fprivs.iterator();
            while (iter.hasNext())
            {
                String user = (String)iter.next();
                r_statement_num = dbr_helper.addSQLStatement(r_step_num);
                dbr_helper.addSQLFragment(r_step_num, r_statement_num,  metadata_helper.getGrantPrivilegeStatement(fname, "FUNCTION", user, "EXECUTE"));
            }
        }
        

        // -- finally, uninstall steps --
        getProject().log("--UNINSTALL steps for function "+new_func_defn.getName()+"--", 5);
        // The uninstall step drops the new function when it was newly added or when the project
        // has no active revisions; otherwise u_step_num stays -1 and no uninstall step is
        // recorded.
        if (create_defs_ht.get(new_func_defn.getName())==null)
        {
            getProject().log("UNINSTALL: There is no old definition for the function, which means it was newly added.", 5);
            
            u_step_num = dbr_helper.getNextStepNumber();
            u_statement_num = dbr_helper.addSQLStatement(u_step_num);
            dbr_helper.addSQLFragment(u_step_num, u_statement_num, "DROP FUNCTION " + new_func_defn.getName());
        }
        else if (!dbr_helper.hasActiveRevisions())
        {
            getProject().log("UNINSTALL: No active revisions for this project, so arrange for uninstall of function "+new_func_defn.getName(), 5);
            
            u_step_num = dbr_helper.getNextStepNumber();
            u_statement_num = dbr_helper.addSQLStatement(u_step_num);
            dbr_helper.addSQLFragment(u_step_num, u_statement_num, "DROP FUNCTION " + new_func_defn.getName());
        }
        else
        {
            getProject().log("UNINSTALL: function "+new_func_defn.getName()+" already has active revisions. Not doing uninstall steps.", 5);
        }
        
        // ** finally, add the database object, along with rollback/uninstall info ***
       
        String dbr_obj_desc = "CREATE: "+new_func_defn.getName();
        // r_step_num is always a real step here, while u_step_num may still be -1.
        dbr_helper.addObject("FUNCTION", dbr_obj_desc, r_step_num, u_step_num);
    }
    
    private void dropFunction(String fname) throws SQLException
    {
        // The name passes through sanitizeIdentifier before it is appended to the DROP statement.
        fname = metadata_helper.sanitizeIdentifier(fname);
        dbr_helper.executeSQLLines(new String[] {"DROP FUNCTION " + fname});
    }
}

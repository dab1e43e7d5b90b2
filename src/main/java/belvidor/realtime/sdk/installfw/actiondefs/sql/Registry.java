/*
 * Collects database registry actions in the order they are added and runs them in that order
 * against one datasource. init forwards to every collected action's init, so missing attributes
 * surface before anything runs. execute then splits the progress monitor into one unit per action.
 * When an action throws an InstallException, the project's exception report returns an answer that
 * decides whether the same action is retried or the run moves on to the next one. An optional
 * condition string, evaluated by shouldExecute, lets a caller skip the whole group; execute itself
 * does not consult it.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Executes the database registry actions passed into this object using 
 * {@link #add(IRegistryAction)} and the other add methods.
 * 
 */
public class Registry extends AComponent implements ISqlAction
{
    //--------------------------------------------------------------------------
    //
    // DATA
    //
    //--------------------------------------------------------------------------
    private List actions = new ArrayList();
    /**
     * Raw text of the if attribute; null means there is no condition, so shouldExecute returns
     * true.
     */
    private String condition = null;

    //--------------------------------------------------------------------------
    //
    // SETTERS & GETTERS
    //
    //--------------------------------------------------------------------------
    /**
     * Initializes action.
     */
    public void init ()
    {
        // Each action's init runs in insertion order; the first one that throws stops
        // initialization of the rest.
        Iterator action_iter = this.actions.iterator();

        // ------------------------------------
        //
        // Initialize each action
        //
        // ------------------------------------
        while (action_iter.hasNext())
        {
            // The list is untyped, so every element is cast to IRegistryAction here and again in
            // execute.
            IRegistryAction action = (IRegistryAction) action_iter.next();

            action.init();
        }
    }

    /**
     * Sets the condition which if false, will cause this action
     * to be skipped.
     */
    public void setIf (String condition)
    {
        this.condition = condition;
    }

    public boolean shouldExecute ()
    {
        // Starts true so that an unset condition means run; the &= can only lower it.
        boolean should_execute = true;
        if (this.condition != null)
        {
            // new Boolean(String) is true only for "true" in any case, applied after property
            // substitution: a condition resolving to "TRUE" runs the group, while "yes" or "1"
            // skips it.
            should_execute &= new Boolean (replaceProperties (this.condition))
                    .booleanValue();
        }
        return should_execute;
    }

    /**
     * Generic entry point; each typed add method below does the same append, and the order of
     * calls fixes the order of execution.
     */
    public void add (IRegistryAction registry_action)
    {
        this.actions.add (registry_action);
    }

    public void addBeginInstall (BeginInstall begin_install)
    {
        this.actions.add (begin_install);
    }

    public void addEndInstall (EndInstall end_install)
    {
        this.actions.add (end_install);
    }

    public void addBeginRollback (BeginRollback begin_rollback)
    {
        this.actions.add (begin_rollback);
    }

    public void addEndRollback (EndRollback end_rollback)
    {
        this.actions.add (end_rollback);
    }

    public void addRollback (Rollback rollback)
    {
        this.actions.add (rollback);
    }

    public void addRollbackDependantObjects (
            RollbackDependantObjects rollback_dependant_objects)
    {
        this.actions.add (rollback_dependant_objects);
    }

    public void addUninstall (Uninstall uninstall)
    {
        this.actions.add (uninstall);
    }

    public void addScript (Script script)
    {
        this.actions.add (script);
    }

    public void addRenameTable (RenameTable rename_table)
    {
        this.actions.add (rename_table);
    }

    public void addRenameColumn (RenameColumn rename_column)
    {
        this.actions.add (rename_column);
    }

    public void addChangeColumnNulls (ChangeColumnNulls change_column_nulls)
    {
        this.actions.add (change_column_nulls);
    }

    public void addChangeColumnType (ChangeColumnType change_column_type)
    {
        this.actions.add (change_column_type);
    }

    public void addChangeColumnDefault (
            ChangeDefaultValue change_column_default)
    {
        this.actions.add (change_column_default);
    }

    public void addDropColumn (DropColumn drop_column)
    {
        this.actions.add (drop_column);
    }

    public void addDropProcedure (DropProcedure drop_procedure)
    {
        this.actions.add (drop_procedure);
    }

    public void addRenameProcedure (RenameProcedure rename_procedure)
    {
        this.actions.add (rename_procedure);
    }

    public void addDropFunction (DropFunction drop_function)
    {
        this.actions.add (drop_function);
    }

    public void addDropView (DropView drop_view)
    {
        this.actions.add (drop_view);
    }

    public void addRevokePrivilege (RevokePrivilege revoke_privilege)
    {
        this.actions.add (revoke_privilege);
    }

    public void addRenamePrimaryKey (RenamePrimaryKey rename_primary_key)
    {
        this.actions.add (rename_primary_key);
    }

    public void addDropPrimaryKey (DropPrimaryKey drop_primary_key)
    {
        this.actions.add (drop_primary_key);
    }
    
    public void addRenameForeignKey (RenameForeignKey rename_foreign_key)
    {
        this.actions.add (rename_foreign_key);
    }

    public void addDropForeignKey (DropForeignKey drop_foreign_key)
    {
        this.actions.add (drop_foreign_key);
    }

    public void addRenameCheckConstraint (RenameCheckConstraint rename_check_constraint)
    {
        this.actions.add (rename_check_constraint);
    }

    public void addDropCheckConstraint (DropCheckConstraint drop_check_constraint)
    {
        this.actions.add (drop_check_constraint);
    }
    
    public void addRenameUniqueConstraint (RenameUniqueConstraint rename_unique_constraint)
    {
        this.actions.add (rename_unique_constraint);
    }

    public void addDropUniqueConstraint (DropUniqueConstraint drop_unique_constraint)
    {
        this.actions.add (drop_unique_constraint);
    }

    public void addRenameIndex (RenameIndex rename_index)
    {
        this.actions.add (rename_index);
    }

    public void addDropIndex (DropIndex drop_index)
    {
        this.actions.add (drop_index);
    }

    public void addDropTrigger (DropTrigger drop_trigger)
    {
        this.actions.add (drop_trigger);
    }

    public void addDropRollbackTable (DropRollbackTable drop_rollback_table)
    {
        this.actions.add (drop_rollback_table);
    }

    public void addDropRollbackProcedure (
            DropRollbackProcedure drop_rollback_proc)
    {
        this.actions.add (drop_rollback_proc);
    }

    public void addDropRollbackFunction (DropRollbackFunction drop_rollback_func)
    {
        this.actions.add (drop_rollback_func);
    }

    /**
     * Like the other typed adders, this only appends; nothing here orders begin, body and end
     * actions, so they run exactly in the sequence they were added.
     */
    public void addUpgradePTHT (UpgradePersistentTimedHashtable upgrade_ptht)
    {
        this.actions.add (upgrade_ptht);
    }
    
    //--------------------------------------------------------------------------
    //
    // ISqlAction METHODS
    //
    //--------------------------------------------------------------------------
    public void execute (IProgressMonitor monitor, String datasource)
    {
        // Total work equals the number of actions, and each action gets a one-unit
        // SubProgressMonitor; with three actions, each finished action advances the parent by one
        // of three units.
        Iterator action_iter = this.actions.iterator();
        
        //------------------------------
        //
        // Run each action
        //
        //------------------------------
        monitor.startTask ("Performing database registry actions", this.actions.size());

        while (action_iter.hasNext())
        {
            IRegistryAction action = (IRegistryAction) action_iter.next();

            // if a retry is returned, try executing again
            int user_response = -1;

            do
            {
                // Reset on every attempt, so a retry that succeeds leaves no response and ends the
                // loop instead of repeating on the earlier RETRY_ID.
                user_response = -1;
                // Only InstallException is caught; any other exception thrown by an action leaves
                // this method and ends the run without monitor.done.
                try
                {
                    // A new sub-monitor is created on every attempt, each covering the same single
                    // unit of the parent.
                    action.execute (new SubProgressMonitor (monitor, 1), datasource);
                }
                catch (InstallException e)
                {
                    // Only a RETRY_ID response retries the same action; any other response moves on to
                    // the next action, so a failure does not stop the run.
                    user_response = getProject().reportException (e);
                }

            } while (user_response == IDialogConstants.RETRY_ID);
        }

        // Reached once every action has either succeeded or had its failure reported with a
        // response other than retry.
        monitor.done();
    }
}

package belvidor.realtime.sdk.installfw.actiondefs.sql;

import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The interface of an SQL action.
 */
public interface ISqlAction
{
    /**
     * Initializes this action.
     */
    public void init();
    
    /**
     * Executes this action.
     */
    public void execute (IProgressMonitor monitor, String datasource);
    
    /**
     * Returns true if this action should be executed; false otherwise.
     */
    public boolean shouldExecute();
}

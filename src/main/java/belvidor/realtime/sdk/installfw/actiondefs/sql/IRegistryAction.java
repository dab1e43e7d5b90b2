package belvidor.realtime.sdk.installfw.actiondefs.sql;

import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * An action performed against the database registry.
 */
public interface IRegistryAction
{
    /**
     * Initializes this action.
     */
    void init ();

    /**
     * Executes this action.
     */
    public void execute (IProgressMonitor monitor, String datasource);
}

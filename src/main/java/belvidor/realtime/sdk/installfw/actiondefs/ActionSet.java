/*
 * Groups actions into one composite action that configures, initialises and runs its children in
 * the order they were added. Its progress size is the sum of its children's sizes, 0 when empty.
 * On execution, each child runs through the project's executeAction with a sub-monitor sized to
 * that child's own share.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;

public class ActionSet extends AAction implements IActionContainer {

    private List actions = new ArrayList();

    public void addAction( AAction action ) {
        actions.add( action );
    }

    /**
     * The set's own wrapper is configured before any child, then the children follow in insertion
     * order.
     */
    public void configure() throws InstallException {
        super.configure();
        Iterator action_iter = actions.iterator();
        while ( action_iter.hasNext() ) ( ( AAction ) action_iter.next() ).configure();
    }

    public void init() throws InstallException {
        Iterator action_iter = actions.iterator();
        while ( action_iter.hasNext() ) ( ( AAction ) action_iter.next() ).init();
    }

    public void execute( IProgressMonitor monitor ) {
        monitor.startTask("", this.getProgressSize());
        Iterator action_iter = actions.iterator();
        while ( action_iter.hasNext() ) {
            AAction action = ( AAction ) action_iter.next();
            getProject().log( this,
                "Executing component \"" + action.getElementName() + "\" at line " + action.getLocation().getLineNumber() + ".",
                3 );

            // E.g. children sized 1, 3 and 2 start a task of 6, and the second child's sub-monitor
            // covers 3 of those units.
            SubProgressMonitor sub_monitor = new SubProgressMonitor( monitor, action.getProgressSize() );
            getProject().executeAction( action, sub_monitor );
            sub_monitor.done();
        }
    }

    public int getProgressSize() {
        int total_size = 0;
        Iterator action_iter = actions.iterator();
        while ( action_iter.hasNext() ) total_size += ( ( AAction ) action_iter.next() ).getProgressSize();
        return ( total_size );
    }

    protected List getActions() {
        return ( actions );
    }
}

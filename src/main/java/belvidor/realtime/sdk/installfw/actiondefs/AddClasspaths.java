package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * Adds extra items to the list of classes that the project class loader looks for to find
 * classes. This action will use the Project's class loader and modify it for subsequent
 * components in the current installation.
 *
 * @see belvidor.realtime.sdk.installfw.core.Project.ProjectClassLoader
 */
public class AddClasspaths extends AAction {
    /**
     * Entries accumulate in the project class loader, so they affect every later action in this
     * install.
     */
    private ListType classes = null;

    /**
     * A second list replaces the first rather than adding to it.
     */
    public void addList( ListType classes ) {
        this.classes = classes;
    }

    public void execute( IProgressMonitor progress ) {
        Project.ProjectClassLoader class_loader = getProject().getProjectClassLoader();
        Iterator classes_iter = classes.getIterator();
        while ( classes_iter.hasNext() )
            class_loader.addFile( ( String ) classes_iter.next() );
    }

    /**
     * Checked here so execute never iterates a missing list.
     */
    public void init() {
        if ( classes == null ) throw new ElementNotSetException( this, "list" );
    }
}

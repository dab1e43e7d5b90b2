package belvidor.realtime.sdk.installfw.ui.viewers.dependency;

import org.eclipse.jface.viewers.ViewerSorter;

import belvidor.realtime.sdk.installfw.actiondefs.dependencies.IDependencyStatus;

/**
 * Extends <code>ViewerSorter</code> and provides functionality to sort the set of dependency states within a
 * <code>DependencyViewer</code>.
 */
public class DependencyViewerSorter extends ViewerSorter
{
	
	public DependencyViewerSorter()
	{ }
	
	/**
	 * Returns a number reflecting the specified <code>Object</code>'s sort order. Objects with smaller category
	 * values are ranked less than objects with higher category values. Errors take the highest precedence, followed
	 * by warnings.
	 * 
	 * @param	element	<code>IDependencyStatus</code> whose category is being determined.
	 */
	public int category( Object element )
	{		
		IDependencyStatus status = (IDependencyStatus) element;
		
		// Critical statuses are not checked here, so they rank with errors only if isError() is
		// also true for them.
		if ( status.isError() ) 
		{ 
			return 0; 
		}
		else if ( status.isWarning() )
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}
}

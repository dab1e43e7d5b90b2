package belvidor.realtime.sdk.installfw.ui.viewers.dependency;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import belvidor.realtime.sdk.installfw.actiondefs.dependencies.IDependencyStatus;

/**
 * Provides a JFace viewer capable of displaying <code>IDependencyStatus</code> objects.
 */
public class DependencyViewer extends StructuredViewer
{
			
	// widgets	
	private ScrolledComposite scrolled = null;
	private Composite control = null;	

	/**
	 * Constructs a DependencyViewer within the context of the specified <code>Composite</code> conforming to the
	 * specified <code>style</code> information.
	 * 
	 * @param	parent	The parent <code>Composite</code> that contains this viewer. This value cannot be null.
	 * @param	style	The style information to be applied to this viewer.
	 */
	public DependencyViewer( Composite parent, int style ) 
	{
		super();
		// The first FontData entry's height is used as the base for the scroll step, giving two
		// lines of text per arrow click.
		int font_height = JFaceResources.getDefaultFont().getFontData()[0].getHeight();
		
		// the topmost structure within the viewer is a scrolled composite because the nature of the DependencyItems
		// can cause more entities to be displayed than is visible
		scrolled = new ScrolledComposite( parent, SWT.V_SCROLL | style );
		
		scrolled.getVerticalBar().setIncrement( font_height * 2 ); 		
		// With both expansions on, the content fills the viewport. The scroll bar appears only
		// once the content exceeds the minimum size set in refresh.
		scrolled.setExpandHorizontal( true );
		scrolled.setExpandVertical( true );		
		// the root layout does not use margins or spacing
		GridLayout grid_layout = new GridLayout();
		grid_layout.marginWidth = 0;
		grid_layout.marginHeight = 0;
		grid_layout.horizontalSpacing = 0;
		grid_layout.verticalSpacing = 0;		
		// the entire client area serves to contain the DependencyItems
		control = new Composite( scrolled, SWT.NULL );
		control.setLayout( grid_layout );
		control.setBackground( parent.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
		scrolled.setContent( control );
      
		// Hooking the inner composite rather than the ScrolledComposite ties the viewer's disposal
		// and listeners to the composite that holds the items.
		this.hookControl( control );    
		this.setSorter( new DependencyViewerSorter() );
	}
	
	/**
	 * Accepts the specified array of objects (elements) representing the set of dependency states that will be 
	 * appended to the set of known dependency problems.
	 * 	
	 * @param	elements	An array of <code>IDependencyStatus</code> objects that signify the set of problems 
	 *						to be appended to the current problem set. This value cannot be null.
	 */
	public void add( Object[] elements )
	{			
		ViewerSorter sorter = this.getSorter();
		
		// build a list large enough to house the current items and those we want to add
		List new_items = new ArrayList( control.getChildren().length + elements.length );
		// Existing items are recovered from widget data, so the merged list holds both old and new
		// statuses. These are then re-sorted together.
		Control[] existing_items = control.getChildren();
			
		for ( int i = 0; i < existing_items.length; i++ ) 
		{
			new_items.add( existing_items[i].getData() );                        
		}
			
		for ( int i = 0; i < elements.length; i++ ) 
		{
			new_items.add( elements[i] );
		}
		
		// Every element must be an IDependencyStatus, or toArray throws ArrayStoreException.
		IDependencyStatus[] status_array = new IDependencyStatus[new_items.size()];
		new_items.toArray( status_array );
		// sort the collection
		if ( sorter != null ) 
		{
			// Errors come first, then warnings, then the rest. This follows the category order in
			// DependencyViewerSorter.
			sorter.sort( this, status_array );
		}
		
		// dispose of the controls before we add them again
		for ( int i = 0; i < existing_items.length; i++ ) 
		{
			( ( DependencyItem ) existing_items[i] ).dispose();
		}
		
		// create the new items again
		for ( int i = 0; i < new_items.size(); i++ ) 
		{
			// The old items are already disposed, so child order now matches the sorted array.
			// That keeps the row index passed to setColor in step with the display position.
			DependencyItem item = this.createDependencyItem( status_array[i] );
			// colorize the item on the display based on its row position
			item.setColor( i );			
		}
	}
	
	/** 
	 * The refresh method shall update the state of the <code>DependencyViewer</code> by updating its actual content. 
	 */
	public void refresh()
	{
		// The content is sized to its preferred size and that size is handed to the
		// ScrolledComposite as its minimum. This keeps the scroll bar range in step with how many
		// items are shown.
		Point size = control.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		control.setSize( size );
		scrolled.setMinSize( size );        
		control.layout( true );
	}
	
	/**
	 * Removes all of the elements within the current viewer.
	 */
	public void clear()
	{
		Control[] children = control.getChildren();
		IDependencyStatus[] status_array = new IDependencyStatus[children.length];
		
		for ( int i = 0; i < children.length; i++ )
		{
			// The statuses are gathered first, because remove disposes children and that would
			// change getChildren() during the loop.
			status_array[i] = (IDependencyStatus) children[i].getData();
		}		
		// now just remove them all from the collection
		this.remove( status_array );
	}
	
	/**
	 * Returns the currently managed <code>Control</code> for this object.
	 * 
	 * @return	The <code>Control</code> currently used by this viewer for display purposes.
	 */
	public Control getControl()
	{
		return this.scrolled;
	}
	
	/**
	 * Indicates whether any of the current dependency states are flagged as critical.
	 * 
	 * @return	True if any of the current dependency errors are critical, otherwise false if all of the are not 
	 *			critical.
	 */
	public boolean hasCriticalErrors()
	{
		Control[] children_array = this.control.getChildren();
		
		for ( int i = 0; i < children_array.length; i++ )
		{
			IDependencyStatus status = (IDependencyStatus) children_array[i].getData();
			
			// A child without data would throw a NullPointerException here. Items made by
			// createDependencyItem always carry their status.
			if ( status.isCritical() ) 
			{ 
				return true; 
			}
		}	
		// no criticals were found
		return false;
	}
	
	/**
	 * Indicates whether any of the current dependency states are flagged as errors.
	 * 
	 * @return	True if any of the current dependency errors are flagged as errors, otherwise false if all are not 
	 *			errors.
	 */
	public boolean hasErrors()
	{
		Control[] children_array = this.control.getChildren();
		
		for ( int i = 0; i < children_array.length; i++ )
		{
			IDependencyStatus status = (IDependencyStatus) children_array[i].getData();
			
			if ( status.isError() ) 
			{ 
				return true; 
			}
		}	
		// no errors were found
		return false;
	}
	
	/**
	 * Indicates whether any of the current dependency states are flagged as warnings.
	 * 
	 * @return	True if any of the current dependency problems are flagged as warnings, otherwise false if all are 
	 *			not warnings.
	 */
	public boolean hasWarnings()
	{
		Control[] children_array = this.control.getChildren();
		
		for ( int i = 0; i < children_array.length; i++ )
		{
			IDependencyStatus status = (IDependencyStatus) children_array[i].getData();
			
			if ( status.isWarning() ) 
			{ 
				return true; 
			}
		}	
		// no warnings were found
		return false;
	}
	
	/**
	 * Removes the specified array of objects (elements) from the current set of dependency problems.
	 * 	
	 * @param	elements	Array of <code>IDependencyStatus</code> objects that signify the set of problems that 
	 *						will be deleted from the current list of problems. This value cannot be null.
	 */
	public void remove( Object[] elements )
	{
		// remove the items from the collection
		for ( int i = 0; i < elements.length; i++ )
		{
			Widget item = this.doFindItem( elements[i] );
			
			if ( item != null )
			{
				// The element is unmapped before its widget is disposed, so the element map never
				// points to a disposed item.
				this.unmapElement( elements[i] );
				item.dispose();
			}
		}
		// colorize the entire collection of DependencyItems based on its newly arranged positions
		Control[] existing_children = control.getChildren();
		
		// The rows are recolored after removals so the stripes still alternate by their new
		// positions.
		for ( int i = 0; i < existing_children.length; i++ ) 
		{
			DependencyItem item = ( DependencyItem ) existing_children[i];
			item.setColor( i );
		}
		
		scrolled.setContent( control );
	}

	/**
	 * @see StructuredViewer#reveal(Object)
	 */
	public void reveal( Object element ) 
	{
		// not supported by this viewer
	}  
	
	/**
	 * Gets the current number of items in the viewer.
	 * 
	 * @return	The <code>int</code> value specifying the number of elements in the viewer.
	 */
	public int size()
	{
		return this.control.getChildren().length;
	}
	
	/**
	 * Creates a new instance of DependencyItem that names the current element for display to the user through the 
	 * content area of this viewer.
	 * 
	 * @param	status	The <code>IDependencyStatus</code> that the new DependencyItem object will encapsulate. This 
	 *					value cannot be null.
	 * @return	<code>DependencyItem</code> representing the newly created UI construct.
	 */
	protected DependencyItem createDependencyItem( IDependencyStatus status )
	{
		// Creating the item adds it as the last child of control, so children follow creation
		// order.
		DependencyItem item = new DependencyItem( control, SWT.NULL, status );
		// add an index listener to handle selection changes between items
		item.setIndexListener( new DependencyItem.IndexListener()
		{
			public void select()
			{
				Control[] children_array = control.getChildren();
				
				for ( int i = 0; i < children_array.length; i++ )
				{
					DependencyItem child = (DependencyItem) children_array[i];
					
					// Every other item is deselected, so at most one item is selected at a time.
					if ( item.equals( child ) )
					{						
						continue;
					}					
					child.select( false );
				}
				
				item.select( true );
			}
			
			public void selectNext()
			{
				DependencyViewer.this.selectNext( item );
			}
					
			public void selectPrevious()
			{
				DependencyViewer.this.selectPrevious( item );
			}
		});		 
		// The refresh fills in the title and message and applies the initial color. Callers then
		// recolor by row index.
		item.refresh();		
		return item;
	}

	/**
	 * @see StructuredViewer#doFindInputItem(Object)
	 */
	protected Widget doFindInputItem( Object input )
	{
		// not supported by this viewer
		return null;
	}
	
	/**
	 * @see StructuredViewer#doFindItem(Object)
	 */
	protected Widget doFindItem( Object element ) 
	{
		Control[] existing_children = control.getChildren();
		
		for ( int i = 0; i < existing_children.length; i++ ) 
		{
			if ( existing_children[i].isDisposed() ) 
			{ 
				continue; 
			}
			// this items data object corresponds to the object given to find
			if ( existing_children[i].getData() != null && existing_children[i].getData().equals( element ) ) 
			{
				return existing_children[i];
			}
		}
		return null;
	}

	/**
	 * @see StructuredViewer#doUpdateItem(Widget, Object, boolean)
	 */
	protected void doUpdateItem( Widget item, Object element, boolean fullMap ) 
	{		
		if ( this.usingElementMap() ) 
		{ 
			// The old widget is unmapped and disposed before re-adding, so add() does not pick up
			// the stale item while merging existing children.
			this.unmapElement( item ); 
		}
		item.dispose();
		// add the element again as a new item
		this.add( new Object[] { element } );
	}
	
	/* 
	 * @see StructuredViewer#getSelectionFromWidget()
	 */
	protected List getSelectionFromWidget()
	{
		// a DependencyViewer can't have a selectable state
		return new ArrayList( 0 );
	}
	
	/**
	 * @see org.eclipse.jface.viewers.Viewer#inputChanged(Object, Object)
	 */
	protected void inputChanged( Object input, Object old_input) 
	{
		super.inputChanged( input, old_input );
		// refresh the content area   
		this.refreshAll();        
		scrolled.setContent( control );
	}    
	
	/**
	 * @see StructuredViewer#internalRefresh(Object)
	 */
	protected void internalRefresh( Object element )
	{
		if ( element == null )
		{ 
			return; 
		}
		
		// For the root, the whole viewer is rebuilt and nothing further is done. Any other
		// element that is not found as an item is passed to add.
		if ( element.equals( this.getRoot() ) ) 
		{
			this.refreshAll();
			return;
		}
		
		Widget widget = this.findItem( element );		
		
		if ( widget == null )
		{
			this.add( new Object[] { element } );
			return;
		}			
		// update the item 
		( (DependencyItem) widget ).refresh();
		// After an item is refreshed its text may wrap differently, so the content and scroll
		// sizes are recomputed.
		Point size = control.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		control.setSize( size );
		scrolled.setMinSize( size );
	}
	
	/**
	 * Clears the viewer and rebuilds it from scratch.
	 */
	protected void refreshAll()
	{ 
		// The sorted children come from the content provider and sorter, which replace whatever
		// items were shown.
		Object[] status_array = this.getSortedChildren( this.getRoot() );
		
		// clear out what is on the display at the moment
		Control[] existing_children = control.getChildren();
			
		for ( int i = 0; i < existing_children.length; i++ )
		{
			existing_children[i].dispose();
		}
		
		// now create them again
		for ( int i = 0; i < status_array.length; i++ )
		{
			DependencyItem item = this.createDependencyItem( (IDependencyStatus) status_array[i] );
			item.setColor( i );
		}
	} 
	
	/**
	 * Moves the selection to the next sequential DependencyItem if one exists.
	 * 
	 * @param	item	The DependencyItem representing whose downward sequential sibling will become the next 
	 *					selection. This value cannot be null.
	 */
	protected void selectNext( DependencyItem item )
	{
		Control[] children_array = control.getChildren();
		
		// iterate through the array of items until you get to the item - if we're at the end of the list, wrap
		// around to the first element
		for ( int i = 0; i < children_array.length; i++ )
		{
			DependencyItem child = (DependencyItem) children_array[i];
			
			if ( item.equals( child ) )
			{
				DependencyItem next = null;
				
				// Moving past the last item wraps to the first. With a single item, next is the
				// item itself, so it ends up selected again.
				if ( i == children_array.length - 1 )
				{
					next = (DependencyItem) children_array[0];
				}
				else
				{
					next = (DependencyItem) children_array[i + 1];
				}
				// adjust the selection states of the children
				item.select( false );
				next.select( true );
				
				return;
			}				
		}
	}
		
	/**
	 * Moves the selection to the previous sequential DependencyItem if one exists.
	 * 
	 * @param	item	The DependencyItem representing whose upward sequential sibling will become the next selection. 
	 *					This value cannot be null.
	 */
	protected void selectPrevious( DependencyItem item )
	{
		Control[] children_array = control.getChildren();
		
		for ( int i = 0; i < children_array.length; i++ )
		{
			DependencyItem child = (DependencyItem) children_array[i];
			
			if ( item.equals( child ) )
			{
				DependencyItem previous = null;
				
				// Moving before the first item wraps to the last.
				if ( i == 0 )
				{
					previous = (DependencyItem) children_array[children_array.length - 1];
				}
				else
				{
					previous = (DependencyItem) children_array[i - 1];
				}
				// adjust the selection states of the children				
				item.select( false );
				previous.select( true );
				
				return;
			}				
		}		
	}
		
	/* 
	 * @see StructuredViewer#setSelectionToWidget(List, boolean)
	 */
	protected void setSelectionToWidget( List selection, boolean reveal ) 
	{		
		// a DependencyViewer can't have a selectable state
	}
}

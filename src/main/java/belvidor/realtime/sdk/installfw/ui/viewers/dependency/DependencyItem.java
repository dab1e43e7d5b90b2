package belvidor.realtime.sdk.installfw.ui.viewers.dependency;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.actiondefs.dependencies.IDependencyStatus;
import belvidor.realtime.sdk.installfw.helpers.ImageHelper;

/**
 * Extends <code>Composite</code> specialised for displaying dependency status information within the
 * DependencyViewer.
 */
public class DependencyItem extends Composite
{
		
	// constants		
	private static String DARK_COLOR = "belvidor.realtime.installframework.ui.viewers.dependency.DARK_COLOR"; //$NON-NLS-1$
	
	// attributes
	private IDependencyStatus status = null;
	// widgets
	private Label image_label = null;
	private Label title_label = null;
	private Label message_label = null;
	// indexes
	private IndexListener index_listener = null;		
	private int index = -1;
	// state
	private boolean selected = false; 	 
	
	/**
	 * Runs once, when the class is first loaded, so Display.getCurrent() must already return a
	 * display on that thread or the color lookups fail. The derived color is registered under
	 * DARK_COLOR so every item shares one registry entry.
	 */
	static
	{
		// determine how much darker the alternate row color is, depending on the current platform
		int shift = SWT.getPlatform().equals( "carbon" ) ? -25 : -10; //$NON-NLS-1$
		
		// Each channel is darkened by the shift and clamped at 0. For example, a white list
		// background of 255,255,255 becomes 230,230,230 on carbon and 245,245,245 elsewhere.
		Color light_color = Display.getCurrent().getSystemColor( SWT.COLOR_LIST_BACKGROUND );		
		Color dark_color = new Color( Display.getCurrent(), 
			Math.max( 0, light_color.getRed() + shift ), 
			Math.max( 0, light_color.getGreen() + shift ), 
			Math.max( 0, light_color.getBlue() + shift ) );
		 
		// Only the RGB value is stored in the registry, and the registry hands out its own Color
		// for that value.
		JFaceResources.getColorRegistry().put( DARK_COLOR, dark_color.getRGB() );
	}

	/**
	 * Constructor.
	 * 
	 * @param	parent	A <code>Composite</code> that will be the parent of a new instance of this class.
	 * @param	style	The style of widget to construct.
	 * @param	status	The <code>IDependencyStatus</code> that this viewer item will represent. This value 
	 *					cannot be null.
	 */
	public DependencyItem( Composite parent, int style, IDependencyStatus status )
	{
		// The status is stored before createContents runs, because getDependencyImage reads it
		// while the icon label is being built.
		super( parent, style );
		this.status = status;		
		this.createContents();
		// The status is kept as widget data, and the viewer reads it back through getData() to
		// rebuild, find and query items.
		this.setData( status );
		// set the layout data for this item so it only uses the horizontal space available
		this.setLayoutData( new GridData( SWT.FILL, SWT.NULL, true, false ) );
	}
	
	/**
	 * Adds a <code>MouseListener</code> to one of the items.
	 * 
	 * @param	ml	The <code>MouseListener</code> that receives the specified mouse events for this item. This 
	 *				value cannot be null.
	 */
	public void addMouseListener( MouseListener ml )
	{
		// The labels are created by createContents before this runs, so they are never null here.
		// Each label gets the listener as well, so a click on any part of the row reaches it, not
		// just the composite's bare margins.
		this.image_label.addMouseListener( ml );
		this.title_label.addMouseListener( ml );
		this.message_label.addMouseListener( ml );
		super.addMouseListener( ml );
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize( int widthHint, int heightHint, boolean changed ) 
	{		
		// use a hardcoded min-width of 200
		return super.computeSize( 200, heightHint, changed );	
	}
	
	/** 
	 * This method is used to update the state of this item by referring to its dependency status. 
	 */
	public void refresh()
	{
		if ( this.isDisposed() ) 
		{ 
			return; 
		}
		// set the area of text information that represents this item with the actual data
		title_label.setText( this.status.getTitle() );
		// A null title or message from the status would be passed straight to setText.
		message_label.setText( this.status.getMessage() );
		// refresh this item's color
		this.setColor( this.index );
	}
	
	/**
	 * Sets the selection state of this item.
	 * 
	 * @param	select	Set to true to indicate this item is selected, otherwise set to false to indicate it is 
	 *					not selected.
	 */
	public void select( boolean select )
	{
		this.selected = select;
		this.setColor( this.index );
	}
	
	/**
	 * Sets the DependencyItem's background and foreground colors based on its index and selection states.
	 * 
	 * @param	index	Indicates how this item's colour should appear.
	 */
	public void setColor( int index )
	{
		this.index = index;
		
		// Selection overrides the alternating row color. The index is still recorded first, so
		// deselecting later restores the right stripe.
		if ( this.isSelected() )
		{
			// use the system color provided to indicate a selected state
			this.setWidgetBackgrounds( this.getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
			this.setWidgetForeground( this.getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION_TEXT ) );
			return; 
		}
		// assign this item with an alternating background color
		if ( index % 2 == 0 )
		{				
			// Even indexes, starting with row 0, use the darker shade; odd rows use the plain list
			// background.
			this.setWidgetBackgrounds( JFaceResources.getColorRegistry().get( DARK_COLOR ) );
		}
		else
		{						
			this.setWidgetBackgrounds( this.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
		}
		// use the list foreground color for the text
		this.setWidgetForeground( this.getDisplay().getSystemColor( SWT.COLOR_LIST_FOREGROUND ) );
	}
	
	/**
	 * Creates the common UI contents of this item.
	 */
	protected void createContents()
	{		
		// The layout has two columns: the icon spans both rows on the left, and the title sits
		// above the message on the right.
		GridLayout contents_layout = new GridLayout( 2, false );		
		contents_layout.marginHeight = 4;
		contents_layout.marginWidth = 4;
		contents_layout.horizontalSpacing = 0;
		contents_layout.verticalSpacing = 0;		
		this.setLayout( contents_layout );   
		// the icon for this item will be one of the dependency icons
		image_label = new Label( this, SWT.NULL );
		image_label.setImage( this.getDependencyImage() );
		GridData image_data = new GridData( 20, SWT.DEFAULT );
		image_data.verticalAlignment = SWT.TOP;
		// Spanning two rows lets the icon sit beside both the title and the message.
		image_data.verticalSpan = 2;
		image_label.setLayoutData( image_data );
		// the label used to display this item's title
		title_label = new Label( this, SWT.NULL );
		title_label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );        
		title_label.setLayoutData( new GridData( SWT.TOP, SWT.LEFT, true, false ) );
		// the label used to display this item's message text
		message_label = new Label( this, SWT.WRAP );
		message_label.setFont( this.getFont() ); 
		// Two blank lines are set only to measure their height, which then becomes the message's
		// fixed heightHint. Messages longer than two lines are cut off.
		message_label.setText( " \n " ); //$NON-NLS-1$
		GridData message_data = new GridData( SWT.TOP, SWT.LEFT, true, false );
		message_data.heightHint = message_label.computeSize( SWT.DEFAULT, SWT.DEFAULT ).y;
		message_label.setLayoutData( message_data );
		// This item is selectable, so it responds to mouse clicks.		
		this.addMouseListener( new MouseAdapter() 
		{ 
			// Without an index listener, clicks do nothing; the viewer always sets one in
			// createDependencyItem.
			public void mouseDown( MouseEvent event )
			{
				if ( index_listener == null ) { return; }
				index_listener.select();
			}		
		});
		// set the size
		this.setSize( 100, -1 ); 
	}
	
	/**
	 * Returns an icon that signifies the type of problem to the user.
	 * 
	 * @return	An DependencyIcon image that represents the type of dependency problem this item represents.
	 */
	protected Image getDependencyImage()
	{		
		// Critical and error statuses share the same icon. Anything that is not critical, error or
		// warning falls through to the info icon.
		if ( this.status.isCritical() )
		{
			return ImageHelper.getInstance().getImage( "IMG_VIEW_ERROR" ); //$NON-NLS-1$
		}
		else if ( this.status.isError() )
		{
			return ImageHelper.getInstance().getImage( "IMG_VIEW_ERROR" ); //$NON-NLS-1$
		}
		else if ( this.status.isWarning() )
		{
			return ImageHelper.getInstance().getImage( "IMG_VIEW_WARNING" ); //$NON-NLS-1$
		}
		// status is most likely an info severity	
		return ImageHelper.getInstance().getImage( "IMG_VIEW_INFO" ); //$NON-NLS-1$
	}
	
	/**
	 * Indicates whether this item is selected or not.
	 * 
	 * @return	True if this item is currently selected or false if it is not selected.
	 */
	protected boolean isSelected()
	{
		return this.selected;
	}
	
	/**
	 * Sets the IndexListener that manages inter DependencyItem index and selection state. 
	 * 
	 * @param	index_listener	The IndexListener whose methods are called when the current focused DependencyItem 
	 *							needs to change. This value cannot be null.
	 */
	protected void setIndexListener( IndexListener index_listener )
	{
		this.index_listener = index_listener;
	}
	
	/**
	 * Sets the widget background of all of this items children.
	 * 
	 * @param	color	<code>Color</code> representing the new background color.
	 */
	protected void setWidgetBackgrounds( Color color )
	{
		this.setBackground( color );
		this.image_label.setBackground( color );
		this.title_label.setBackground( color );
		this.message_label.setBackground( color );
	}
	
	/**
	 * Sets the widget foreground of all of this items children that have a primary textual attribute; images are 
	 * skipped.
	 * 
	 * @param	color	<code>Color</code> representing the new foreground color.
	 */
	protected void setWidgetForeground( Color color )
	{
		this.setForeground( color );
		this.title_label.setForeground( color );
		this.message_label.setForeground( color );		
	}
	
	/**
	 * Collection of methods defining the interface of objects that handle index events.
	 */
	public interface IndexListener
	{
		public void select();
		public void selectNext();
		public void selectPrevious();
	}
}

package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.ApplicationType;
import belvidor.realtime.sdk.installfw.typedefs.Property;
import belvidor.realtime.sdk.installfw.ui.viewers.installtype.ApplicationTypeViewer;

/**
 * This screen lets the user select the application type to install,
 * based on the applications in the application registry.
 */
public class ApplicationTypeScreen
	extends
		AScreen
{
	// ///////////////////////////////////////////////////////////////////////////
	// Member variables
	// ///////////////////////////////////////////////////////////////////////////

	private String property		= null;
	private String registry		= null;
	/**
	 * Holds Exclude objects whose names are matched against application names.
	 */
	private HashSet<Exclude> excludes	= new HashSet<Exclude>(); 
	/**
	 * This is the registry entry that must exist; readRegistry fails if it is not found under this
	 * name.
	 */
	private String primary_application			= "Realtime Framework";
	private List<ApplicationType> application_types		= new ArrayList<ApplicationType>();
	
	private ApplicationTypeViewer application_type_viewer	= null;
	private boolean shown			= false;

	// ///////////////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Adds an application name to be excluded from showing as a selectable 
	 * install type.
	 */
	public void addExclude( Exclude exclude ) 
	{
		excludes.add( exclude );
	}
	
	/**
	 * Completes the screen.
	 */
	public boolean complete() 
	{
		ApplicationType application_type = getApplicationType();
		
		// Each property of the chosen type is copied into the project. This includes the screen
		// property that addApplicationType attached, which carries the application name.
		Iterator<Property> iterator = application_type.getProperties().iterator();
		while ( iterator.hasNext() ) {
			Property property = iterator.next();
			getProject().setProperty( property.getName(), property.getValue() );
		}
		
		return true;
	}
	
	/**
	 * Creates the controls for the page.
	 */
	public Control createContent( Composite parent )
	{
		Composite composite = new Composite( parent, 0 );
		composite.setFont( parent.getFont() );
		// The dialog units must be initialised before any of the DLU conversions below.
		initializeDialogUnits( parent );

		GridLayout grid_layout = new GridLayout();
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_SPACING );
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_SPACING );
		grid_layout.marginWidth = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_MARGIN );
		grid_layout.marginHeight = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_MARGIN );
		composite.setLayout( grid_layout );
		composite.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, true, true ) );

		Label description = new Label( composite, 0 );
		description.setText( Messages.getString( "ApplicationTypeScreen.Description" ) );
		// The description label spans 2 columns, but the default GridLayout has only one.
		description.setLayoutData( new GridData( SWT.LEFT, SWT.TOP, true, false, 2, 1 ) );
		
		application_type_viewer	= new ApplicationTypeViewer( composite, 0 );
		application_type_viewer.getControl().setLayoutData( 
				new GridData( SWT.LEFT, SWT.TOP, true, false ) );
		
		// The registry is read while the controls are built, so every reload of the page's content
		// adds the types to application_types again.
		if ( getRegistry() != null ) {
			readRegistry(); 
		}

		Iterator<ApplicationType> application_type_iter = application_types.iterator();
		while ( application_type_iter.hasNext() ) {
			ApplicationType application = application_type_iter.next();
			// The set holds Exclude objects, so the check is made on their names.
			if ( isExcluded( application.getName() ) ) {
				continue;
			}

			application_type_viewer.add( application );
		}

		application_type_viewer.refresh();
		return composite;
	}
	
	/**
	 * Gets the property that the results of this screen are stored.
	 * @return the install screen property.
	 */
	public String getProperty()
	{
		return property;
	}
	
	/**
	 * Gets the application type selected for installation.
	 * @return the selected application type.
	 */
	public ApplicationType getApplicationType()
	{
		// This returns the viewer's current selection. The viewer exists only after createContent,
		// so calling this earlier fails.
		return application_type_viewer.getApplicationType();
	}
	
	/**
	 * Gets the name of the primary application.
	 * @return the name of the primary application. 
	 */
	public String getPrimary()
	{
		return replaceProperties( primary_application );
	}
	
	/**
	 * Gets the application registry containing the applicable applications.
	 * @return the application registry filename.
	 */
	public String getRegistry()
	{
		return replaceProperties( registry );
	}
	
	/**
	 * Initializes the action.<p>
	 * 
	 *  This method checks to see that both the property and application
	 *  registry have been set.
	 */
	public void init() throws InstallException
	{
		if ( property == null ) {
			throw new AttributeNotSetException( this, "property" );
		}
		if ( registry == null ) {
			throw new AttributeNotSetException( this, "registry" );
		}
		
		setTitle( Messages.getString( "ApplicationTypeScreen.Title" ) );
		setMessage( Messages.getString( "ApplicationTypeScreen.Message" ) );
	}

	/**
	 * Sets the name of the primary application.
	 */
	public void setPrimary( String primary_app )
	{
		this.primary_application = primary_app;
	}
	
	/**
	 * Sets the property that the application type selected on this 
	 * screen is copied to.
	 */
	public void setProperty( String property )
	{
		this.property = property;
	}
	
	/**
	 * Sets the application registry.
	 */
	public void setRegistry( String app_registry )
	{
		this.registry = app_registry;
	}
	
	/**
	 * Initializes the page prior to being shown.
	 */
	public void show() throws InstallException 
	{
		// The saved property is applied only on the first showing, so a selection the user changes
		// later is not reset when they navigate back.
		if ( shown == true ) {
			return;
		}
		
		application_type_viewer.setApplicationType( getProject().getProperty( property ) );
		shown = true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Convenience methods
	// ///////////////////////////////////////////////////////////////////////////

	/*
	 * Adds an application type to the supported list of application types.
	 */
	protected void addApplicationType( String application_name, ApplicationType application_type )
	{
		///
		/// An application type is a name, description and a set of properties.  Here we
		/// only have an application name, so it is stored in the screen's property and
		/// the type is added to the list of supported install types.
		/// 
		Property property = new Property();
		property.setName( getProperty() );
		property.setValue( application_name );
		application_type.addProperty( property );
		
		application_types.add( application_type );
	}
	
	/*
	 * Reads the application registry and load the supported applications.
	 */
	protected void readRegistry()
	{
		ApplicationRegistry application_registry = new ApplicationRegistry();		
		try {
			application_registry.load( new FileInputStream( normalizeFile( getRegistry() ) ) );
		}
		catch( Exception e ) {
			// The cause and the file name are not kept in this message.
			throw new InstallException( "Unable to load the application registry.", 1 );
		}
		
		///
		/// Retrieve the primary application.
		///
		ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn( getPrimary() );
		if ( application_defn == null ) {
			throw new InstallException( "Unable to load the primary " +
					"application \"" + getPrimary() + "\" from the " + 
					"application registry.", 
					1 );
		}
		
		///
		/// Count the excluded applications that are installed.  The "Belvidor Application"
		/// type is only enabled if more than one other application is installed.
		///
		int excluded_apps = 0;
		Iterator<Exclude> iterator = excludes.iterator();
		while ( iterator.hasNext() ) {
			Exclude exclude = iterator.next();
			if ( application_registry.isInstalled( exclude.getName() ) ) {
				excluded_apps++;
			}
		}
		// Example: 5 registered applications with 2 of the excludes installed gives 5 - 2 = 3,
		// which is greater than 1, so the entry is enabled. With 2 registered and 1 excluded the
		// result is 1, so it is disabled.
		boolean post_apps_installed	= ( application_registry.getCount() - excluded_apps ) > 1;
		
		///
		/// Build out the names of the application types.
		///     
		ApplicationType application_type = new ApplicationType();
		application_type.setName( "Belvidor Application" );
		application_type.setDescription(	Messages.getString( "ApplicationsScreen.App.Desc" ) );
		application_type.setEnabled( new Boolean( post_apps_installed ).toString() );
		addApplicationType( "Belvidor Application", application_type );
		
		///
		/// Add the primary application entry.
		///
		String name     	= application_defn.getName();
		String install_type	= application_defn.getInstallType();
		String edition  	= application_defn.getEdition();
		// Example: name "X", edition "Pro" and install type "Server" give "X Pro Edition
		// (Server)". A null edition or install type is omitted.
		String full_primary_name = name + 
											 ( ( edition != null ) 		? ( " " + edition + " Edition" ) : "" ) +
											 ( ( install_type != null ) ? ( " (" + install_type + ")" ) : "" );
		application_type = new ApplicationType();
		application_type.setName( full_primary_name );
		application_type.setDescription( Messages.getString( "ApplicationsScreen.Realtime.Desc" ) );
		// The property stores the bare registry name, while the list shows the full decorated
		// name.
		addApplicationType( name, application_type );
	}

	/*
	 * Returns whether an exclude with the given application name exists.
	 */
	private boolean isExcluded( String application_name )
	{
		for ( Exclude exclude : excludes ) {
			if ( application_name != null && application_name.equals( exclude.getName() ) ) {
				return true;
			}
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Support classes
	// ///////////////////////////////////////////////////////////////////////////

	public static class Exclude
		extends
			AComponent
	{
		private String name;
		
		/**
		 * Gets the name of the application to exclude.
		 * @return the name of the application to exclude.
		 */
		public String getName()
		{
			return name;
		}
		
		/**
		 * Sets the name of the application to exclude.
		 * @param name  the name of the application to exclude.
		 */
		public void setName( String name )
		{
			this.name = name;
		}
	}
}

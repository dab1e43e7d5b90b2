package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.env.customclasses.XNoAssociatedCustomClass;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class RouteManagerFactory 
{
	//-------------------------------------------------------------------------
	/* CONSTANTS */
	
	private static final String CUSTOM_CLASS_CATEGORY = "ROUTE MANAGER";
	/**
	 * A system property selects the RouteManager implementation by its associated custom class
	 * name.
	 */
	private static final String ROUTE_MANAGER_PROPERTY = "belvidor.tranmgr.routing.route_manager";
	private static final String DEFAULT_ROUTE_MANAGER = "DefaultRouteManager";

	//-------------------------------------------------------------------------
	/* ATTRIBUTES */
	
	// The custom class source drives creation of RouteManager instances
	private static ACustomClassSource class_source;
	
	// This is the singleton for the class
	private static RouteManagerFactory singleton;
	
	// String containing the name of the associated name used to create the RouteManager
	private static String route_manager_class_name;
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	/* METHODS */

	//.........................................................................
	/**
	 * The constructor for the factory is private in order to implement the
	 * singleton pattern for the class.
	 */
	private RouteManagerFactory()
	{
		// Any second construction throws. Callers must go through getRouteManagerInstance.
		if ( singleton != null )
			throw new XSoftwareFailure( "Attempt to create more than one instance of singleton CustomClassSourceFactory" );
		
		// singleton is set before the custom class lookup, so a failed lookup still leaves a
		// usable factory.
		singleton = this;
		
		try {
			class_source = CustomClassSourceFactory.getCustomClassSource( CUSTOM_CLASS_CATEGORY );
		}
		catch ( XBelvidor e ) {
			// A null source makes every later request return the default RouteManager.
			class_source = null;
			EventRecorder.recordEvent( e.getEventRecord() );
		}
		
		// Read once per JVM, so a change to the property needs a restart to take effect.
		route_manager_class_name = SystemProperties.getAsString( ROUTE_MANAGER_PROPERTY, DEFAULT_ROUTE_MANAGER );
	}

	//-------------------------------------------------------------------------	
	// *******************************************************************
	// public methods
	// *******************************************************************
	//-------------------------------------------------------------------------	
	
	//.........................................................................
	/**
	 * @return an instance of a RouteManager, using the JRE property:
	 * belvidor.tranmgr.routing.route_manager=<ASSOCIATED NAME FROM CUSTOM CLASS DRIVER> 
	 */
	public static RouteManager getRouteManagerInstance()
	{
		// Lazy creation. Later calls reuse the same factory.
		synchronized ( RouteManagerFactory.class ) {
			if ( singleton == null )
				new RouteManagerFactory();
		}
		
		// Each call creates and returns a new RouteManager. Only the factory is a singleton.
		return singleton.getRouteManagerInstanceP();
	}
	
	//-------------------------------------------------------------------------	
	// *******************************************************************
	// protected methods
	// *******************************************************************
	//-------------------------------------------------------------------------	

	//.........................................................................
	/**
	 * @return an instance of a RouteManager, using the JRE property:
	 * belvidor.tranmgr.routing.route_manager=<ASSOCIATED NAME FROM CUSTOM CLASS DRIVER> 
	 */
	protected RouteManager getRouteManagerInstanceP()
	{
		// If there is no custom class source because an exception occurred
		// while trying to create one, then we assume that there is no 
		// RouteManager custom class and create an instance of the 
		// RouteManager.
		if ( class_source == null )
			return new RouteManager();
		
		RouteManager route_mgr;
		
		try {
			// Attempt to find the RouteManager CustomClass described
			// by the JRE property.
			CustomClass cc = class_source.getCustomClassByAssociatedName(route_manager_class_name);
			// The custom class must extend RouteManager and have a no-argument constructor.
			// Otherwise the cast or newInstance fails and falls to the generic catch.
			Class routemgr_class = cc.getClassDefinition();						
			CustomClassParameters params = new CustomClassParameters( cc.getParameters() );
			
			// Create instance of RouteManager
			route_mgr = (RouteManager) routemgr_class.newInstance(); 
			// init runs only on custom instances. The default instances built in the catch blocks
			// are never initialized.
			route_mgr.init( params );
		}
		catch ( XNoAssociatedCustomClass e ) {
			// Assume that there is no RouteManager custom class so we create the
			// default
			route_mgr = new RouteManager();
		}

		catch ( XBelvidor e ) {
			// Records the event and then falls back, so routing continues with the default
			// manager.
			EventRecorder.recordEvent( e.getEventRecord() );
			route_mgr = new RouteManager();
		}
		
		catch ( Exception e ) {
			// Any other failure is logged with the class name and also falls back to the default
			// manager.
			String desc = "The RouteManager implementation (" + route_manager_class_name + ") could not be instantiated."; 
			AEventRecord event_record = new SoftwareFailureDescription(new AContext[]{new ExceptionContext(e)}, new String[]{desc});
			
			EventRecorder.recordEvent(event_record);
			
			// create the default instance of RouteManager
			route_mgr = new RouteManager();
		}
			
		// If we made it here then the RouteManager instance has been created.
		return route_mgr;
	}
}

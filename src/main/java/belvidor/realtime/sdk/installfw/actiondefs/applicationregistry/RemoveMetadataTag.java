/*
 * Deletes one metadata tag, identified by its name, from an application's record in the
 * application registry. init requires both the application and the tag name, and execute resolves
 * both through the getters before a single ApplicationHelper call.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class RemoveMetadataTag extends AComponent implements IApplicationRegistryAction  {
	// 
	// private members
	//
	private String					application			= null;
	private String					name				= null;
	

	//
	// Implementing IApplicationRegistryAction
	//
	/**
	 * Initialization.
	 */
	public void init()
	{
		// The application is checked before the name, so when both are unset the exception names
		// application.
		if (application == null)
			throw new AttributeNotSetException(this, "application");

		if (name == null)
			throw new AttributeNotSetException(this, "name");
	}


	//
	// sets
	//
	public void setApplication(String _application)
	{
		application = _application;
	}

	public void setName(String _name)
	{
		name = _name;
	}


	//
	// gets
	//
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getName()
	{
		return replaceProperties(name);
	}

	/**
	 * Executes this action.
	 */
	public void execute( 
			IProgressMonitor	monitor
			) 
	{
		final String		application = getApplication();
		// The name attribute is the tag name, passed second to removeMetadataTag after the
		// application.
		final String		tag_name = getName();

		monitor.setTaskName("Removing information for metadata tag \"" + tag_name + "\" " + 
				" for " + 
				"application \"" + application + "\" from application registry.");

		ApplicationHelper.getInstance().removeMetadataTag(application, tag_name);

		monitor.worked(1.0);
	}

}

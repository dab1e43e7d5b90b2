/*
 * Removes a named application's entry from the application registry. setName stores the raw name,
 * init rejects a missing one, and execute resolves it through getName and calls
 * ApplicationHelper.removeApplication once.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * RemoveApplication.
 */
public class RemoveApplication extends AComponent implements IApplicationRegistryAction  {
	// 
	// private members
	//
	private String					name				= null;


	//
	// Implementing IApplicationRegistryAction
	//
	/**
	 * Initialization.
	 */
	public void init()
	{
		// AttributeNotSetException needs no throws clause here, so it is unchecked; the check sees
		// the raw value, not the resolved one.
		if (name == null)
			throw new AttributeNotSetException(this, "name");
	}


	//
	// sets
	//
	public void setName(String _name)
	{
		name = _name;
	}



	//
	// gets
	//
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
		final String		name = getName();

		monitor.setTaskName("Removing \"" + name + "\""
				+ " application information from "
				+ "application registry.");
		
		ApplicationHelper.getInstance().removeApplication(name);

		monitor.worked(1.0);
	}

}

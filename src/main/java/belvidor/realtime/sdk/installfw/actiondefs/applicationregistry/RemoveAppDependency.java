/*
 * Removes a dependency record for a named application from the application registry through
 * ApplicationHelper. init requires both the name and the dependency, and execute resolves them
 * through the getters before the single registry call.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class RemoveAppDependency extends AComponent implements IApplicationRegistryAction  {
	// 
	// private members
	//
	private String					name				= null;
	private String					dependency			= null;

	

	//
	// Implementing IApplicationRegistryAction
	//
	/**
	 * Initialization.
	 */
	public void init()
	{
		// Both checks run on the raw values stored by the setters, before replaceProperties is
		// applied; the name is checked first, so when both are missing the exception reports the
		// name.
		if (name == null)
			throw new AttributeNotSetException(this, "name");

		if (dependency == null)
			throw new AttributeNotSetException(this, "dependency");
	}


	//
	// sets
	//
	public void setName(String _name)
	{
		name = _name;
	}

	public void setDependency(String _dependency)
	{
		dependency = _dependency;
	}


	//
	// gets
	//
	public String getName()
	{
		return replaceProperties(name);
	}

	public String getDependency()
	{
		return replaceProperties(dependency);
	}


	/**
	 * Executes this action.
	 */
	public void execute( 
			IProgressMonitor	monitor
			) 
	{
		final String		name = getName();
		final String		dependency = getDependency();

		monitor.setTaskName("Removing \"" + name + "\""
				+ " application dependency information from "
				+ "application registry.");
		
		ApplicationHelper.getInstance().removeApplicationDependency(name, dependency);

		// The action counts as one unit of progress.
		monitor.worked(1.0);
	}

}

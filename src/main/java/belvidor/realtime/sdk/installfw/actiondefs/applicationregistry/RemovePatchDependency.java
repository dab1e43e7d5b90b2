/*
 * Removes one dependency entry from a patch of an application in the application registry. init
 * requires the application, patch number and dependency, checked in that order. execute resolves
 * all three through the getters before a single ApplicationHelper.removePatchDependency call.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class RemovePatchDependency extends AComponent implements IApplicationRegistryAction  {
	// 
	// private members
	//
	private String					application			= null;
	private String					number				= null;
	private String					dependency			= null;


	//
	// Implementing IApplicationRegistryAction
	//
	/**
	 * Initialization.
	 */
	public void init()
	{

		if (application == null)
			throw new AttributeNotSetException(this, "application");

		if (number == null)
			throw new AttributeNotSetException(this, "number");

		if (dependency == null)
			throw new AttributeNotSetException(this, "dependency");
	}


	//
	// sets
	//
	public void setApplication(String _application)
	{
		application = _application;
	}

	public void setNumber(String _number)
	{
		number = _number;
	}

	public void setDependency(String _dependency)
	{
		dependency = _dependency;
	}


	//
	// gets
	//
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getNumber()
	{
		// Number and dependency both go through padString with 3 and '0' after replaceProperties,
		// so the dependency is passed on in the same padded form as the patch number.
		return ApplicationHelper.getInstance().padString(replaceProperties(number), 3, '0', false);
	}

	public String getDependency()
	{
		return ApplicationHelper.getInstance().padString(replaceProperties(dependency), 3, '0', false);
	}

	/**
	 * Executes this action.
	 */
	public void execute( 
			IProgressMonitor	monitor
			) 
	{
		final String		application = getApplication();
		final String		number = getNumber();
		final String		dependency = getDependency();

		monitor.setTaskName("Removing patch dependency information for patch \"" + number + "\" for " + 
				"application \"" + application + "\" to application registry.");

		ApplicationHelper.getInstance().removePatchDependency(application, number, dependency);

		// One unit of progress is reported once the registry call returns.
		monitor.worked(1.0);
	}

}

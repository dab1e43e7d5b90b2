/*
 * Removes a patch of an application from the application registry. init requires the application
 * and the patch number. execute resolves both through the getters, running the number through
 * padString as well, before calling ApplicationHelper.removePatch once.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class RemovePatch extends AComponent implements IApplicationRegistryAction  {
	//
	// private members
	//
	private String					application			= null;
	private String					number				= null;
	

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


	//
	// gets
	//
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getNumber()
	{
		// There is no null branch here, unlike the optional patch getters of the add actions,
		// because number is required by init; the value passed on is the resolved number after
		// padString with 3 and '0'.
		return ApplicationHelper.getInstance().padString(replaceProperties(number), 3, '0', false);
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
		
		monitor.setTaskName("Removing information for patch \"" + number + "\" " + 
				" for application " +
				"\"" + application + "\" from application registry.");

		ApplicationHelper.getInstance().removePatch(application, number);

		monitor.worked(1.0);
	}

}

/*
 * Records that one patch of an application depends on another patch, through a single
 * ApplicationHelper.addPatchDependency call. All three attributes (application, patch number and
 * dependency) are required by init. Both numbers are resolved and passed through padString with
 * width 3 and fill '0' before use, matching how the other patch actions format numbers.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class AddPatchDependency extends AComponent implements IApplicationRegistryAction
{
	private String application = null;
	
	private String number = null;
	
	private String dependency = null;

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#init()
	 */
	public void init()
	{
		if (application == null)
		{
			throw new AttributeNotSetException(this, "application");
		}
		
		if (number == null)
		{
			throw new AttributeNotSetException(this, "number");
		}
		
		if (dependency == null)
		{
			throw new AttributeNotSetException(this, "dependency");
		}
	}
	
	public void setApplication(String application)
	{
		this.application = application;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public void setDependency(String dependency)
	{
		this.dependency = dependency;
	}

	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getNumber()
	{
		// Has no null check of its own and relies on init having rejected an unset number; the
		// dependency getter below relies on init in the same way.
		return ApplicationHelper.getInstance().padString(
				replaceProperties(number), 3, '0', false);
	}

	public String getDependency()
	{
		return ApplicationHelper.getInstance().padString(
				replaceProperties(dependency), 3, '0', false);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
	 * 		belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	{
		String application = getApplication();
		String number = getNumber();
		String dependency = getDependency();
		
		monitor.setTaskName("Adding patch dependency information for patch \"" +
				number + "\" for " + "application \"" + application + "\" to " +
						"application registry. [Patch \"" + number +
						" depends on patch \"" + dependency + "\"]");
		
		// A single registry call per execute, followed by one unit of progress.
		ApplicationHelper.getInstance().addPatchDependency(application, number, dependency);
		
		monitor.worked(1d);
	}
}

/*
 * A wizard over a Project that always shows Back and Next buttons and reserves a progress monitor
 * area.
 */
package belvidor.realtime.sdk.installfw.ui.wizards;

import belvidor.realtime.sdk.installfw.core.Project;

public class InstallWizard extends AWizard
{
	public InstallWizard(Project project)
	{
		super(project);

		setForcePreviousAndNextButtons(true);
		setNeedsProgressMonitor(true);
	}

	public String getWindowTitle()
	{
		return "Realtime Install Framework";
	}
}

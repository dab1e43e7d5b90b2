/*
 * A wizard page for an install screen, named after the screen's element name by default, that
 * shows the shared header image except when the project runs in silent mode.
 */
package belvidor.realtime.sdk.installfw.ui.wizards;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.ImageHelper;

public class InstallWizardPage extends AWizardPage
{
	public InstallWizardPage(AScreen screen) throws InstallException
	{
		this(screen.getElementName(), screen);
	}

	public InstallWizardPage(String page_name, AScreen screen)
			throws InstallException
	{
		super(page_name, screen);

		// No header image in project mode 3.
		if (screen.getProject().getMode() != Project.InstallMode.SILENT)
			setImageDescriptor(ImageHelper.getInstance().getImageDescriptor(
					"IMG_DLG_HEADER"));
	}
}

package belvidor.realtime.sdk.installfw.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.core.Project;

public class AWizard extends Wizard
{
	private Project project = null;

	public AWizard(Project project)
	{
		//
		// Hold a reference to the project object.
		//
		this.project = project;
	}

	public void createPageControls(Composite page_container)
	{
		// override from super class
	}

	public Project getProject()
	{
		return project;
	}

	/**
	 * Finish succeeds only when the current page's screen reports itself complete; a missing
	 * dialog, page or screen refuses to finish.
	 */
	public boolean performFinish()
	{
		//
		// This should never happen?, but just in case...
		//
		AWizardDialog wizard_dialog = (AWizardDialog) getContainer();
		if (wizard_dialog == null)
			return false;
		AWizardPage wizard_page = (AWizardPage) wizard_dialog.getCurrentPage();
		if (wizard_page == null)
			return false;

		//
		// Let the current screen decide whether or not the last action is
		// complete.  If the screen says so, then continue otherwise do
		// nothing.
		//
		AScreen screen = wizard_page.getScreen();
		if (screen != null && screen.complete())
			return true;
		return false;
	}

	/**
	 * Finish is offered only on a complete page with no next page.
	 */
	public boolean canFinish()
	{
		//
		// Are we currently positioned at the last page?
		//
		IWizardPage wizard_page = getContainer().getCurrentPage();
		return ((wizard_page.isPageComplete()) && (wizard_page.getNextPage() == null));
	}
}

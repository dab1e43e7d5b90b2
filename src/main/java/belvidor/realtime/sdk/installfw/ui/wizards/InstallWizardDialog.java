/*
 * An AWizardDialog that accepts only an InstallWizard; all behaviour is inherited.
 */
package belvidor.realtime.sdk.installfw.ui.wizards;

public class InstallWizardDialog extends AWizardDialog
{
	public InstallWizardDialog(InstallWizard wizard)
	{
		super(wizard);
	}
}

/*
 * A wizard page that wraps one AScreen. The constructor shows the screen's title and message after
 * project property replacement and links the screen back to this page. createControl lets the
 * screen build the page body. The overrides widen protected JFace helpers to public and only
 * delegate.
 */
package belvidor.realtime.sdk.installfw.ui.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.core.InstallException;

public class AWizardPage extends WizardPage
{
	private AScreen	screen	= null;

	protected AWizardPage(String page_name, AScreen screen)
			throws InstallException
	{
		super(page_name);

		this.screen = screen;
		setTitle(this.screen.getProject().replaceProperties(
				this.screen.getTitle()));
		setMessage(this.screen.getProject().replaceProperties(
				this.screen.getMessage()));

		//
		// Ensure this page can reference the screen behind it.
		//
		this.screen.setWizardPage(this);
	}

	public AScreen getScreen()
	{
		return screen;
	}

	public void createControl(Composite parent)
	{
		// The screen's content becomes the page control; JFace calls this after construction, when
		// the page controls are created.
		setControl(screen.createContent(parent));
	}

	/**
	 * Made public so code that holds the page can call it; behaviour is unchanged.
	 */
	public void initializeDialogUnits(Control control)
	{
		super.initializeDialogUnits(control);
	}

	public int convertHeightInCharsToPixels(int chars)
	{
		return super.convertHeightInCharsToPixels(chars);
	}

	public int convertWidthInCharsToPixels(int chars)
	{
		return super.convertWidthInCharsToPixels(chars);
	}

	public int convertHorizontalDLUsToPixels(int dlus)
	{
		return super.convertHorizontalDLUsToPixels(dlus);
	}

	public int convertVerticalDLUsToPixels(int dlus)
	{
		return super.convertVerticalDLUsToPixels(dlus);
	}

	public void setMessage(String message)
	{
		super.setMessage(message);
	}

	public void setMessage(String message, int type)
	{
		super.setMessage(message, type);
	}

	public void setErrorMessage(String message)
	{
		super.setErrorMessage(message);
	}

	public void setPageComplete(boolean complete)
	{
		super.setPageComplete(complete);
	}
	
	/**
	 * This convenience method is used to toggle whether or not the user can
	 * move on to the previous wizard page.
	 * 
	 * @param reversible whether the back button is enabled
	 */
	public void setPageReversible(boolean reversible)
	{
		// The container must be an AWizardDialog with its button bar created, since the Back
		// button is fetched from it.
		AWizardDialog wizard_dialog = (AWizardDialog) getWizard().getContainer();
		Button back_button = wizard_dialog.getButton(IDialogConstants.BACK_ID);
		back_button.setEnabled(reversible);
	}
}

package belvidor.realtime.sdk.installfw.ui.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ProgressScreen;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.ImageHelper;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;

public class AWizardDialog extends WizardDialog
{
	private static final int	DEFAULT_WIDTH	= 275;
	/**
	 * Any height equal to -1 keeps the shell's computed height.
	 */
	private static final int	DEFAULT_HEIGHT	= -1;		//default is to use the shells newly computed height
	private int					width;
	private int					height;
	private Project				project			= null;

	public AWizardDialog(AWizard wizard)
	{
		super(null, wizard);
		project = wizard.getProject();

		width = DEFAULT_WIDTH;
		height = DEFAULT_HEIGHT;
		setPageSize(new Point(width, height));

		//
		// Make the dialog non-resizable.
		//
		setShellStyle(225);
	}

	/**
	 * Closing routes through cancel handling and always reports false, so the shell is not closed
	 * here.
	 */
	public boolean close()
	{
		cancelPressed();

		return false;
	}

	/**
	 * Disable all the standard button bar buttons on this page. The only way
	 * forward is by performing steps specific to the UI component being
	 * displayed.
	 */
	public void disableButtons()
	{
		getButton(IDialogConstants.NEXT_ID).setEnabled(false);
		getButton(IDialogConstants.BACK_ID).setEnabled(false);
		getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
	}
	
	public Button getButton(int button_id)
	{
		return super.getButton(button_id);
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	protected Rectangle getConstrainedShellBounds(Rectangle rect)
	{
		// Width is converted with vertical dialog units, not horizontal ones.
		rect.width = convertVerticalDLUsToPixels(width);
		if (height != DEFAULT_HEIGHT)
			rect.height = convertVerticalDLUsToPixels(height);

		return super.getConstrainedShellBounds(rect);
	}
	
	public Project getProject()
	{
		return project;
	}
	
	public int open()
	{
		//
		// Set the icons for the dialog.
		//
		getShell().setImages(
				new Image[] {
						ImageHelper.getInstance().getImage("IMG_DLG_ICON_16"),
						ImageHelper.getInstance().getImage("IMG_DLG_ICON_32") });

		return super.open();
	}
	
	/**
	 * The cancel button stays enabled whatever the base class decided.
	 */
	public void updateButtons()
	{
		//
		// Let the dialog deal with updating the buttons.
		//
		super.updateButtons();

		//
		// Keep the cancel button enabled.
		//
		Button cancel_button = getButton(IDialogConstants.CANCEL_ID);
		cancel_button.setEnabled(true);
	}

	protected ProgressMonitorPart createProgressMonitorPart(Composite parent, GridLayout grid_layout)
	{
		//
		// Force it to keep the page margins.
		//
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(7);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(7);

		return super.createProgressMonitorPart(parent, grid_layout);
	}
	
	/**
	 * The base behaviour is not called; advancing is left to the WizardHelper notification, after
	 * which all buttons are disabled until the next screen re-enables them.
	 */
	protected void nextPressed()
	{
		//
		// This should never happen?, but just in case...
		//
		AWizardPage wizard_page = (AWizardPage) getCurrentPage();
		if (wizard_page == null)
			return;

		//
		// Let the current screen decide whether or not the last action is
		// complete.  If the screen says so, then continue otherwise do
		// nothing.
		//
		AScreen screen = wizard_page.getScreen();
		if (screen != null && screen.complete())
		{
			//
			// On advancing (main process) to the next page we need to notify
			// WizardHelper of this action.
			//
			WizardHelper.getInstance(getProject()).notifyAction(WizardHelper.WizardAction.NEXT);
			disableButtons();
		}
	}

	/**
	 * The next button label is reset because a page may have renamed it.
	 */
	protected void backPressed()
	{
		//
		// On advancing backwards to the previous page we need to notify
		// WizardHelper of this action.
		//
		WizardHelper.getInstance(getProject()).notifyAction(WizardHelper.WizardAction.BACK);
		Button next_button = getButton(IDialogConstants.NEXT_ID);
		next_button.setText(IDialogConstants.NEXT_LABEL);
		
		//
		// On going back the necessary buttons will be activated on the
		// respective generic progress screen.
		//
		disableButtons();
	}

	/**
	 * A progress screen is only flagged as canceled; other screens ask the project to confirm the
	 * abort.
	 */
	protected void cancelPressed()
	{
		//
		// This should never happen?, but just in case...
		//
		AWizardPage wizard_page = (AWizardPage) getCurrentPage();
		if (wizard_page == null)
			return;

		//
		// Do this only if the wizard page has a screen attached to it.
		//
		AScreen screen = wizard_page.getScreen();
		if (screen != null)
		{
			//
			// If the screen is a progress screen then mark it as canceled.
			// Else, confirm with the user whether or not the current process
			// should be aborted.
			//
			if (screen instanceof ProgressScreen)
				((ProgressScreen) screen).setCanceled(true);
			else
				getProject().confirmAbort();
		}
	}
}

package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import belvidor.realtime.sdk.installfw.actiondefs.ScreenSet;
import belvidor.realtime.sdk.installfw.actiondefs.conditions.ACondition;
import belvidor.realtime.sdk.installfw.actiondefs.conditions.ICondition;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ResourceBundleType;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizard;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardDialog;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardPage;

/**
 * This class represents the base of all user interface screens.
 */
public abstract class AScreen 
	extends 
		AComponent
{
	// ///////////////////////////////////////////////////////////////////////////
	// Member variables
	// ///////////////////////////////////////////////////////////////////////////

	private AWizardPage wizard_page					= null;
	/**
	 * This is set by the containing screen set through setScreenSet and is null until then.
	 */
	private ScreenSet screen_set					= null;
	private String condition						= null;
	private String title							= null;
	private String message							= null;
	/**
	 * Holds only the last nested condition added; a later addCondition call replaces it.
	 */
	private ScreenCondition conditional				= null;
	private ResourceBundleType resource_bundle		= null;

	// ///////////////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a conditional that evaluate whether to advance to this page or not.
	 * 
	 * @param conditional  the condition to evaluate.
	 */
	public void addCondition( ScreenCondition conditional )
	{
		this.conditional = conditional;
	}

	/**
	 * Adds a resource bundle that can be used for localization.
	 * 
	 * @param resource_bundle  the resource bundle. 
	 */
	public void addResourceBundle( ResourceBundleType resource_bundle )
	{
		this.resource_bundle = resource_bundle;
	}

	/**
	 * Gets the resource bundle containing the locale specific strings.
	 * @return the locale specific resource bundle.
	 */
	public ResourceBundleType getResourceBundle()
	{
		return resource_bundle;
	}

	/**
	 * Determines whether headless behaviour should be essentially skip this 
	 * page if it's not relevant or whether it should throw a wobbly and abort
	 * the installation.
	 */
	public boolean handleUnattended()
	{
		// Returns false by default, so a screen has to override this to be skipped in unattended
		// mode instead of aborting the install.
		return false;
	}
	
	/**
	 * Advances to the next screen.<p>
	 * 
	 * Called when the next button on the wizard is pressed.  This is typically
	 * an Apply or OK type button.
	 * 
	 * @return a flag indicating if the page was successfully completed and 
	 *   that the wizard should advance to the next page.
	 */
	public boolean complete()
	{
		return true;
	}

	/**
	 * Creates the content of the page.
	 * 
	 * Called by AWizardPage#createControl but in a sub-class's
	 * implementation it should be created with the passed in Composite as its
	 * parent.
	 * 
	 * @param  parent The parent Composite.
	 * @return The created Control.
	 */
	public abstract Control createContent( Composite parent );
	
	/**
	 * Executes some processing that is performed in the background when 
	 * in unattended mode.
	 */
	public boolean executeUnattended()
	{
		return true;
	}

	/**
	 * Gets a button from the wizard dialog.
	 * 
	 * @param button_id  the id of the button to retrieve.
	 */
	public final Button getButton( int button_id )
	{
		return getWizardDialog().getButton( button_id );
	}
	
	/**
	 * Get the message for this page.
	 * @return the screen message.
	 */
	public final String getMessage()
	{
		return message;
	}

	/**
	 * Gets the screen set that contains this screen.
	 * 
	 * @return the screen set that contains this screen.
	 */
	public final ScreenSet getScreenSet()
	{
		return screen_set;
	}

	/**
	 * Get the title for this page.
	 * @return the screen title.
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * Gets the wizard page.
	 * @return the new wizard page.
	 */
	public final AWizardPage getWizardPage()
	{
		return wizard_page;
	}

	/**
	 * Initializes the action.<p>
	 * 
	 * Does nothing by default.
	 */
	public void init() throws InstallException
	{
	}

	/**
	 * Sets a condition that must be true for this screen to be included.
	 * @param condition  the condition that must be true
	 */
	public final void setIf( String condition )
	{
		this.condition = condition;
	}

	/**
	 * Sets the message for this page.
	 * 
	 * @param  message The screen message.
	 */
	public final void setMessage( String message )
	{
		this.message = message;
		// The wizard page may not exist yet; the stored value is kept for when it is created.
		if ( wizard_page != null ) {
			wizard_page.setMessage( message );
		}
	}

	/**
	 * Sets the scree set that contains this screen.
	 */
	public final void setScreenSet( ScreenSet screen_set )
	{
		this.screen_set = screen_set;
	}

	/**
	 * Sets the title for this page.
	 * 
	 * @param  title The screen title.
	 */
	public final void setTitle( String title )
	{
		this.title = title;
		// The wizard page may not exist yet; the stored value is kept for when it is created.
		if ( wizard_page != null ) {
			wizard_page.setTitle( title );
		}
	}

	/**
	 * Sets the wizard page for this page.
	 * 
	 * @param wizard_page  the new wizard page.
	 */
	public final void setWizardPage( AWizardPage wizard_page )
	{
		this.wizard_page = wizard_page;
	}

	/**
	 * Determines if this screen should be shown or whether it should be skipped.
	 * @return true if this screen should show, false if it shouldn't.
	 */
	public boolean shouldShow() throws InstallException
	{
		// With no "if" attribute and no nested conditional, the screen is always shown.
		if ( condition == null && conditional == null ) {
			return true;
		}

		boolean condition_value	= true;
		boolean conditional_value   = true;
		if ( condition != null ) {
			// Only "true", in any case, after property substitution, shows the screen; any other
			// text, including an unresolved ${...}, hides it.
			condition_value = new Boolean( getProject().replaceProperties( condition ) ).booleanValue();
		}
		if ( conditional != null ) {
			conditional_value = conditional.evaluate();
		}

		if ( conditional != null && condition != null ) {
			log( "Showing \"" + getTitle() + "\" based on \"" + condition + "\" evaluates to \"" + condition_value + "\" " +
					"and conditional at line \"" + 
					conditional.getLocation().getLineNumber() + 
					"\" evaluates " +
					"to \"" + conditional_value + "\"." );
		}
		else if ( conditional != null ) {
			log( "Showing \"" + getTitle() + "\" based on \"" + 
					"conditional at line \"" + 
					conditional.getLocation().getLineNumber() + 
					"\" evaluates " +
					"to \"" + conditional_value + "\"." );
		}
		else if ( condition != null ) {
			log( "Showing \"" + getTitle() + "\" based on \"" + condition + "\" evaluates to \"" + condition_value + "\"." );
		}

		// An absent part stays true, so the screen shows only when every part that is present is
		// true.
		return condition_value && conditional_value;
	}

	/**
	 * Called before a page is shown, should perform any pre-work required to show 
	 * the page.
	 */
	public void show() throws InstallException
	{
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Convenience methods
	// ///////////////////////////////////////////////////////////////////////////

	/*
	 * Clears the error message from the screen.
	 */
	protected final void clearErrorMessage() 
	{
		setErrorMessage( null );
	}

	protected final int convertHeightInCharsToPixels( int chars )
	{
		// The conversion helpers use wizard_page directly, so they must only be called after
		// setWizardPage. They also depend on initializeDialogUnits having been called first.
		return wizard_page.convertHeightInCharsToPixels( chars );
	}

	protected final int convertHorizontalDLUsToPixels( int dlus )
	{
		return wizard_page.convertHorizontalDLUsToPixels( dlus );
	}

	protected final int convertVerticalDLUsToPixels( int dlus )
	{
		return wizard_page.convertVerticalDLUsToPixels( dlus );
	}

	protected final int convertWidthInCharsToPixels( int chars )
	{
		return wizard_page.convertWidthInCharsToPixels( chars );
	}

	/**
	 * Gets the shell that contains the screen.
	 * @return the shell, null if the page is not controlled by a shell.
	 */
	protected final Shell getShell()
	{
		// This method tolerates a missing page, unlike most helpers here, which dereference
		// wizard_page directly.
		if ( wizard_page == null ) {
			return null;
		}

		return wizard_page.getShell();
	}

	/**
	 * Gets the wizard that contains the screen.
	 * @return the wizard dialog.
	 */
	protected final AWizard getWizard()
	{
		return (AWizard) getWizardPage().getWizard();
	}

	/**
	 * Gets the wizard dialog that contains the screen.
	 * @return the wizard dialog.
	 */
	protected final AWizardDialog getWizardDialog()  {
		return (AWizardDialog) getWizardPage().getWizard().getContainer();
	}

	/**
	 * Gets the wizard container helper for this screen.
	 * @return the wizard container helper.
	 */
	protected final WizardHelper getWizardHelper()
	{
		return WizardHelper.getInstance( getProject() );
	}

	/**
	 * Saves the specified control's font as a dialog unit to will all pixel-based
	 * metric conversion.
	 */
	protected final void initializeDialogUnits( Control control )
	{
		wizard_page.initializeDialogUnits( control );
	}

	/**
	 * Runs the specified job, showing progress.
	 * 
	 * @param job        The job to run.
	 * @param cancelable True if the job can be cancelled, false otherwise.
	 */
	protected final void run( IRunnableWithProgress job, boolean cancelable )
		throws InvocationTargetException, InterruptedException 
	{
		// The first argument forks the job onto a separate thread, so the job must not touch
		// widgets directly.
		wizard_page.getWizard().getContainer().run( true, cancelable, job );
	}

	/**
	 * Sets if the user can advance to the next screen.
	 */
	protected final void setComplete( boolean complete )
	{
		wizard_page.setPageComplete( complete );
	}

	protected final void setReversible( boolean reversible )
	{
		wizard_page.setPageReversible( reversible );
	}
	
	/**
	 * Sets the error message that is displayed.
	 * 
	 * Specifying <code>null</code> will remove the error message.
	 * 
	 * Error messages are considered more severe than warning messages and 
	 * prevail over warning messages when both are set.
	 * 
	 *  @param message The message to set, may be <code>null</code>.
	 */
	protected final void setErrorMessage( String message )
	{
		wizard_page.setErrorMessage( message );
	}
	
	/**
	 * Sets a warning message.
	 * 
	 * @param message the message to set, may be <code>null</code>.
	 */
	protected final void setWarningMessage( final String message )
	{
		wizard_page.setMessage( message, AWizardPage.WARNING );
	}
	
	protected void setWidth( int width )
	{
		getWizardDialog().setWidth( width );
	}

	protected void setHeight( int height )
	{
		getWizardDialog().setHeight( height );
	}
	
	// ///////////////////////////////////////////////////////////////////////////
	// Support classes
	// ///////////////////////////////////////////////////////////////////////////

	/*
	 * Supports the nesting of conditionals from within a screen.
	 */
	public static class ScreenCondition 
	extends
		ACondition
	{
		/*
		 * @see IAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
		 */
		public void execute( IProgressMonitor monitor )
		{
			return;
		}

		public boolean evaluate() 
		{
			ICondition condition = (ICondition) getConditions().next();
			return condition.evaluate();
		}

		public void init() 
		{
			// The level passed here is 4, while Dependency's nested condition uses 1 for the same
			// checks.
			if ( getSize() > 1 ) {
				throw new InstallException( this, 
						"Only a single condition may be nested within a " +
						"\"condition\" action.", 
						4 );
			}
			if ( getSize() < 1 ) {
				throw new InstallException( this, 
						"A nested condition is required for the \"condition\" action.", 
						4 );
			}

			super.init();
		}
	}
}

package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import belvidor.realtime.sdk.installfw.actiondefs.dependencies.Dependency;
import belvidor.realtime.sdk.installfw.actiondefs.dependencies.DependencyException;
import belvidor.realtime.sdk.installfw.actiondefs.dependencies.DependencyStatus;
import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;
import belvidor.realtime.sdk.installfw.ui.viewers.dependency.DependencyViewer;

/**
 * Dependencies screen.
 */
public class DependenciesScreen extends AScreen {
	/**
	 * Dependencies are checked in insertion order; the same list drives shouldShow, the
	 * interactive checks and the unattended run.
	 */
	private List<Dependency> dependencies = new ArrayList<>();
	private DependencyViewer dependency_viewer = null;
	private String name = null;                    // the component name - defaults to project name
	/**
	 * Set only when evaluate lets the user move on, after which shouldShow keeps this screen
	 * hidden.
	 */
	private boolean completed = false;
	
	/**
	 * @param project the associated project.
	 */
	public DependenciesScreen(Project project) {
		setProject(project);
		setElementName("dependencies");
	}
	
// screen operation(s)
	
	/**
	 * Set the component name. Defaults to project name.
	 * 
	 * @param name the component name. (E.g, database name.)
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Add a dependency for evaluation.
	 * 
	 * @param dependency the dependency.
	 */
	public void addDependency(Dependency dependency) {
		dependencies.add(dependency);
	}
	/**
	 * Get the component name. Defaults to project name.
	 * May contain replaceable properties.
	 * 
	 * @return the component name. (E.g, database name.)
	 */
	public String getName() {
		// May return null when no name has been set; init relies on that to fall back to the
		// project name.
		return replaceProperties(name);
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#complete()
	 */
	public boolean complete() {
		// A disabled Next button means evaluate found critical errors and left only Finish
		// enabled, so Finish here ends setup.
		if (getButton(IDialogConstants.NEXT_ID).isEnabled()) {
			// The screen may complete only when the label reads Next; while it reads Retry,
			// pressing it re-runs the checks and stays on this screen.
			return evaluate(getNextLabel().equals(IDialogConstants.NEXT_LABEL));
		}
		else {
			// the Finish button has been pressed
			log("Setup has been cancelled by pressing Finish on the Dependencies screen.");
			// Listeners are told the install has finished before the JVM exits, since nothing
			// after exit runs.
			getProject().notifyInstallFinished();
			// Exits the whole process with status 0; the return below is never reached.
			System.exit(0);
			return false;
		}
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.ui.wizards.IScreen#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		initializeDialogUnits(parent);
		
		// create the gridLayout
		GridLayout grid_layout = new GridLayout();
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants
				.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants
				.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants
				.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants
				.VERTICAL_MARGIN);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Created here and used by evaluate and executeDependencyChecks, so show must not run
		// before createContent.
		dependency_viewer = new DependencyViewer(composite, SWT.BORDER);
		dependency_viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return composite;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#init()
	 */
	public void init() throws InstallException {		
		// initialise all dependencies
		Iterator<Dependency> dependency_iter = dependencies.iterator();
		// Every dependency is initialised, including ones whose shouldExecute later returns false.
		while (dependency_iter.hasNext()) {
			Dependency dependency = dependency_iter.next();
			dependency.init();
		}
		
		// if no name specified, then use project name
		if (getName() == null) {
			// Falls back to the project name only when no name was set or the set name resolves to
			// null.
			name = getProject().getName();
		}
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#shouldShow()
	 */
	public boolean shouldShow() throws InstallException {
		// A screen hidden by the base rules is never shown, even with failing dependencies.
		if (!super.shouldShow()){
			return false;
		}
		
		if (completed) {
			return false;
		}
		
		// Runs the checks without the viewer to decide visibility; they run again in show through
		// evaluate.
		Iterator<Dependency> dependency_iter = dependencies.iterator();
		while (dependency_iter.hasNext()) {
			Dependency dependency = dependency_iter.next();
			try {
				if (dependency.shouldExecute()) {
					dependency.execute(null);
				}
			}
			catch (DependencyException e) {
				// at least one dependency needs to be shown to the user
				return true;
			}
		}
		
		return false;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#show()
	 */
	public void show() throws InstallException {
		// getName is valid here because init has filled in the project name when none was set.
		setTitle(Messages.getString("DependenciesScreen.Title", getName()));
		setMessage(Messages.getString("DependenciesScreen.Message"));
		// Passing false means showing the screen never completes it, even when every check passes.
		evaluate(false);
	}
	/**
	 * Executes the dependency checks.
	 * 
	 * @param monitor the progress monitor.
	 */
	protected void executeDependencyChecks(IProgressMonitor monitor) {
		// One unit of work per dependency, including skipped ones, matching the worked(1) on each
		// pass.
		monitor.beginTask("Checking dependencies ...", dependencies.size());
		
		// Viewer changes happen on the UI thread through syncExec, because this method may run on
		// a worker thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// Results from an earlier evaluation are cleared so a Retry lists only the current
				// failures.
				dependency_viewer.clear();
			}
			
		});
		
		// iterate through all Dependencies - determine a success or error status
		Iterator<Dependency> dependency_iter = dependencies.iterator();
		while (dependency_iter.hasNext()) {
			Dependency dependency = dependency_iter.next();
			try {
				if (dependency.shouldExecute()) {
					dependency.execute(null);
				}
			}
			catch (final DependencyException e) {
				// an error has occurred - update the dependency status
				
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						// Only failures are added, so an empty viewer means every executed
						// dependency passed.
						dependency_viewer.add(new Object[] {e.getDependencyStatus()});
					}
					
				});
			}
			monitor.worked(1);
		}
		
	}
	/**
	 * Sets the text label of the next button.
	 */
	protected void setNextLabel(String label) {
		Button next_button = getWizardDialog().getButton(IDialogConstants.NEXT_ID);
		next_button.setText(label);
	}
	/**
	 * Gets the text label of the next button.
	 */
	protected String getNextLabel() {
		Button next_button = getWizardDialog().getButton(IDialogConstants.NEXT_ID);
		return next_button.getText();
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#executeUnattended()
	 */
	public boolean executeUnattended() {
		Iterator<Dependency> dependency_iter = dependencies.iterator();
		while (dependency_iter.hasNext()) {
			Dependency dependency = dependency_iter.next();
			try {
				if (dependency.shouldExecute()) {
					dependency.execute(null);
				}
			}
			catch (DependencyException e) {
				// Severity 1 failures are re-reported at severity 0, using the dependency's own
				// title and message.
				if (e.getStatus().getSeverity() == 1) {
					// report the failure with a severity of 0 instead
					IStatus status = new Status(dependency.getTitle(), dependency.getMessage(), 0);
					DependencyException e_silent = new DependencyException(
							new DependencyStatus(dependency, status));
					getProject().reportException(e_silent);
				}
				else {
					// log exception
					getProject().reportException(e);
				}
			}
		}
		// Always true: unattended setup continues whatever the dependencies report.
		return true;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#handleUnattended()
	 */
	public boolean handleUnattended() {
		return true;
	}
	/**
	 * Evaluates the list of user-added dependencies.
	 * 
	 * @param can_complete <code>true</code> if evaluation can complete the screen; <code>false</code> if
	 * 			this is the first time completing this screen.
	 * @return <code>true</code> if the screen can complete (i.e. can move to the next screen); <code>false</code>
	 * 			otherwise.
	 */
	protected boolean evaluate(boolean can_complete) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) {
				executeDependencyChecks(monitor);
			}
			
		};
		
		try {
			// The false argument selects the non-forked mode of the runnable context.
			run(runnable, false);
		}
		catch (InvocationTargetException e) {
			// Severity 1 is passed to the InstallException raised when a check throws.
			throw new InstallException("Error occurred while executing dependency checks.", 
					1, e);
		}
		catch (InterruptedException e) {
			// interruption is ignored
		}
		
		if (dependency_viewer.size() > 0) {
			dependency_viewer.refresh();
			if (dependency_viewer.hasCriticalErrors()) {
				// Critical errors leave only Finish enabled; complete then treats Finish as a
				// cancel and exits.
				getButton(IDialogConstants.BACK_ID).setEnabled(false);
				getButton(IDialogConstants.NEXT_ID).setEnabled(false);
				getButton(IDialogConstants.FINISH_ID).setEnabled(true);
				getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
				
				setNextLabel(IDialogConstants.NEXT_LABEL);
				
				return false;
			}
			else if (dependency_viewer.hasErrors()) {
				// Non-critical errors relabel Next as Retry so the next press re-runs the checks.
				setNextLabel(IDialogConstants.RETRY_LABEL);
				return false;
			}
			else {
				if (can_complete) {
					if (dependency_viewer.hasWarnings()) {
						// A warning dialog: answering No or closing the dialog
						// leaves completed false and keeps this screen.
						int result = MessageDialog.openDialog(getShell(), "Existing dependencies",
								"Failed dependencies still exist and may result in errors during the setup process.\n\n" +
								"Are you sure you want to continue?", MessageDialog.WARNING, new String[] 
							                   {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL});
						
						// the first button (Yes) continues
						completed = result == 0;
						return completed;
					}
					
					setNextLabel(IDialogConstants.NEXT_LABEL);
					
					completed = true;
					return true;
				}
				else {
					// Showing the screen with warnings only, never with errors, lets the user read
					// them; Next then confirms.
					setNextLabel(IDialogConstants.NEXT_LABEL);
					return false;
				}
			}
		}
		else {
			// no failed dependencies; permit the next screen to appear
			setNextLabel(IDialogConstants.NEXT_LABEL);
			return true;
		}
	}

}

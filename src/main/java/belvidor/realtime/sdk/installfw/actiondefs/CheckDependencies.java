package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.dependencies.Dependency;
import belvidor.realtime.sdk.installfw.actiondefs.dependencies.DependencyException;
import belvidor.realtime.sdk.installfw.actiondefs.dependencies.DependencyStatus;
import belvidor.realtime.sdk.installfw.actiondefs.screens.DependenciesScreen;
import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * &ltdependency&gt action definition.
 *
 */
public class CheckDependencies extends AAction
{
	private DependenciesScreen dependencies_screen = null;
	private String name = null;
	private List<Dependency> dependencies = new ArrayList<Dependency>();

	//
	// Configuration methods
	//
	/**
	 * Adds a dependency to be checked.
	 * 
	 * @param dependency The dependency to add.
	 */
	public void addDependency(Dependency dependency)
	{
		this.dependencies.add(dependency);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return replaceProperties(name);
	}

	/*
	 * Initialise the action.
	 */
	/** {@inheritDoc} */
	public void init()
	{
		//
		// Create and configure screen, if GUI mode.
		//
		if (getProject().getMode() == Project.InstallMode.GRAPHICAL)
		{
			this.dependencies_screen = new DependenciesScreen(getProject());

			// The screen is registered with the wizard before it is filled, and its own init runs
			// only after all dependencies are added.
			getWizardHelper().addScreen(this.dependencies_screen);

			// Without a name the screen keeps its own default title.
			if (getName() != null)
			{
				this.dependencies_screen.setName(getName());
			}

			Iterator<Dependency> dependency_iter = this.dependencies.iterator();

			while (dependency_iter.hasNext())
			{
				this.dependencies_screen.addDependency(dependency_iter.next());
			}

			this.dependencies_screen.init();
		}
	}

	//
	// Execution method implementation
	//
	/**
	 * Performs the designated action. 
	 */
	/** {@inheritDoc} */
	public void execute(IProgressMonitor monitor)
	{
		//
		// Wait for dependency evaluation in GUI mode and display errors if requested.
		//
		if (getProject().getMode() == Project.InstallMode.GRAPHICAL)
		{
			// In GUI mode the dependencies are checked by the screen, so this method only shows it
			// and blocks until the user acts.
			if (this.dependencies_screen.shouldShow())
			{
				getWizardHelper().show(this.dependencies_screen);

				getWizardHelper().waitForAction();
			}
		}

		//
		// Execute dependencies in silent mode.
		//
		if (getProject().getMode() == Project.InstallMode.SILENT)
		{
			Iterator<Dependency> dependency_iter = this.dependencies.iterator();

			while (dependency_iter.hasNext())
			{
				Dependency dependency = dependency_iter.next();

				try
				{
					if (dependency.shouldExecute())
					{
						// A null monitor is passed because no progress is shown in silent mode.
						dependency.execute(null);
					}
				}
				catch (DependencyException e)
				{
					// A severity 1 failure is reported again at severity 0 in silent mode, using
					// the dependency's own title and message, so it does not count as an error;
					// other failures are reported unchanged.
					if (e.getStatus().getSeverity() == 1)
					{
						// Report with a lower severity.
						IStatus status = new Status(dependency.getTitle(), dependency.getMessage(), 0);
						DependencyException e_silent = new DependencyException(new DependencyStatus(dependency, status));
						getProject().reportException(e_silent);
					}
					else
					{
						getProject().reportException(e);
					}
				}
			}
		}
	}

	/*
	 * Returns an instance of the Wizard helper.
	 */
	protected WizardHelper getWizardHelper()
	{
		return WizardHelper.getInstance(getProject());
	}
}

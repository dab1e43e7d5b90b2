package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.screens.ProgressScreen;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.NullProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;

/**
 * Specifies an action that provides progress feedback when executed.
 *
 */
public  class Progress
  extends AAction
  implements IActionContainer
{
  private String description = null;

  private String message = null;

  private String title = null;

  private String project = null;

  private ProgressScreen progress_screen = null;

  private IProgressMonitor monitor = null;

  private List<AAction> actions = new ArrayList<AAction>();

  private String process = null;

  /**
   * Default constructor.
   */
  public Progress()
  {
    super();
  }

  /**
   * Add <code>action</code> to the progress set.
   *
   * @param action the action
   */
  public void addAction( AAction action)
  {
    // Nesting is rejected because each Progress drives one shared progress screen and monitor.
    if (action instanceof Progress)
    {
      throw new InstallException( this,
        "Unable to define a nested \"progress\" action.",
         1);
    }

    actions.add( action);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void configure() throws InstallException
  {
    super.configure();

    Iterator<AAction> action_iter = actions.iterator();
    // Children are configured after this action so a configuration error surfaces for the
    // container first.
    while ( action_iter.hasNext()) {
      action_iter.next().configure();
    }
  }

  /**
   * Executes the action.
   *
   * @param monitor a monitor to report the progress to.
   */
  public void execute( IProgressMonitor monitor)
  {
    // mode 1: show the progress screen
    if ( getProject().getMode() == Project.InstallMode.GRAPHICAL)
    {
      // 100 is the share of the parent monitor this action takes; the argument passed in is not
      // used.
      this.monitor = new SubProgressMonitor( progress_screen, 100);
      progress_screen.setTitle( getTitle());
      progress_screen.setMessage( getMessage());
      progress_screen.setDescription( getDescription());
      progress_screen.setProcess( getProcess());
      progress_screen.setProjectName( getProjectName());
      getWizardHelper().show( progress_screen);
    }
    else
    {
      this.monitor = new SubProgressMonitor( new NullProgressMonitor(), 100);
    }

    // The task total is the sum of child sizes, so each child's sub-monitor below consumes exactly
    // its own getProgressSize() units; for example, children of 2 and 3 give a total of 5.
    this.monitor.startTask( "", getProgressSize());

    Iterator<AAction> action_iter = actions.iterator();
    while ( action_iter.hasNext()) {
      AAction action = action_iter.next();

      SubProgressMonitor sub_monitor =
        new SubProgressMonitor( this.monitor, action.getProgressSize());

      getProject().executeAction( action, sub_monitor);

      // done() is called even if the child reported less than its share, so the bar always
      // advances by the full child size.
      sub_monitor.done();
    }

    this.monitor.done();
  }

  /**
   * Returns the number of steps that this task should report on.
   *
   * @return the number of steps that this task should report on.
   */
  public int getProgressSize()
  {
    int total_size = 0;

    Iterator<AAction> action_iter = actions.iterator();
    while ( action_iter.hasNext()) {
      AAction action = action_iter.next();
      total_size += action.getProgressSize();
    }
    return total_size;
  }

  /**
   * Returns the description attribute
   *
   * @return the description attribute
   */
  public String getDescription()
  {
    return replaceProperties( this.description);
  }

  /**
   * Returns the message to display.
   *
   * @return the message to display.
   */
  public String getMessage()
  {
    return replaceProperties( this.message);
  }

  /**
   * A convenience method to return the attribute, replacing properties
   * as necessary.
   *
   * @return the process attribute
   */
  public String getProcess()
  {
    return replaceProperties( this.process);
  }

  /**
   * Returns the (replaced) "<code>projectname</code>" attribute.
   *
   * @return the (replaced) "<code>projectname</code>" attribute.
   */
  public String getProjectName()
  {
    return replaceProperties( this.project);
  }

  /**
   * Returns the title attribute.
   *
   * @return the title attribute.
   */
  public String getTitle()
  {
    return replaceProperties( this.title);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init()
  {
    // The screen is created and registered during init only in mode 1; execute relies on the same
    // mode check, so progress_screen is non-null whenever it is used.
    if ( getProject().getMode() == Project.InstallMode.GRAPHICAL)
    {
      progress_screen = new ProgressScreen( getProject());
      getWizardHelper().addScreen( progress_screen);
      progress_screen.init();
    }

    Iterator<AAction> action_iter = actions.iterator();
    while ( action_iter.hasNext())
    {
      action_iter.next().init();
    }
  }

  /**
   * Sets the description message attribute.
   *
   * @param description the description attribute
   */
  public void setDescription( String description)
  {
    this.description = description;
  }

  /**
   * Sets the message value.
   *
   * @param message the message
   */
  public void setMessage( String message)
  {
    this.message = message;
  }

  /**
   * Sets the process value.
   *
   * @param process the process value
   */
  public void setProcess( String process)
  {
    this.process = process;
  }

  /**
   * Sets the "<code>projectname</code>" value.
   *
   * @param name the projectname value
   */
  public void setProjectName( String name)
  {
    this.project = name;
  }

  /**
   * Sets the title value.
   *
   * @param title the title value
   */
  public void setTitle( String title)
  {
    this.title = title;
  }

  /**
   * Returns the wizard helper for this project.
   *
   * @return the wizard helper for this project.
   */
   protected WizardHelper getWizardHelper()
   {
     return WizardHelper.getInstance( getProject());
   }
}

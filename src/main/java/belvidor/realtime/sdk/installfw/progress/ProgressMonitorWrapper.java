package belvidor.realtime.sdk.installfw.progress;

/**
 * A progress monitor that hands every call on to another (wrapped) progress monitor.
 * <br><br>
 * Subclasses override the calls that they need to change, such as scaling the
 * work reported to the wrapped monitor.
 */
public abstract class ProgressMonitorWrapper implements IProgressMonitor
{
  /** The wrapped progress monitor. */
  private IProgressMonitor progress_monitor = null;

  /**
   * Creates a new wrapper around the given monitor.
   * <br><br>
   * <p>
   * @param monitor the progress monitor to hand the calls on to.
   * <br>
   * <P>
   */
  protected ProgressMonitorWrapper ( IProgressMonitor monitor )
  {
    // The monitor is stored as given and every method below calls it, so a null monitor makes each
    // of those calls throw NullPointerException.
    this.progress_monitor = monitor;
  }

  /**
   * Notifies the wrapped monitor that the main task is finished.
   */
  public void done ()
  {
    progress_monitor.done ();
  }

  /**
   * Returns whether cancelation of the wrapped monitor has been requested.
   * <br><br>
   * <p>
   * @return <b>true</b> if cancellation has been requested.
   * <br>
   * <P>
   */
  public boolean isCanceled ()
  {
    // Only the wrapped monitor holds the cancel state. A cancel made through the wrapper or
    // directly on the wrapped monitor is seen by both.
    return progress_monitor.isCanceled ();
  }

  /**
   * Sets the cancel state of the wrapped monitor.
   * <br><br>
   * <p>
   * @param value the intended cancellation state.
   * <br>
   * <P>
   */
  public void setCanceled ( boolean value )
  {
    progress_monitor.setCanceled ( value );
  }

  /**
   * Sets the task name of the wrapped monitor.
   * <br><br>
   * <p>
   * @param name the name (or task label) of the task.
   * <br>
   * <P>
   */
  public void setTaskName ( String name )
  {
    progress_monitor.setTaskName ( name );
  }

  /**
   * Notifies the wrapped monitor that a subtask is beginning.
   * <br><br>
   * <p>
   * @param name the name (or description) of the subtask.
   * <br>
   * <P>
   */
  public void subTask ( String name )
  {
    progress_monitor.subTask ( name );
  }

  /**
   * Starts the main task of the wrapped monitor.
   * <br><br>
   * <p>
   * @param name the name (or description) of the task.
   * <br>
   * @param total_work the total number of work units.
   * <br>
   * <P>
   */
  public void startTask ( String name, int total_work )
  {
    // total_work is passed on unscaled. A subclass that changes the units in worked needs to scale
    // this total the same way, or the wrapped monitor's total and its progress disagree.
    progress_monitor.startTask ( name, total_work );
  }

  /**
   * Notifies the wrapped monitor that a given number of work units have been completed.
   * <br><br>
   * <p>
   * @param work_completed the number of work units just completed.
   * <br>
   * <P>
   */
  public void worked ( double work_completed )
  {
    // Work is passed on unchanged; this is the call a scaling subclass overrides.
    progress_monitor.worked ( work_completed );
  }
}

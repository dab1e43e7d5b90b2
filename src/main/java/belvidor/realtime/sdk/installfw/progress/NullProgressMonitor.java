package belvidor.realtime.sdk.installfw.progress;

/**
 * A progress monitor that shows nothing.
 * <br><br>
 * It only keeps the cancel state, so that an operation run without a progress
 * bar can still be cancelled through it.
 */
public class NullProgressMonitor implements IProgressMonitor
{
  /** Keeps track of the cancel state. */
  private boolean canceled = false;

  /**
   * Creates a new progress monitor that shows nothing.
   */
  public NullProgressMonitor ()
  {}

  /**
   * Notifies that the main task is finished.
   * <br><br>
   * This implementation does nothing.
   */
  public void done ()
  {}

  /**
   * Returns whether cancelation of current operation has been requested.
   * <br><br>
   * <p>
   * @return <b>true</b> if cancellation has been requested.
   * <br>
   * <P>
   */
  public boolean isCanceled ()
  {
    // Returns only the value last passed to setCanceled. It is false until then, so an operation
    // polling this runs to the end unless someone cancels through this monitor.
    return canceled;
  }

  /**
   * Sets the cancel state to the given value.
   * <br><br>
   * <p>
   * @param value the intended cancellation state.
   * <br>
   * <P>
   */
  public void setCanceled ( boolean value )
  {
    // Nothing here resets the flag, not startTask and not done. A cancelled monitor stays
    // cancelled until it is set back to false.
    canceled = value;
  }

  /**
   * Sets the task name to the given value.
   * <br><br>
   * This implementation does nothing.
   * <br><br>
   * <p>
   * @param name the name (or task label) of the task.
   * <br>
   * <P>
   */
  public void setTaskName ( String name )
  {}

  /**
   * Notifies that a subtask of the main task is beginning.
   * <br><br>
   * This implementation does nothing.
   * <br><br>
   * <p>
   * @param name the name (or description) of the subtask.
   * <br>
   * <P>
   */
  public void subTask ( String name )
  {}

  /**
   * Starts the main task.
   * <br><br>
   * This implementation does nothing.
   * <br><br>
   * <p>
   * @param name the name (or description) of the task.
   * <br>
   * @param total_work the total number of work units.
   * <br>
   * <P>
   */
  public void startTask ( String name, int total_work )
  {}

  /**
   * Notifies that a given number of work units have been completed.
   * <br><br>
   * This implementation does nothing.
   * <br><br>
   * <p>
   * @param work_completed the number of work units just completed.
   * <br>
   * <P>
   */
  public void worked ( double work_completed )
  {}
}

package belvidor.realtime.sdk.installfw.progress;

/**
 * The interface for a progress bar.
 */
public interface IProgressMonitor
{ 
	/** Constant indicating an unknown amount of work. */
  public static final int UNKNOWN = -1;

  /**
   * Notifies that the main task is finished.
   */
  public void done ();

  /**
   * Returns whether cancelation of current operation has been requested.
   * <br><br>
   * Long-running operations should poll to see if cancelation
   * has been requested.
   * <br><br>
   * <p>
   * @return <b>true</b> if cancellation has been requested.
   * <br>
   * <P>
   */
  public boolean isCanceled();

  /**
   * Sets the cancel state to the given value.
   * <br><br>
   * Has no effect if cancelation is not enabled.
   * <br><br>
   * <p>
   * @param value the intended cancellation state.
   * <br>
   * <P>
   */
  public void setCanceled( boolean value);

  /**
   * Sets the task name to the given value.
   * <br><br>
   * This method is used to restore the task label after
   * a nested operation was executed. Normally there is
   * no need for clients to call this method.
   * <br><br>
   * <p>
   * @param name the name (or task label) of the task.
   * <br>
   * <P>
   */
  public void setTaskName( String name);

  /**
   * Notifies that a subtask of the main task is beginning. Subtasks are optional;
   * the main task might not have subtasks.
   * <br><br>
   * <p>
   * @param name the name (or description) of the subtask.
   * <br>
   * <P>
   */
  public void subTask ( String name );

  /**
   * Starts the main task with a specified total number of remaining work units.
   * <br><br>
   * <p>
   * @param name the name (or description) of the task.
   * <br>
   * @param total_work the total number of work units into which the monitor is to be subdivided. 
   * If the value of this argument is UNKNOWN, implementations of this method must accept 
   * subsequent calls to worked in which the work unit count is a positive number. 
   * <br>
   * <P>
   */
  public void startTask ( String name, int total_work );

  /**
   * Notifies that a given number of work units of the main task have been completed.
   * Note that this amount represents an installment, as opposed to a cumulative amount of work done so far.
   * <br><br>
   * <p>
   * @param work_completed the number of work units just completed
   * <br>
   * <P>
   */
  public void worked ( double work_completed );

}

package belvidor.realtime.sdk.installfw.progress;

/**
 * A simple wrapper class to indicate sub progress monitoring.
 */
public class SubProgressMonitor extends ProgressMonitorWrapper
{
  /** Keeps track of allocated work. */
  private int allocated_work = 0;

  /** Keeps track of the task name. */
  private String task_name = null;

  /** Keeps track of sub-task. */
  private boolean has_sub_task = false;

  /** Keeps the ratio local work to main work. */
  private double scale = 0.0;

  /** Keeps track of completed work. */
  private double completed_work = 0.0;

  /** Keeps track of complete. */
  private boolean complete = false;

  /**
  * Creates a new progress monitor backed by the given one.
  * 
	  * @param parent the parent progress monitor
	  * <br><br>
	  * @param allocated_work the number of work units allocated from the parent monitor.
	  * <br>
	  * <br>
	  */
  public SubProgressMonitor ( IProgressMonitor parent, int allocated_work )
  {
    super ( parent );
    this.allocated_work = allocated_work;
  }

  /**
   * Notifies that the main task is finished.
   */
  public void done ()
  {
    // ensure all work is done.
    double remaining = this.allocated_work - this.completed_work;
        
    // Gives the parent any allocated units not yet reported, so after done() the parent has
    // received exactly the allocation; for an allocation of 10 with 7.5 reported, it adds 2.5.
    if ( remaining > 0 )
      super.worked ( remaining );
    
    // Resetting lets the same monitor be reused for another startTask and worked cycle.
    this.completed_work = 0;
    this.complete = false;
  }

  /**
   * Returns whether cancelation of current operation has been requested.
   * <br><br>
   * <p>
   * @return <b>false</b> as this cannot cancel.
   * <br>
   * <P>
   */
  public boolean isCanceled()
  {
  	return false;
  }

  /**
   * Sets the cancel state to the given value.
   * <br><br>
   * This implementation does nothing.
   * <br><br>
   * <p>
   * @param value the intended cancellation state.
   * <br>
   * <P>
   */
  public void setCanceled ( boolean value )
  {}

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
  public void setTaskName ( String name )
  {
    super.setTaskName ( name );
  }

  /**
   * Notifies that a subtask of the main task is beginning. Subtasks are optional;
   * the main task might not have subtasks.
   * <br><br>
   * <p>
   * @param name the name (or description) of the subtask.
   * <br>
   * <P>
   */
  public void subTask ( String name )
  {
    has_sub_task = true;
    super.subTask ( name );
  }

  /**
   * Starts the main task with a specific total number of remaining work units.
   * The work is scaled to the units allocated from the parent monitor and the
   * task name is reported to the parent as a sub-task.
   * <br><br>
   * <p>
   * @param name the name (or description) of the task.
   * <br>
   * @param total_work the total amount of work that the code executing this method estimates
   * that it needs to do.
   * <br>
   * <P>
   */
  public void startTask ( String name, int total_work )
  {
    // get the ratio i.e., what percentage of this task is the allocated work
    task_name = name;

    // A zero or negative total (including UNKNOWN) makes the scale 0, so worked() reports nothing
    // to the parent and only done() moves the parent's progress.
    if ( total_work <= 0 )
     scale = 0;
    else
    	scale = (double)allocated_work/(double)total_work;

    // The task is reported as a sub-task so that the parent's main task label is left alone.
    super.subTask ( task_name );
  }

  /**
   * Notifies that a given number of work units of the main task have been completed.
   * Note that this amount represents an installment, as opposed to a cumulative amount of work completed so far.
   * <br><br>
   * <p>
   * @param work_completed the number of work units just completed.
   * <br>
   * <P>
   */
  public void worked ( double work_completed )
  {
    // If this is done don't remove anymore units of work.
    if ( complete )
      return;

    // Apply scale factor to work_completed to get the parent's units.
    double scaled_work = scale*work_completed;

    super.worked ( scaled_work );

    // keep track of the completed work so far.
    completed_work += scaled_work;
        
    // Mark complete once the allocated work is used up.
    complete = ( ( completed_work ) >= ( allocated_work ) ? true: false );
  }
}

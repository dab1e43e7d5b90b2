package belvidor.realtime.apps.scheduler;

/**
 * Base for a runnable step action. Each instance is bound to one step definition through setStep,
 * and interrupt is meant to stop a run started by execute.
 */
public abstract class AAction
{
  /**
   * Runs the action for the given job step and returns a result code. The shown subclasses return
   * -1 on failure.
   */
  public abstract int execute(JobStepDefn job);
  
  /**
   * Interrupts this action.
   * 
   * @throws Exception
   *           if an error occurs.
   */
  public abstract void interrupt() throws Exception;
  
  private AStepDefn step_defn;

  /**
   * @return the step defn.
   */
  public AStepDefn getStep()
  {
    return step_defn;
  }

  /**
   * Sets the step defn.
   * 
   * @param step_defn
   *          The step defn to set.
   */
  public void setStep(AStepDefn step_defn)
  {
    this.step_defn = step_defn;
  }

}

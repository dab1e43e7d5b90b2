package belvidor.realtime.apps.scheduler;

/**
 * Common base of scheduler requests and responses. Each command names itself through getName.
 */
public abstract class ASchedulerCommand
{
  /**
   * @return the name of this command.
   */
  public abstract String getName();

}

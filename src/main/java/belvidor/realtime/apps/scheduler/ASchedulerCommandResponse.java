package belvidor.realtime.apps.scheduler;

/**
 * The scheduler command response. I.e. this is passed back from the scheduler
 * application as the outcome of a command.
 * 
 * 
 */

public abstract class ASchedulerCommandResponse extends ASchedulerCommand
{
  /**
   * Default constructor.
   */
  public ASchedulerCommandResponse()
  {

  }

}

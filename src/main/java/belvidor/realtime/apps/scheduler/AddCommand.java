package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInvalidJob;

/**
 * Adds a new job.
 */
public class AddCommand extends ASchedulerCommandRequest
{

  /**
   * Adds the job and then, if the add succeeded, refreshes its next run date.
   * Response code "01" is recorded as an invalid job, any other non-"00" code as an internal
   * error.
   */
  public Object execute()
  {
    CommandResult command_result = new CommandResult();

    SchedulerManager manager = SchedulerManager.getInstance();

    command_result = manager.addScheduledJob(getScheduledJob());
    if(command_result.isOk())
      ScheduledJobMonitor.getInstance().updateNextRunDate(getScheduledJob());

    if("01".equals(command_result.getResponseCode()))
      EventRecorder.recordEvent(new SchedulerInvalidJob(
          new String[] { command_result.getMessage() }));
    else if(!command_result.isOk())
      EventRecorder.recordEvent(new SchedulerInternalError(
          new String[] { command_result.getMessage() }));

    return command_result;
  }

  public String getName()
  {
    return "ADD";
  }
}

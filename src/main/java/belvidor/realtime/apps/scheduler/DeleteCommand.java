/*
 * Deletes the request's job through SchedulerManager and drops the returned job list. Response
 * "01" is recorded as an invalid-job event, and any other non-"00" code, null included, as an
 * internal error.
 */
package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInvalidJob;

/**
 * Deletes a job.
 */
public class DeleteCommand extends ASchedulerCommandRequest
{

  public Object execute()
  {
    CommandResult command_result = new CommandResult();

    SchedulerManager manager = SchedulerManager.getInstance();

    command_result = manager.deleteScheduledJob(getScheduledJob());
    command_result.getResults().clear();
    // we don't need to return the job

    if("01".equals(command_result.getResponseCode()))
      EventRecorder.recordEvent(new SchedulerInvalidJob(
          new String[] { command_result.getMessage() }));
    else if(!command_result.isOk())
      EventRecorder.recordEvent(new SchedulerInternalError(
        new String[] { command_result.getMessage()}));

    // The returned result always has an empty results list.
    return command_result;
  }

  public String getName()
  {
    return "DELETE";
  }
}

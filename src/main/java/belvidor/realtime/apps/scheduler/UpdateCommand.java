package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInvalidJob;

/**
 * 
 * Update Job Command
 */
public class UpdateCommand extends ASchedulerCommandRequest {

  /**
   * Update a job.
   * 
   * Update a job for the scheduler and update the next run date for the job in the cache.
   * 
   * @return The CommandResult result of the execution.
   */
  public Object execute() {

    CommandResult command_result = new CommandResult();

    // process command
    SchedulerManager manager = SchedulerManager.getInstance();

    command_result = manager.updateScheduledJob(getScheduledJob());

    // update cache with new next run date
    if (command_result.isOk()) {
      ScheduledJobMonitor.getInstance().updateNextRunDate(getScheduledJob());
    }

    // Code "01" is recorded as an invalid job; any other non-OK code is recorded as an internal
    // error.
    if ("01".equals(command_result.getResponseCode())) {

      EventRecorder.recordEvent(new SchedulerInvalidJob(new String[] { command_result.getMessage() }));

    } else if (!command_result.isOk()) {

      EventRecorder.recordEvent(new SchedulerInternalError(new String[] { command_result.getMessage() }));
    }

    return command_result;
  }

  /**
   * Return command name.
   * 
   * @return String
   */
  public String getName() {
    return "UPDATE";
  }
}

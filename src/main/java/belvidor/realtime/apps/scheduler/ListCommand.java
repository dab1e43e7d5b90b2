package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalError;

public
class ListCommand extends ASchedulerCommandRequest
{
	private String job_name;
	
	/**
	 * This is the executor method each command needs to implement. 
	 * the object returned will be written out to the caller of this command
	 */
	public 
	Object execute()
	{
		CommandResult command_result = new CommandResult();
		
		SchedulerManager manager = SchedulerManager.getInstance();
		
		// The result of this call replaces the object created above. A null job_name is passed
		// through unchanged.
		command_result = manager.getScheduledJob(job_name);
		
		if (!command_result.isOk())
		{
			// A failed lookup is recorded as an event, and the result is still returned to the
			// caller.
			EventRecorder.recordEvent(new SchedulerInternalError(new String[] { command_result.getMessage() }));
		}
				
		return command_result;
	}

	/**
	 * Get the name of the scheduler command.
	 * 
	 * @return The name of the scheduler command.
	 */
	public
	String getName()
	{
		return "LIST";
	}
	
	public void setJobName(
		String 						job_name)
	{
		this.job_name = job_name;
	}
	
	public String getJobName()
	{
		return job_name;
	}
}

/*
 * Applies one control verb, taken from the property, to an existing job looked up by name: ENABLE
 * and DISABLE change the enabled flag, persist it and refresh the next run date, while START and
 * STOP pass the job to the manager. The result starts with response code "01" and keeps it for an
 * unknown job or verb.
 */
package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInvalidJob;

/**
 * Enables, disables, starts or stops a job.
 */
public class ControlCommand extends ASchedulerCommandRequest
{

  public ControlCommand()
  {
    super();
  }

  public Object execute()
  throws Exception
  {
    CommandResult command_result = new CommandResult(
                                                    "01",
                                                    null,
                                                    null);

    SchedulerManager manager = SchedulerManager.getInstance();

    // Looks up job_name set through setJobName, not the scheduled job held by the parent class,
    // whose getJobName is overridden below.
    ScheduledJobDefn job = manager.getScheduledJobDefn(job_name);

    if(job==null)
    {
      command_result.setMessage(
        "The ControlCommand for job ["+job_name+"] failed. The job does not exist.");

      // also record it with the scheduler listener
      EventRecorder.recordEvent(new SchedulerInvalidJob(
                new String[]{command_result.getMessage()}));
      
      return command_result;
    }

    // Verbs match case-insensitively, so "enable" selects ENABLE; the property must be non-null,
    // since compareToIgnoreCase throws NullPointerException on null.
    if(Type.ENABLE.compareToIgnoreCase(property_value)==0)
    {
      job.setEnabled(true);

      command_result = manager.updateScheduledJob(job);
      ScheduledJobMonitor.getInstance().updateNextRunDate(job);
      command_result.getResults().clear(); // don't need the result so remove it
    }
    else if(Type.DISABLE.compareToIgnoreCase(property_value)==0)
    {
      job.setEnabled(false);

      command_result = manager.updateScheduledJob(job);
      ScheduledJobMonitor.getInstance().updateNextRunDate(job);
      command_result.getResults().clear(); // don't need the result so remove it
    }
    else if(Type.START.compareToIgnoreCase(property_value)==0)
    {
      command_result = manager.startScheduledJob(job);
    }
    else if(Type.STOP.compareToIgnoreCase(property_value)==0)
    {
      command_result = manager.stopScheduledJob(job);
    }
    else
      command_result.setMessage("The control command ["+property_value+"] is not valid.");

    return command_result;
  }

  public String getName()
  {
    // The command's name is its verb, for example "START".
    return getProperty();
  }

  private String job_name;
  private String property_value;

  public void setJobName(String name)
  {
    job_name = name;
  }

  public String getJobName()
  {
    return job_name;
  }

  public void setProperty(String property)
  {
    property_value = property;
  }

  public String getProperty()
  {
    return property_value;
  }

  /**
   * These constants are private yet visible to execute, because a nested class's private members
   * are accessible throughout the enclosing class.
   */
  public final class Type
  {
    private static final String ENABLE = "ENABLE";
    private static final String DISABLE = "DISABLE";
    private static final String START = "START";
    private static final String STOP = "STOP";
  }

}

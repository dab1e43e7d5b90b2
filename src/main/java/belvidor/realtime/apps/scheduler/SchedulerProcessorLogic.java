package belvidor.realtime.apps.scheduler;

import java.net.URL;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.XMLCommand;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandInvalid;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerEngineStateChanged;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInvalidJob;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerResourceNotFoundError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerXMLError;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 * 
 * Implements the processor's logic.
 * 
 * Defines the methods to initialise, process a command and process an event.
 */
public class SchedulerProcessorLogic {

  private SchedulerManager job_manager; // Schedule Manager
  private ScheduledJobCache scheduled_job_cache; // Cache for jobs
  private boolean tracing_on = false; // Default is tracing off
  private Scheduler scheduler;
  private Queue app_queue;

  /**
   * Creates an instance of the scheduler processor.
   */
  public SchedulerProcessorLogic(Scheduler scheduler) {

    this.scheduler = scheduler;
    app_queue = scheduler.getApplicationQueue();
  }

  /**
   * Do one-time initialization on the command and event processor.
   */
  public void initialize() throws Exception {
    // Runs once before the engine starts; the init event is queued last so the engine only starts
    // after monitoring and logging are set up.
    PerfMonManager.initialize();
    PerfMonManager.setProcessorThreadCount(scheduler.getThreadCount());

    JdkLoggerConfiguration.install();

    // The engine is started on the processor thread by this event, not here; job_manager and
    // scheduled_job_cache stay null until it has been processed.
    getQueue().append(new InitSchedulerEvent());
  }

  /**
   * Takes command received from endpoint and processes them.
   * 
   * <pre>
   * Command                              Response
   * VERSION ?                            version
   * STATUS                               OK
   * TRACE ON|OFF|CLEAR|?                 result.
   * PAUSE                                result.
   * RESUME                               result.
   * </pre>
   * 
   * @param cmd
   *            The command name.
   * @param parm
   *            The command parameters.
   * @param ep
   *            The end point.
   */
  public void processCommand(String cmd, String[] parm, IEndpoint ep) {
    // Every branch prefixes "0" for success or "1" for failure; that first character is stripped
    // further down and decides which event is recorded.
    String rsp = "";
    try {
      if (cmd.equalsIgnoreCase("TRACE")) {
        rsp = processTraceCommand(parm, ep);
      } else if (cmd.equalsIgnoreCase("VERSION")) {
        rsp = processVersionCommand(parm);
      } else if (cmd.equalsIgnoreCase("STATUS")) {
        rsp = "0OK";
      } else if (cmd.equalsIgnoreCase("PAUSE")) {
        // job_manager is null until InitSchedulerEvent has run, so PAUSE arriving earlier lands in
        // the Throwable handler below.
        CommandResult result = job_manager.stopEngine();
        if (result.isOk()) {
          rsp = "0" + result.getMessage();
          EventRecorder.recordEvent(new SchedulerEngineStateChanged(new String[] { "PAUSED" }));
        } else {
          rsp = "1" + result.getMessage();
        }
      } else if (cmd.equalsIgnoreCase("RESUME")) {
        CommandResult result = job_manager.startEngine();
        if (result.isOk()) {
          rsp = "0" + result.getMessage();
          EventRecorder.recordEvent(new SchedulerEngineStateChanged(new String[] { "STARTED" }));
        } else {
          rsp = "1" + result.getMessage();
        }
      } else {
        rsp = "1Unknown command.";
      }
    } catch (Throwable e) {
      recordEvent(e);
      rsp = "1Command could not be processed.";
    }

    // rsp must never be empty here, or substring(1) throws; every path above sets a prefixed
    // value.
    boolean success = rsp.startsWith("0");
    rsp = rsp.substring(1);

    String formatted_cmd = cmd;
    // A null parm array is allowed and leaves the recorded command as the bare name, e.g. "TRACE"
    // plus ["ON"] gives "TRACE ON".
    if (null != parm) {
      for (int i = 0; i != parm.length; i++) {
        formatted_cmd = formatted_cmd + " " + parm[i];
      }
    }

    String detail[] = { formatted_cmd, rsp };

    AEventRecord event_record;
    if (success) {
      event_record = new AppCommandReceived(detail);
    } else {
      event_record = new AppCommandInvalid(detail);
    }

    event_record.addContext(new ApplicationContext(App.getName()));
    event_record.addContext(new EndpointContext(ep));

    recordEvent(event_record);

    ep.send(rsp);
  }

  /**
   * Processes events received from endpoint.
   * 
   * @param event
   *            The event to process.
   * @return true if event processed successfully, false otherwise.
   */
  public boolean processEvent(Object event) {
    // The finally block records the elapsed time for every event, including unknown ones that
    // return false.
    long this_thread_enter = System.currentTimeMillis();

    try {
      boolean ok = true;

      if (event instanceof InitSchedulerEvent) {
        startEngine();
        return ok;

      } else if (event instanceof XMLCommand.Event) {
        processXMLCommand((XMLCommand.Event) event);
        return ok;

      } else {
        // unknown event
        return false;
      }

    } finally {
      long processing_time = System.currentTimeMillis() - this_thread_enter;
      // The millisecond duration is cast to int, so only durations below about 24 days fit
      // unchanged.
      PerfMonManager.updateAverageEventProcessingTime((int) processing_time);
    }
  }

  /**
   * Processor is shutting down.
   */
  public void shutdown() {
    // Like PAUSE and RESUME, this relies on job_manager having been created by the init event.
    CommandResult result = job_manager.shutdownEngine();
    if (result.isOk()) {
      EventRecorder.recordEvent(new SchedulerEngineStateChanged(new String[] { "SHUTDOWN" }));
    }
  }

  /**
   * Get the application queue.
   * 
   * @return The application queue.
   */
  protected Queue getQueue() {
    return app_queue;
  }

  /**
   * The processor logic has been notified of a change in the configuration and flushes the job cache.
   * 
   * @exception Exception
   *                Any internal exception.
   */
  protected void activateConfiguration() throws Exception {
    // The cache is null before the engine starts, so a configuration change that early flushes
    // nothing.
    if (null != scheduled_job_cache) {
      scheduled_job_cache.flush();
    }
  }

  /**
   * Processes the command described by the xml.
   * 
   * @param event
   *            The XML Command Event.
   */
  private void processXMLCommand(XMLCommand.Event event) {
    String xml = event.getXMLMessage();
    String username = event.getUsername();
    int user_type = event.getUserType();
    IEndpoint cmd_endpoint = event.getEndpoint();

    // Starts as failure code "01" so that any exception path still yields a non-OK result.
    CommandResult result = new CommandResult("01", null, null);
    ASchedulerCommandRequest request = null;
    SchedulerCommandDefn command = null;
    String job_name = null;

    try {
      command = new SchedulerCommandDefn();
      command.fromXml(xml);
      request = (ASchedulerCommandRequest) command.getCommand();

      // The caller's identity is stored on the shared cache before the request runs, so the
      // request sees who issued it.
      scheduled_job_cache.setUsername(username);
      scheduled_job_cache.setUserType(user_type);

      job_name = request.getJobName();

      // execute command
      result = (CommandResult) request.execute();

      if (!result.isOk()) {
        EventRecorder.recordEvent(new SchedulerInternalError(new String[] { result.getMessage() }));
      }
    } catch (XXmlValidationFailed e) {
      // Code "04" marks XML validation failures; job and other errors use "01".
      result.setResponseCode("04");
      result.setMessage(e.getMessage());

      EventRecorder.recordEvent(new SchedulerXMLError(new AContext[] { new ExceptionContext(e) }, new String[] { e
          .getMessage() }));
    } catch (XSchedulerException e) {
      result.setResponseCode("01");
      result.setMessage(e.getMessage());

      EventRecorder.recordEvent(new SchedulerInvalidJob(new AContext[] { new ExceptionContext(e) },
          new String[] { e.getMessage() }));

    } catch (Exception e) {
      result.setResponseCode("01");
      result.setMessage("Command could not be processed.");

      EventRecorder.recordEvent(e);
    }

    // report command
    reportCommand((null != command && null != command.getCommand()) ? command.getCommand().getName() : "Unknown",
        (null == job_name ? "null" : job_name), xml, result.getMessage(), result.isOk(), cmd_endpoint);

    try {
      // If parsing failed before the command object was created, command is null here, and the
      // resulting exception is rethrown as a RuntimeException.
      String id = command.getId();

      // return response to endpoint
      command = new SchedulerCommandDefn(result);
      // The response carries the request's id so the caller can match it to the request.
      command.setId(id);
      xml = command.toXmlResult();

      // report command response
      reportCommand("Scheduler Response", (null == job_name ? "No job" : job_name), xml, result.getMessage(),
          result.isOk(), cmd_endpoint);

      cmd_endpoint.send(xml);

    } catch (Exception e) {
      throw new RuntimeException("Unable to send response to request.", e);
    }
  }

  /**
   * Start the engine.
   */
  private void startEngine() {
    try {
      // A new cache and manager are made on each start; the monitor resets are done even when
      // startEngine reports failure.
      scheduled_job_cache = new ScheduledJobCache();
      job_manager = SchedulerManager.getInstance(new QuartzEngineStrategy(), scheduled_job_cache);

      CommandResult result = job_manager.startEngine();
      if (result.isOk()) {
        EventRecorder.recordEvent(new SchedulerEngineStateChanged(new String[] { "STARTED" }));
      }

      // reset job status and next run dates
      ScheduledJobMonitor.getInstance().resetStatusForAllJobs();
      ScheduledJobMonitor.getInstance().updateNextRunDateForAllJobs();
    } catch (Exception e) {
      recordEvent(e);
    }
  }

  /**
   * Processes the TRACE command ON| OFF | CLEAR | ?.
   * 
   * If TRACE ON then set the tracing_on flag to true.
   * If TRACE OFF then set the tracing_on flag to false.
   * If TRACE CLEAR then do nothing.
   * If TRACE ? then return information on tracing_on.
   * 
   * @param param
   *            String array with 1 element set to ON | OFF | CLEAR | ?.
   * @param ep
   *            The Communications Endpoint related to this command.
   * @return String an OK or not response.
   */
  private String processTraceCommand(String[] param, IEndpoint ep) {
    if (param != null && param.length == 1) {
      // Only the "?" branch uses the collated endpoint, to capture what would be sent and return
      // it as the response text.
      CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

      if (param[0].equalsIgnoreCase("ON")) {
        recordEvent(new TraceOnCommandReceived(new AContext[] { new EndpointContext(ep) }, new String[] { "TRACE_ON" }));
        tracing_on = true;
        return "0OK";

      } else if (param[0].equalsIgnoreCase("OFF")) {
        recordEvent(new TraceOffCommandReceived(new AContext[] { new EndpointContext(ep) },
            new String[] { "TRACE_OFF" }));
        tracing_on = false;
        return "0OK";

      } else if (param[0].equalsIgnoreCase("CLEAR")) {
        recordEvent(new TraceClearCommandReceived(new AContext[] { new EndpointContext(ep) },
            new String[] { "TRACE_CLEAR" }));
        return "0OK";

      } else if (param[0].equals("?")) {
        collated_ep.send(tracing_on ? "Application: ON;" : "Application: OFF;");
        return "0" + Transform.getString(collated_ep.getCollatedData());

      } else {
        return "1Invalid TRACE parameter.  Expected ['ON','OFF','CLEAR','?']";
      }
    } else {
      return "1Invalid number of parameters.  Expected ['ON','OFF','CLEAR','?']";
    }
  }

  /**
   * Process the VERSION command.
   * 
   * @param parm
   *            The parameters for this command.
   * @return The result of the command.
   */
  private final String processVersionCommand(String parm[]) {
    if (null != parm && parm.length == 1) {
      if (parm[0].equals("?")) {
        // The reply has two lines: the global version, then the engine version.
        return "0" + AVersion.getGlobalVersionString(true) + "\n" + job_manager.getEngineVersion();
      } else {
        return "1Invalid VERSION parameter.  Expected ['?']";
      }
    } else {
      return "1Invalid number of parameters.";
    }
  }

  /*********************** Helpers *************************************************************************************/

  /**
   * Locate a resource within this process.
   * 
   * @param name
   *            The name of the resource.
   * @return The resources URL.
   */
  private URL locateResource(String name) {
    URL url = SchedulerProcessorLogic.class.getResource("/belvidor/realtime/apps/scheduler/resources/" + name);

    if (null == url) {
      EventRecorder.recordEvent(new SchedulerResourceNotFoundError(new String[] { name }));
      // A missing resource ends the whole process with exit code -1 after recording the event.
      System.exit(-1);
    }

    return url;
  }

  /**
   * Reports a scheduler command.
   * 
   * @param command_type
   *            The type of command being reported.
   * @param job_name
   *            The name of the job.
   * @param command_text
   *            The string representation of the command.
   * @param rsp
   *            The response message of the command.
   * @param success
   *            The success of the command.
   * @param ep
   *            The channel command is received on.
   */
  private void reportCommand(String command_type, String job_name, String command_text, String rsp, boolean success,
      IEndpoint ep) {
    Object xml_command_text;

    try {
      final String formatted_xml = Format.toXmlDump(command_text, "  ");

      // The wrapper defers nothing but toString, so the recorder shows the indented XML; on a
      // formatting failure the raw text is used instead.
      xml_command_text = new Object() {
        @Override
        public String toString() {
          return formatted_xml;
        }
      };
    } catch (Exception e) {
      xml_command_text = command_text;
    }

    Object detail[] = { command_type, job_name, xml_command_text, rsp };

    AEventRecord event_record = new SchedulerCommandReceived(detail);

    event_record.addContext(new EndpointContext(ep));
    event_record.addContext(new ApplicationContext(App.getName()));

    recordEvent(event_record);
  }

  /**
   * Add any necessary contexts and record the event.
   * 
   * @param event
   *            The event to record.
   */
  private void recordEvent(AEventRecord event) {
    // The application context is added only if absent, so callers that already set one do not get
    // a duplicate.
    if (null == event.getContext(ApplicationContext.class)) {
      event.addContext(new ApplicationContext(App.getName()));
    }

    EventRecorder.recordEvent(event);
  }

  /**
   * Convert a throwable to an event record then record that.
   * 
   * @param e
   *            The Throwable instance.
   */
  private void recordEvent(Throwable e) {
    recordEvent(EventRecorder.constructEventRecord(e));
  }

  /**
   * Dummy event to trigger the scheduler engine start.
   */
  private class InitSchedulerEvent {
  }
}

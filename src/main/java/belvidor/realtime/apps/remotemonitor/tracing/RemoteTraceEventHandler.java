package belvidor.realtime.apps.remotemonitor.tracing;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.apache.avro.util.Utf8;

import belvidor.realtime.apps.remotemonitor.IDataEventHandler;
import belvidor.realtime.apps.remotemonitor.PerfMonManager;
import belvidor.realtime.apps.remotemonitor.RemoteMonitor;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.AvroUtils;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.EventRecord;
import belvidor.realtime.reserved.sdk.eventrecorder.remotetrace.avro.TraceEvent;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorMsgDeserializationError;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.QueueOrderingGateway;
import belvidor.realtime.sdk.util.TraceFile;

/**
 * Turns remote trace commands and messages into local trace files, keeping one TraceFile per
 * location under the trace file directory. Every read or update of the shared map is done inside
 * synchronized (trace_files) so that a check followed by a put cannot race.
 */
public class RemoteTraceEventHandler implements IDataEventHandler
{
    // maintain information of all traces that is currently open in Remote Monitor
    // hash key is the trace key and value is the TraceFile object
    private static Hashtable<String, TraceFile> trace_files = new Hashtable<String, TraceFile>();

    /**
     * May be null, in which case events are handled without ordering per trace key.
     */
    private QueueOrderingGateway queue_ordering_gateway = null;

    private ATraceFactory<? extends TraceFile> trace_file_factory = null;

    public RemoteTraceEventHandler(QueueOrderingGateway queue_ordering_gateway)
    {
        this(queue_ordering_gateway, new LocalTraceFileFactory());
    }

    public RemoteTraceEventHandler(QueueOrderingGateway queue_ordering_gateway, ATraceFactory<? extends TraceFile> trace_file_factory)
    {
        // Only the factory is required; a null gateway is accepted.
        Parameters.requireNonNull(trace_file_factory, "trace_file_factory");

        // register trace files collection with performance monitoring manager
        PerfMonManager.registerCollection("RemoteTraceEventHandler.trace_files");

        // The map is static, so each new handler registers the same dictionary again under the
        // same name.
        CollectionRegistry.getInstance().registerDictionary("RemoteTraceEventHandler.trace_files", trace_files);

        this.queue_ordering_gateway = queue_ordering_gateway;
        this.trace_file_factory = trace_file_factory;
    }

    @Override
    public void processDataEvent(RemoteMonitor.RemoteDataEvent remote_data_event)
    {
        TraceEvent trace_event = null;

        try
        {
            // Any failure here, including a malformed payload, is recorded as an event and the
            // message is dropped, so one bad message never disrupts processing of the others.
            trace_event = AvroUtils.deserialize(remote_data_event.getMessageDataInputStream(), TraceEvent.class);
        }
        catch (Exception e)
        {
            // log this but no-one else should be impacted
            EventRecorder.recordEvent(new RemoteMonitorMsgDeserializationError(new AContext[] { new ExceptionContext(e) }));
            return;
        }

        // The original message length, not the decoded size, feeds the byte counters.
        processTraceEvent(trace_event, remote_data_event.getMessageLength());
    }

    private void processTraceEvent(TraceEvent trace_event, long orig_data_length)
    {
        if (trace_event != null)
        {
            // convert byte buffers and unicode data to strings
            Utf8 application_utf8 = (Utf8) trace_event.getApplication();
            String application = null;
            if (application_utf8 != null)
                application = application_utf8.toString();
               
            // Unlike application, location is required; a missing location ends in a
            // NullPointerException here.
            String location = ((Utf8) trace_event.getLocation()).toString();

            // enter the ordering gateway on the specific trace key
            if (queue_ordering_gateway != null)
                queue_ordering_gateway.enter(location);

            // anchor to the correct trace file directory
            String trace_dir = SystemProperties.getTraceFileDirectory();
            // The joined full path becomes the key in trace_files, so the same relative location
            // always maps to the same entry.
            location = Shell.joinPaths(trace_dir, location);

            // only trace files inside the trace file directory are handled
            if (!isWithinDirectory(trace_dir, location))
                return;

            // get the time stamp for the command.  use the timestamp set in the utf8 string rather than the local arrival time
            DateTime date_time = AvroUtils.convertUtf8ToDateTime((Utf8) trace_event.getTimestamp());

            // handle trace command
            switch (trace_event.getTraceType())
            {
                case START:
                    processStartTrace(application, location, date_time);
                    break;

                case STOP:
                    processStopTrace(application, location, date_time);
                    break;

                case CLEAR:
                    processClearTrace(application, location);
                    break;

                case START_NEW:
                    processStartNewTrace(application, location);
                    break;

                case INFO:
                    // Counters are updated only for INFO and AEVENTRECORD, the types that carry
                    // trace data; control commands are not counted.
                    recordPerfMonCounters(application, orig_data_length);
                    processInfoTrace(application, location, date_time, ((Utf8) trace_event.getDescription()).toString());
                    break;

                case AEVENTRECORD:
                    recordPerfMonCounters(application, orig_data_length);
                    processAEventRecordTrace(application, location, date_time, trace_event.getEventRecord());
                    break;
            }
        }
    }

    private void processStartTrace(String application, String location, DateTime date_time)
    {
        synchronized (trace_files)
        {
            // see if we have the trace file in our local dictionary
            TraceFile trace = trace_files.get(location);

            // a trace with this key exists. Start or continue it
            if (trace != null)
            {
                // A repeated START for an existing key reuses the open file rather than creating a
                // second one.
                trace.start(date_time);
                return;
            }

            // no trace with this key id is open on this app. Initialize trace with these identifiers
            trace = trace_file_factory.constructTrace(location, application);

            // add trace to list of application traces
            trace_files.put(location, trace);

            // start the trace
            trace.start(date_time);
        }
    }

    private void processStopTrace(String application, String location, DateTime date_time)
    {
        synchronized (trace_files)
        {
            // get local trace object, continue only if we have one.  It may need to be stopped 
            // if it exists even from another application
            TraceFile trace = trace_files.get(location);
            // STOP for an unknown key is a no-op and never creates a file.
            if (trace == null)
                return;

            // we are clear to stop the trace
            trace.stop(date_time);
        }
    }

    private void processClearTrace(String application, String location)
    {
        synchronized (trace_files)
        {
            // get local trace object, continue only if we have one
            TraceFile trace = trace_files.get(location);
            if (trace == null)
                return;

            // we are clear to clear the trace
            trace.clear();
        }
    }

    private void processStartNewTrace(String application, String location)
    {
        synchronized (trace_files)
        {
            // get local trace object, continue if we found one initialized earlier as this may have 
            // been created due to an init or log command and not start
            TraceFile trace = trace_files.get(location);
            if (trace == null)
            {
                // init trace with these identifiers.  we do not start it here as we
                // only want to rotate
                trace = trace_file_factory.constructTrace(location, application);

                // add trace to list of application traces.
                trace_files.put(location, trace);
            }

            // start a new trace without changing its start date
            trace.startNew();
        }
    }

    private void processInfoTrace(String application, String location, DateTime date_time, String message)
    {
        TraceFile trace = null;

        synchronized (trace_files)
        {
            // get local trace object, create new one if we doesnt yet have one
            trace = trace_files.get(location);
            if (trace == null)
            {
                // init trace with these identifiers
                trace = trace_file_factory.constructTrace(location, application);

                // add trace to list of application traces.
                trace_files.put(location, trace);

                // start new trace
                trace.start(date_time);
            }
        }

        // log the message
        trace.log(date_time, message);
    }

    private void processAEventRecordTrace(String application, String location, DateTime date_time, EventRecord event_record)
    {
        if (event_record != null)
        {
            // get discriminators and other trace parameters
            ((Utf8) event_record.getSupportInterface()).toString();
            ((Utf8) event_record.getEventId()).toString();
            String title = ((Utf8) event_record.getTitle()).toString();
            String msgs = ((Utf8) event_record.getMessage()).toString();
            // Each parameter is substituted into both title and message; for example, with params
            // ["a","b"], "%2 then %1" becomes "b then a".
            Utf8[] params = event_record.getParams().toArray(new Utf8[0]);
            String formatted_title = format(title, params);
            String formatted_msg = format(msgs, params);

            CharSequence stack_trace = event_record.getExceptionStackTrace();
            ExceptionStackTraceWrapper exception = null;
            if (stack_trace != null)
                exception = new ExceptionStackTraceWrapper(stack_trace);

            ByteBuffer bin_data = event_record.getBinaryData();
            byte[] bin_data_arr = null;
            if (bin_data != null)
                bin_data_arr = bin_data.array();

            TraceFile trace = null;
            synchronized (trace_files)
            {
                trace = trace_files.get(location);
                if (trace == null)
                {
                    trace = trace_file_factory.constructTrace(location, application);

                    trace_files.put(location, trace);

                    // start the trace
                    trace.start(date_time);
                }
            }

            // Creating the file on demand here mirrors processInfoTrace, so event records also
            // start a trace implicitly.
            trace.log(date_time, formatted_title, formatted_msg, bin_data_arr, null, exception);
        }
    }

    private static boolean isWithinDirectory(String base_dir, String path)
    {
        try
        {
            // A null base becomes the current working directory once resolved to an absolute path.
            Path base = Paths.get(base_dir == null ? "" : base_dir).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so "/trace2/x" is not treated as
            // inside "/trace".
            return target.startsWith(base) && !target.equals(base);
        }
        catch (InvalidPathException e)
        {
            return false;
        }
    }

    private static String replace(String input, String marker, Object parameter)
    {
        String result = input;
        int marker_len = marker.length();
        int idx = 0;

        String str_parameter;
        if (parameter != null)
            str_parameter = parameter.toString();
        else
            str_parameter = "(null)";

        // Scanning resumes after the inserted text, so a parameter containing the marker is not
        // replaced again.
        while ((idx = result.indexOf(marker, idx)) > -1)
        {
            result = result.substring(0, idx) + str_parameter + result.substring(idx + marker_len);
            idx += str_parameter.length();
        }
        return result;
    }

    private static String format(String template, Object data[])
    {
        String result = template;

        // replace flags with parameter values. JRE flags indexes count from 0, ours from 1
        for (int i = data.length; i > 0; i--)
        {
            String marker = "%" + i;
            result = replace(result, marker, data[i - 1]);
        }
        // "%n" is expanded last, after all numeric markers, into the platform line separator.
        result = replace(result, "%n", System.getProperty("line.separator"));
        return result;
    }

    private void recordPerfMonCounters(String application, long orig_data_length)
    {
        // update message event received counter
        PerfMonManager.updateTraceEventsReceived();

        // update total payload counter
        PerfMonManager.updateTraceBytesReceived(orig_data_length);

        // update message event received counter for this application
        PerfMonManager.updateTraceEventsReceived(application);

        // update total payload counter for this application
        PerfMonManager.updateTraceBytesReceived(application, orig_data_length);
    }

    private static class LocalTraceFileFactory extends ATraceFactory<TraceFile>
    {
        @Override
        public TraceFile constructTrace(String instance_name, String app_name)
        {
            // Every file created by this handler is constructed with the third argument set to
            // true.
            return new TraceFile(instance_name, app_name, true);
        }
    }

    /**
     * Carries a remote stack trace as text, so TraceFile can print it through the ordinary
     * Throwable path.
     */
    private static class ExceptionStackTraceWrapper extends Throwable
    {
        private CharSequence stack_trace = null;

        public ExceptionStackTraceWrapper(CharSequence stack_trace)
        {
            this.stack_trace = stack_trace;
        }

        @Override
        public void printStackTrace(PrintWriter s)
        {
            // Only the PrintWriter overload is overridden; other printStackTrace overloads keep
            // the default Throwable output.
            s.println(stack_trace);
        }
    }
}

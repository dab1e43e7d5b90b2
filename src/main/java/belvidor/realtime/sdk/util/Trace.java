/*
 * Deprecated trace writer that forwards everything to a TraceFile built by its constructors. The
 * log overloads all funnel into the six-argument log, which fills in a missing message type, wraps
 * any object in PRE tags and hands the result to TraceFile.log. traceEvent instead passes the raw
 * event, its exception and a PreTagFormatter so the trace file formats each parameter itself. The
 * log methods, traceEvent and the lifecycle calls lock the instance, so overloads calling one
 * another re-enter the same lock.
 */
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Writes trace output to a trace file.
 */
@Deprecated
public class Trace extends ATrace
{

    private TraceFile trace_file;
    
    /**
     * One formatter per Trace, reused by every traceEvent call; it needs no state beyond
     * FORMATTER_TAG.
     */
    private IParameterFormatter formatter = new PreTagFormatter ();

    private static final String FORMATTER_TAG = "PRE format=object";
    
    // ====================================================================
    // Class constructor methods.
    // ====================================================================

    /**
     * Instantiates a Trace object to write data to a trace file.
    **/
    @Deprecated
    public Trace (String instance_name, int max_file_size, int saved_file_window_files)
    {
        super (instance_name);        
        // Size and file-window values go straight to TraceFile; the application name is read from
        // App.getName() at construction.
        trace_file = new TraceFile (instance_name, App.getName(), max_file_size, saved_file_window_files, true);
    }
 
    /**
     * Instantiates a Trace object to write data to a trace file. 
     * @param instance_name The instance name.
     * @param nr_lines The trace file size is nr_lines * 100, with the number of files taken from the
     *                 numberOfTraceFiles property.
     */
    @Deprecated
    public Trace (String instance_name, int nr_lines)
    {
        super (instance_name);                
        // File size is nr_lines times 100, so 500 lines gives 50,000; the file count is read from
        // system properties when the object is built.
        trace_file = new TraceFile (instance_name, App.getName(), nr_lines * 100, SystemProperties.getNumberOfTraceFiles (),  true);
    }
        
    /**
     * Constructor.
     * @param instance_name The instance name.
     * @param is_local If <code>true</code>, the trace will be local, or global otherwise.
     */
    @Deprecated
    public Trace (String instance_name, boolean is_local)
    {
        super (instance_name);
        trace_file = new TraceFile (instance_name, is_local);
    }
        
    /**
     * Constructor for a local trace.
     * @param instance_name The instance name.
     */
    @Deprecated
    public Trace (String instance_name)
    {
        this (instance_name, true);
    }

    /**
     * Constructor without a trace file.
     */
    protected Trace()
    {
        // Leaves trace_file null; start() tests for that and does nothing, while the other
        // delegating methods dereference it directly.
        super ("Uninitialised Trace");
    }       
    
    @Override
    public boolean isTracing()
    {
        return trace_file.isTracing ();
    }
    
    @Override
    public void updateGlobalState()
    {
        trace_file.updateGlobalState();
    }
        
    /**
     * Using object logging.
     */
    @Override
    public synchronized void log
    (
        DateTime    date_time, 
        String      desc, 
        Object      obj,
        byte[]      raw_dump, 
        String      message_type, 
        Throwable   e
    )
    {        
        // A null message type is derived: an Iso8583 object yields its message type as text,
        // anything else an empty string. A caller-supplied type, even an empty one, is used
        // unchanged.
        if (message_type == null)
        {            
            if (obj instanceof Iso8583 )
                message_type = Iso8583.MsgType.toString (((Iso8583)obj).getMsgType());                            
            else
                message_type = "";
        }

        String obj_param = null;
        // Wraps the object's string form, e.g. x becomes <PRE format=object>x</PRE format=object>;
        // a null object stays null rather than becoming the text null.
        if (obj != null)
            obj_param = "<" + FORMATTER_TAG + ">" + obj + "</" + FORMATTER_TAG + ">";

        trace_file.log (date_time, desc, obj_param, raw_dump, message_type, e);
    }    
    
    /**
     * Using object logging.
     */
    public synchronized void log
    (
        DateTime   date_time, 
        String     desc, 
        Object     obj,
        byte[]     raw_dump, 
        String     message_type 
    )
    {        
        log (date_time, desc, obj, raw_dump, message_type, null);
    }
    
    /**
     * Using object logging.
     */
    public synchronized void log
    (
        DateTime   date_time, 
        String     desc, 
        Object     obj,
        byte[]     raw_dump
    )
    {        
        log (date_time, desc, obj, raw_dump, null);
    }   
  
    /**
     * Using object logging.
     */
    public synchronized void log (String desc, Object obj, byte[] raw_dump)
    {
        log (null, desc, obj, raw_dump, null);
    }  
    
    /**
     * Using object logging.
     */
    public synchronized void log (String desc, Object obj, byte[] raw_dump, String messageType)
    {
        log (null, desc, obj, raw_dump, messageType);
    }
    
    public synchronized void log (String desc)
    {
        // The cast picks the (String, Object, byte[]) overload; an uncast null would match both it
        // and (String, Object, String) and not compile.
        log (desc, null, (byte[])null);
    }
    
    public synchronized void log (String desc, byte[] raw_dump)
    {
        log (desc, null, raw_dump);
    }  
    
    public synchronized void log (String desc, Object obj)
    {
        // Same cast, needed for the same overload choice.
        log (desc, obj, (byte[])null);

    }    
    
    /**
     * Log the message passed in as an object.
     */
    public synchronized void log (String desc, Object obj, String messageType)
    {
        // Resolves to the (String, Object, byte[], String) overload, passing no raw dump.
        log (desc, obj, null, messageType );
    }
        
    public synchronized void traceEvent (AEventRecord event)
    {
        // Desensitizing is decided per call from system properties, so changing that setting
        // affects later events without a new Trace.
        trace_file.traceRawEvent 
        (
            event, 
            getException (event), 
            formatter, 
            SystemProperties.shouldDesensitizeEventData ()
        );
    }
    
    @Override
    public synchronized void start()
    {
        if (trace_file != null)
            trace_file.start();
    }

    @Override
    public synchronized void stop ()
    {
        trace_file.stop ();
    }
        
    @Override
    public synchronized void clear()
    {
        trace_file.clear ();
    }
    
    @Override
    public synchronized void startNew()
    {
        trace_file.startNew ();
    } 
    
    /**
     * The instance name already went to the superclass constructor, so nothing is done here.
     */
    @Override
    public void init(String instance_name)
    {
    }
        
    protected Throwable getException (AEventRecord event)
    {
        ExceptionContext context =
            (ExceptionContext) event.getContext (ExceptionContext.class);
        
        // Null when the event carries no ExceptionContext, in which case the trace file gets no
        // throwable.
        return context == null ? null : context.getException ();        
    }
    
    private class PreTagFormatter implements IParameterFormatter
    {
        @Override
        public String format (Object param, Object source)
        {
            // A Class source counts as preformatted only for ExceptionContext or a subclass,
            // whatever the parameter; any other source wraps every parameter that is neither
            // String nor Number. Example: Integer 42 from a non-Class source returns 42, a Date is
            // wrapped in PRE tags. param must be non-null since toString is called on it.
            boolean preformatted = false;

            // Log content is preformatted for exception contexts and 
            // for params that are neither strings nor numbers.
            if (source instanceof Class)
            {
                if (source != null && 
                    ExceptionContext.class.isAssignableFrom ((Class) source))
                {
                    preformatted = true;
                }
            }
            else if (!(param instanceof String) && !(param instanceof Number))
                preformatted = true;
                    
            if (preformatted)
                return "<" + FORMATTER_TAG + ">" + 
                       param.toString() +
                       "</" + FORMATTER_TAG + ">"; 
            else
                return param.toString();  
        }
    }
    
}

package belvidor.realtime.sdk.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import belvidor.realtime.Version;
import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * <p>
 * 	Interface for classes that provide trace file logging
 * </p>
 *
 */
public abstract class ATrace
{
	/**
	 * The name of the trace instance
	 */
	private String instance_name = null;

	/**
	 * The name of the application that created the trace instance
	 */
	private String app_name = null;

	/**
	 * If the trace instance is open and turned on
	 */
	private boolean started = false;

	/**
	 * A marker to show the end of a log message
	 */
	private static final String TRACE_ENTRY_END = "<!--EOM-->";

	/**
	 * The length of TRACE_ENTRY_END
	 */
	private static final int TRACE_ENTRY_END_LEN = TRACE_ENTRY_END.length();

	/**
	 * <p>
	 * 	If this trace instance is contained within the node of the caller.
	 * </p>
	 */
	private boolean is_local = true;

	/**
	 * The marker output when we do not know what the parameter is.
	 */
	private static final String UNKNOWN_PARAM = "&lt;[unknown]&gt;";

	/**
	 * The list of classes and the HTML begin and end tags we need to put around instances of the classes.
	 */
	private static Hashtable tag_wrappers = new Hashtable();

	/**
	 * The text for a preformatted tag.
	 */
	private static final String PRE_TXT = "PRE format=object";

	/**
	 * The beginning HTML tag for formatted text.
	 */
	private static final String PRE_BGN_TAG = "<" + PRE_TXT + ">";

	/**
	 * The ending HTML tag for formatted text.
	 */
	private static final String PRE_END_TAG = "</" + PRE_TXT + ">";

	static
	{
		// Any logged object that is an IMessage is wrapped in preformatted tags;
		// getFormattedString later restores exactly these tags after escaping, so a different tag
		// text here would appear escaped in the output.
		tag_wrappers.put(IMessage.class, new Tags(PRE_BGN_TAG, PRE_END_TAG));
	}

	/**
	 * <p>
	 * 	Constructs a instance of a Trace.
	 * </p>
	 *
	 * @param instance_name An unique name for this Trace.
	 * @param app_name The name of the application creating this TraceFile.
	 */
	protected ATrace(String instance_name, String app_name)
	{
		// The name is stored before init() runs, so init() and the header code can already read
		// it.
		this.instance_name = instance_name;

		this.app_name = app_name;
		
		// A null application name becomes "[unknown]", so the header and details sections always
		// have text to escape.
		if (this.app_name == null)
		{
			this.app_name = "[unknown]";
		} 
		
		// init() is abstract and is called from the constructor, so it runs before any subclass
		// field initialisers; a subclass init() must not rely on its own fields having been set.
		init(instance_name);
	}

	/**
	 * <p>
	 * 	Constructs a instance of a Trace.
	 * </p>
	 *
	 * @param instance_name An unique name for this Trace.
	 */
	@Deprecated
	protected ATrace(String instance_name)
	{
		// Delegates with a null application name, which the main constructor turns into
		// "[unknown]".
		this(instance_name, null);
	}

	/**
	 * <p>
	 * 	Called when something needs to be logged to the trace instance.
	 * </p>
	 *
	 * @param date_time The date and time of the entry being logged.
	 * @param desc The description explaining what the obj contains.
	 * @param obj The message to be logged.
	 * @param raw_dump A byte array to be appended to the message.
	 * @param message_type An optional parameter specifying the type of message.
	 * @param exception An optional exception to append to the message.
	 */
	public abstract void log(DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type, Throwable exception);

	/**
	 * <p>
	 * 	Called when something needs to be logged to the trace instance, an event log trace.
	 * </p>
	 *
	 * Default implementation is to dispatch to {@link #log(DateTime, String, Object, byte[], String, Throwable)}
	 *
	 * @param date_time The date and time of the entry being logged.
	 * @param desc The description explaining what the obj contains.
	 * @param obj The message to be logged.
	 * @param raw_dump A byte array to be appended to the message.
	 * @param message_type An optional parameter specifying the type of message.
	 * @param exception An optional exception to append to the message.
	 * @param event The event record that needs to be logged.
	 */
	public void log(DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type, Throwable exception, AEventRecord event)
	{
		// Subclasses that do not care about the event record get the plain log call with the event
		// dropped.
		log(date_time, desc, obj, raw_dump, message_type, exception);
	}
	
	/**
	 * <p>
	 * Called to trace out a raw event. 
	 * </p>
	 * 
	 * The default implementation of this function is to:
	 * <ul>
	 *   <li>take {@link AEventRecord#getData() event.getData()} and treat it as a hexdump, </li>
	 *   <li>take the formatted title of the event as the description and the formatted message
	 *       as the object to be logged (or, for the added information event, take the message type,
	 *       description and object from the event parameters),</li>
	 *   <li>call {@link #log(DateTime, String, Object, byte[], String, Throwable, AEventRecord)} with the above
	 *       description, payload and binary hex. </li>
	 * </ul>
	 * 
	 * <p>
	 * Tracer implementations can override this function to provide a clearer description for the event.
	 * Tracers configured for remote tracing must override it.
	 * </p>
	 * 
	 * @param event the event record being traced
	 * @param exception An optional exception to append to the message.
	 * @param formatter the user's formatting callback
	 * @param desensitize_event_data whether the event data should be desensitized
	 */
	public void traceRawEvent(AEventRecord event, Throwable exception, IParameterFormatter formatter, boolean desensitize_event_data)
	{
		// A remote tracer has no use for the local formatting below, so calling the base version
		// on one fails at once.
		if (!isLocal())
		{
			// If we are not local, we have to override this function.
			//
			throw new XIllegalState(
				"ATrace.traceRawEvent() cannot be called on an instance of a subclass of ATrace, " +
				"configured for remote tracing," +
				"if it does not override traceRawEvent()."
			);
		}

		// Get the data out of the event
		//
		DateTime date_time = new DateTime(new Date(event.getTimeStamp()));
		// The event data becomes the raw hex dump and may be null, in which case no binary section
		// is written.
		byte[] data = event.getData();
		// Parameters are read for every event, though only the added information event uses them.
		String[] msgs = event.getParameters(formatter, desensitize_event_data);

		// The added information event carries the message type, description and detail as its parameters;
		// for all other events the formatted title and message are used.
		String prepend;
		String event_intro;
		String event_detail;

		// For this event id the first three parameters must be present, or the indexing below
		// throws ArrayIndexOutOfBoundsException.
		if (event.getEventId() == 1073741848)
		{
			prepend 		= 	msgs[0];
			event_intro	= msgs[1];
			event_detail	= msgs[2];
		}
		else
		{
			// A null message type lets getTraceString work the type out from an Iso8583 object, or
			// leave the description without a prefix.
			prepend = null;
			event_intro 	= 	event.getFormattedTitle(Locale.getDefault(), desensitize_event_data);
			event_detail 	= 	event.getFormattedMessage(Locale.getDefault(), formatter, desensitize_event_data);
		}

		// final call: do the dispatch.
		//
		log(date_time, event_intro, event_detail, data, prepend, exception, event);
	}

	/**
	 * <p>
	 * 	Sets the status of the trace instance to start (the trace instance may
	 * 	be have been started before being handed out)
	 * </p>
	 */
	public synchronized void start()
	{
		// Only this flag gates output; getTraceString returns null while it is false.
		started = true;
	}

	/**
	 * <p>
	 * 	Sets the status of the trace instance to stop.
	 * </p>
	 */
	public synchronized void stop()
	{
		started = false;
	}

	/**
	 * <p>
	 * 	Removes the existing log entries. Does nothing by default.
	 * </p>
	 */
	public synchronized void clear()
	{
	}

	/**
	 * <p>
	 * 	Tells the trace it is now OK to start a new trace file for the trace. This really only applies to local trace files.
	 * </p>
	 */
	public synchronized void startNew()
	{
	}

    /**
     * <p>
     *  Called when the garbage collector has determined that the Trace instance is no longer reachable, and has thus been
     *  garbage collected (or is being garbage collected)
     * </p>
     *
     * <p>
     *  We thus need to ensure that the trace is stopped before garbage collection.
     * </p>
     */
	@Override
    protected void finalize()
    {
        // The stop() call, and the lock it takes, is skipped for a trace that was never started or
        // is already stopped.
        if (!started)
        {
            return;
        }

        stop();
    }

	/**
	 * <p>
	 * 	Returns whether the trace instance is currently tracing and has the ability to do so.
	 * </p>
	 *
	 * @return If the trace instance is tracing.
	 */
	public boolean isTracing()
	{
		// Read without the lock, so a caller may see a value just before a concurrent start() or
		// stop() takes effect.
		return started;
	}

	/**
	 * <p>
	 * 	Returns the name of the trace instance.
	 * </p>
	 *
	 * @return The name of the trace instance
	 */
	public String getInstanceName()
	{
		return instance_name;
	}

	/**
	 * <p>
	 * 	Sets the name of the trace instance.
	 * </p>
	 *
	 * @param instance_name The name of the trace instance
	 */
	protected void setInstanceName(String instance_name)
	{
		// Only the field changes; a header that has already been produced keeps the old name.
		this.instance_name = instance_name;
	}

	/**
	 * <p>
	 * 	Returns if the trace instance is local to the caller.
	 * </p>
	 *
	 * @return If the trace instance is local to the caller
	 */
	public boolean isLocal()
	{
		return is_local;
	}

	/**
	 * <p>
	 * 	Sets if the Trace instance is local to the caller.
	 * </p>
	 *
	 * @param is_local Whether the Trace instance is local to the caller.
	 */
	public void setLocal(boolean is_local)
	{
		this.is_local = is_local;
	}

	/**
	 * <p>
	 * 	Updates the state of any global variables.
	 * </p>
	 *
	 * <p>
	 * 	In particular, when the Security and Routing Managers usage succeeds/fails, this method should update their respective statics.
	 * </p>
	 */
	public void updateGlobalState()
	{
		//
		// By default does nothing.
		//
	}

	/**
	 * <p>
	 * 	Initialises the instance and readies it for logging.
	 * </p>
	 *
	 * <p>
	 * 	Whilst this could of been put in the "start()" method it would of required all subclasses to have to call
	 * 	this instead of start(). Makes the code more defensive.
	 * </p>
	 *
	 * @param instance_name The name of the trace instance
	 */
	protected abstract void init(String instance_name);

    /**
     * <p>
     *  Outputs the logged object in a string format
     * </p>
     *
     * @param date_time The date and time the log request was made
     * @param desc The description for the logged entry
     * @param obj The object that is being logged.
     * @param raw_dump The raw data (as a byte array) to be appended to the logged object.
     * @param message_type The type of message being logged
     * @param exception An optional exception to append to the message.
     * @param additional_info Additional data for the trace
     *
     * @return The string we would write to the output for this log
     */
	protected final synchronized String getTraceString(DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type, Throwable exception, String additional_info) throws Exception
	{
		// If we are currently not started or there is no output, don't write anything.
		//
		if (!started || desc == null)
		{
			// A null result means nothing should be written; callers must handle null and not
			// write "null".
			return null;
		}

		TraceStringBuffer string_buffer = new TraceStringBuffer();
		String raw_dump_str = null;

		if (raw_dump != null)
		{
			// The hex dump is built once and used either as the main body (no object) or as a
			// nested "binary data" section.
			raw_dump_str = Format.toHexDump(raw_dump, "");
		}

		String	stack_trace = null;
		
		if (exception != null)
		{
			stack_trace = Format.toStackBackTrace(exception);
		}
				
		String level1 = null;		
		String level2 = null,  level2b = null;		
		String level2_name = null, level2b_name = null;		
				
		// With no object there are three cases: dump present (dump is the body and the stack trace
		// is nested), only an exception (stack trace is the body), or neither (a one-line entry).
		if (obj == null)
		{	
			if (raw_dump_str != null)
			{
				level1 = PRE_BGN_TAG + raw_dump_str + PRE_END_TAG;
				level2 = stack_trace;
				level2_name = "stack trace";
			}
			else if (stack_trace != null)
			{
				level1 = PRE_BGN_TAG + stack_trace + PRE_END_TAG;
			}
		}
		else
		{			
			//
			// If an obj was specified, we might have to include the raw_dump and exception
			// as well, so lets work out what, if anything, is required for each.
			//			
			if (message_type == null && obj instanceof Iso8583)
			{
				// The message type is taken from an Iso8583 object only when the caller gave none;
				// an explicit type always wins.
				message_type = Iso8583.MsgType.toString(((Iso8583)obj).getMsgType());
			}

			// The unknown-parameter marker is stripped from the start of the description so it
			// does not show in the entry title.
			if (desc.startsWith(UNKNOWN_PARAM))
			{
				desc = desc.substring(UNKNOWN_PARAM.length());
				desc = desc.trim();
			}

			// An empty type or the unknown marker adds no prefix; otherwise for example type
			// "0200" and desc "Auth" give "<0200> Auth", which is escaped later.
			if (message_type != null && message_type.length() > 0 && !message_type.equals(UNKNOWN_PARAM))
			{
				desc = "<" + message_type + "> " + desc;
			}
			
			// wrap() adds the IMessage preformatted tags when they apply; the tags survive because
			// getFormattedString restores them after escaping.
			level1 = wrap(obj); 		

			if (raw_dump_str != null)
			{
				// With both a dump and an exception the dump takes the first nested section and
				// the stack trace the second (postCb/postDb).
				level2 = raw_dump_str;
				level2_name = "binary data";
				level2b = stack_trace;
				level2b_name = "stack trace";
			}
			else
			{
				level2 = stack_trace;
				level2_name = "stack trace";
			}
		}

		//
		// We have everything we need, so lets write it out.
		//
		string_buffer.println("");

		if (level1 == null)
		{
			// A plain entry has no expandable body, so it is written as a single DIV with no
			// toggle link.
			String message = "[" + ATrace.getDateStr(date_time) + "] - " + safeEscapeParameter(desc);

			string_buffer.println("<DIV>" + message + "</DIV>");
		}
		else	
		{
			String message = "[" + ATrace.getDateStr(date_time) + "] - " +
				"<a href=\"javascript://\" onClick=\"toggle(this)\">" + safeEscapeParameter(desc) + "</a>";

			// These ids must match the ids the header's toggle() and changeSetting() scripts look
			// for (postA/postB, postC/postD, postCb/postDb).
			string_buffer.println("<DIV id=\"postA\">" + message);
			              
			string_buffer.println("<DIV id=\"postB\"><UL>");

			// print, not println: the body carries its own line breaks and the closing markup
			// comes straight after it.
			string_buffer.print(getFormattedString(level1));

			if (level2 != null)
			{
				//
				// Start the level2 div
				//
				string_buffer.println("<DIV  id=\"postC\">" +
					"<a href=\"javascript://\" onClick=\"toggle(this)\">" + level2_name + "</a>");
				string_buffer.println("<DIV id=\"postD\"><UL><" + PRE_TXT +">");

				string_buffer.print(getFormattedString(level2));

				//
				// End level2 div.
				//
				string_buffer.println("</" + PRE_TXT + "></UL>" + "</DIV>" + "</DIV>");

				if (level2b != null)
				{
					//
					// Start the level2b div
					//
					string_buffer.println("<DIV  id=\"postCb\">" +
						"<a href=\"javascript://\" onClick=\"toggle(this)\">" + level2b_name + "</a>");
					string_buffer.println("<DIV id=\"postDb\"><UL><" + PRE_TXT +">");

					string_buffer.print(getFormattedString(level2b));

					//
					// End level2b div.
					//
					string_buffer.println("</" + PRE_TXT + "></UL>" + "</DIV>" + "</DIV>");
				}
			}

			if (additional_info != null)
			{
				string_buffer.println("<P>");

				string_buffer.println(safeEscapeParameter(additional_info));

				string_buffer.println("</P>");
			}

			//
			// End level1 div.
			//
			string_buffer.println("</UL><HR>" + "</DIV>");

			//
			//  End post div.
			//
			string_buffer.println("</DIV>");
		}	
		
		// Every entry, plain or expandable, ends with this marker so a reader of the file can
		// split it into entries.
		string_buffer.print(TRACE_ENTRY_END);	
		
        return string_buffer.toString();
	}

    /**
     * <p>
     *  Outputs the logged object in a string format
     * </p>
     *
     * @param date_time The date and time the log request was made
     * @param desc The description for the logged entry
     * @param obj The object that is being logged.
     * @param raw_dump The raw data (as a byte array) to be appended to the logged object.
     * @param message_type The type of message being logged
     * @param exception An optional exception to append to the message.
     *
     * @return The string we would write to the output for this log
     */
	protected final synchronized String getTraceString(DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type, Throwable exception) throws Exception
	{
		// Same output as the full overload, with no additional-information paragraph.
		return getTraceString(date_time, desc, obj, raw_dump, message_type, exception, null);
	}

	/**
	 * <p>
	 * 	Gets the header information for the html file
	 * </p>
	 */
	protected synchronized String getHeader() throws Exception
	{
		TraceStringBuffer string_buffer = new TraceStringBuffer();

		// The version string must be at least seven characters long, or substring throws
		// StringIndexOutOfBoundsException. The handleClick and openSelected scripts appear twice;
		// the later definitions replace the earlier ones in the browser.
		String[] header =
		{
			"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Strict//EN\">",
			"<!Realtime " + Version.version.substring(0, 7) + " Trace File: " + instance_name + ">",
			"<html>",
			"<head>",
			"<style type=\"text/css\">",
			"",
			"A { font-family:Verdana, Arial; font-size:9.0pt; }",
			"A:visited { color:#0000FF }",
			"",
			"U { cursor:hand }",
			"P { font-family:Verdana, Arial; font-size:9.0pt; }",
			"HR { color:#527573; height:1px }",
			"TD { font-family:Verdana, Arial; font-size:9.0pt; }",
			"DIV { color:blue; text-decoration:none; font-family:Verdana, Arial; font-size:9.0pt; }",
			"DIV DIV { color:black; cursor:text; display:none; text-decoration:none }",
			"DIV DIV DIV { color:blue; cursor:text; display:block; font-family:Verdana,Arial; font-size:9.0pt; }",
			"DIV DIV DIV DIV { color:black; cursor:text; display:none; text-decoration:none }",
			"",
			".header { background-color:#FFFFFF; height:88px; padding-left:8px; }",
			".content { padding:10px }",
			".pretext { font-family:Courier New; white-space:pre; }",
			".navlink { cursor:hand; text-decoration:underline; }",
			"",
			"</style>",
			"",
			"<script>",
			"",
			"function handleClick()",
			"{",
			"\tel=event.srcElement;",
			"\tif (el.id!=\"clickable\") ",
			"\t\treturn; ",
			"\tif (!changeSetting(el,\"postC\",true) && !changeSetting(el,\"postCb\",true)) ",
			"\t\tchangeSetting(el,\"postA\",true);",
			"\tevent.cancelBubble=true",
			"}",
			"",
			"/*----------------------------------------------------------------------------*/",
			"",
			"function openSelected()",
			"{ ",
			"\ts = document.selection; ",
			"\tif ((s == null) || (s.type != \"Text\")) ",
			"\t\treturn; ",
			"\tp=s.createRange().parentElement(); ",
			"\tif ((p==null)||(p.parentElement==null))",
			"\t\treturn; ",
			"\tp=p.parentElement.parentElement; ",
			"\tchangeSetting(p,\"postA\",false); ",
			"\tchangeSetting(p,\"postC\",false);",
			"\tchangeSetting(p,\"postCb\",false);",
			"}",
			"",
			"function handleClick()",
			"{",
			"\tel=event.srcElement;",
			"\tif (el.id!=\"clickable\") ",
			"\t\treturn; ",
			"\tif (!changeSetting(el,\"postC\",true) && !changeSetting(el,\"postCb\",true)) ",
			"\t\tchangeSetting(el,\"postA\",true);",
			"\tevent.cancelBubble=true",
			"}",
			"",
			"/*----------------------------------------------------------------------------*/",
			"",
			"function openSelected()",
			"{ ",
			"\ts = document.selection; ",
			"\tif ((s == null) || (s.type != \"Text\")) ",
			"\t\treturn; ",
			"\tp=s.createRange().parentElement(); ",
			"\tif ((p==null)||(p.parentElement==null))",
			"\t\treturn; ",
			"\tp=p.parentElement.parentElement; ",
			"\tchangeSetting(p,\"postA\",false); ",
			"\tchangeSetting(p,\"postC\",false);",
			"\tchangeSetting(p,\"postCb\",false);",
			"}",
			"",
			"/*----------------------------------------------------------------------------*/",
			"",
			"function changeSetting(el,id,toggle)",
			"{ ",
			"\twhile (true)",
			"\t{ ",
			"\t\tif (el==null) ",
			"\t\t\treturn false;",
			"\t\tif (el.id==id) ",
			"\t\t\tbreak; ",
			"\t\tel=el.parentElement;",
			"\t}",
			"\tels=el.children; ",
			"\tfor(i = 0;i<els.length;i++)",
			"\t{",
			"\t\tel=els[i]; ",
			"\t\tst=el.style; ",
			"\t\tif (el.id==\"clickable\")",
			"\t\t\tcontinue; ",
			"\t\tif((\"\"==st.display)||(!toggle))",
			"\t\t{",
			"\t\t\tst.display=\"block\"; ",
			"\t\t\tif (toggle&&(id==\"postA\")) ",
			"\t\t\t\tel.parentElement.scrollIntoView(true);",
			"\t\t}",
			"\t\telse ",
			"\t\t\tst.display=\"\"",
			"\t} ",
			"\treturn true;",
			"}",
			"",
			"/*----------------------------------------------------------------------------*/",
			"",
			"function toggle(a)",
			"{",
			"  for(var i = 0; i < a.parentNode.childNodes.length; i++)",
			"  {",
			"   var n = a.parentNode.childNodes[i];",
			"   if(n.id == \"postB\" || n.id == \"postD\" || n.id == \"postDb\")",
			"    {",
			"     if(n.style.display != \"block\")",
			"     {",
			"       n.style.display = \"block\";",
			"     }",
			"     else",
			"     {",
			"       n.style.display = \"none\";",
			"     }",
			"     if(n.id == \"postB\")",
			"     {",
			"       a.parentNode.scrollIntoView(true);",
			"      }",
			"     }",
			"  }",
			"}",
        	"",
        	"/*----------------------------------------------------------------------------*/",
			"",
        	"document.onclick=handleClick",
			"",
        	"</script>",
			"</head>",
			"",
			"<body leftmargin=\"0\" topmargin=\"0\">",
			"",
			"<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">",
			"<tr>",
			"<td height=\"88\" valign=middle class=\"header\"><a name=\"top\">",
			"<table width=\"100%\" border=\"0\" cellspacing=\"2\" cellpadding=\"0\">",
			"<tr>",
			"<td width=\"145\" valign=\"top\"><strong>Database Server:</strong></td>",
			"<td>" + safeEscapeParameter(SystemProperties.getDatabaseServerName()) + "</td>",
			"</tr>",
			"<tr>",
			"<td width=\"145\" valign=\"top\"><strong>Application:</strong></td>",
			"<td>" + safeEscapeParameter(app_name) + "</td>",
			"</tr>",
			"<tr>",
			"<td width=\"145\" valign=\"top\"><strong>Trace Instance:</strong></td>",
			"<td>" + safeEscapeParameter(instance_name) + "</td>",
			"</tr>",
			"<tr>",
			"<td width=\"145\" valign=\"top\"><strong>File Created:</strong></td>",
			"<td>" + safeEscapeParameter(getDateStr()) + "</td>",
			"</tr>",
			"</table>",
			"</a></td>",
			"</tr>",
			"",
			"<tr>",
			"<td class=\"bar\">&nbsp;</td>",
			"</tr>",
			"<tr>",
			"<td class=\"content\">",
      	};

		// Each header line ends with a newline; the body and table tags are left open for the
		// entries that follow.
		for (int i = 0; i < header.length; i++)
		{
			string_buffer.println(header[i]);
		}

		return string_buffer.toString();
	}

	/**
	 * <p>
	 * 	Gets a string representation of the Version SDK information
	 * </p>
	 *
	 * @return A string containing Version details.
	 */
	protected synchronized String getBelvidorDetails()
	{
		TraceStringBuffer string_buffer = new TraceStringBuffer();

		string_buffer.println("<p><DIV id=\"postA\">" +
			"<a href=\"javascript://\" onClick=\"toggle(this)\">Realtime " + Version.version + "</a>");
		// XMP shows its content literally, yet the values are still escaped, so entities in them
		// appear as written.
		string_buffer.println("<DIV id=\"postB\"><UL><XMP>");
		string_buffer.println("Database Server:      " + safeEscapeParameter(SystemProperties.getDatabaseServerName()));
		string_buffer.println("Application:          " + safeEscapeParameter(app_name));
		string_buffer.println("Application Version:  " + safeEscapeParameter(AVersion.getGlobalVersionString()));
		string_buffer.println("Trace Instance:       " + safeEscapeParameter(instance_name));
		string_buffer.println("</XMP></UL><HR>" + "</DIV>");
		string_buffer.println("</DIV></p>");

		return string_buffer.toString();
	}

	/**
	 * <p>
	 * 	Gets the current date/time as a string in the format of "MMM dd HH'h'mm:ss.SSS".
	 * </p>
	 *
	 * @return The formatted date/time string.
	 */
	protected static String getDateStr()
	{
		// Takes the current time at the moment of the call, so the header's "File Created" time is
		// when the header was built.
		DateTime date_time = new DateTime();

		return getDateStr(date_time);
	}

	/**
	 * <p>
	 * 	Gets a formatted string of the date/time object in the format of "MMM dd HH'h'mm:ss.SSS".
	 * </p>
	 *
	 * @param date_time The date/time object we wish to get the string for (the current time if null).
	 *
	 * @return The formatted date/time string.
	 */
	protected static String getDateStr(DateTime date_time)
	{
		if (date_time == null)
		{
			date_time = new DateTime();
		}

		// "HH'h'mm" prints a literal h between hours and minutes, for example "Mar 05
		// 14h07:09.123".
		String pretty_date = date_time.get("MMM dd HH'h'mm:ss.SSS");

        // The date is escaped here, and safeEscapeParameter later unescapes and re-escapes it,
        // which gives the same result.
        return Format.escapeHtmlEntities(pretty_date);
	}

	/**
	 * <p>
	 * 	Returns a small string explaining what has happened, to be displayed at the beginning of the trace message.
	 * </p>
	 *
	 * @param event_id The id of the event.
	 *
	 * @return The event message
	 */
	public static String getEventIntro(int event_id)
	{
		String str = null;

		// Only the low 16 bits go into the text, so for example an id of 0x40010005 reports as
		// event 5.
		int lo_word_portion = event_id & 0xFFFF ;
		
		// Types 0 and 4 count as information, 2 as a warning, and anything else as an error.
		switch (eventType(event_id))
		{
			case 0:
			case 4:
			{
				str = "Information event (" + lo_word_portion + ") was logged.";
				break;
			}

			case 2:
			{
				str = "Warning event (" + lo_word_portion + ") was logged.";
				break;
			}

			default:
			{
				str = "Error event (" + lo_word_portion + ") was logged.";
				break;
			}
		}

		return str;
	}

	/**
	 * Maps the two most significant bits of an event id to an event type.
	 */
	@Deprecated
	static short eventType(int id)
	{
		// The masked value is always between 0 and 3; the arithmetic shift gives negative ids top
		// bits 2 or 3, so they map to warning or error.
		switch ((id >> 30) & 3) {
		case 0: return 0;
		case 1: return 4;
		case 2: return 2;
		case 3: return 1;
		default: return 1;
	}
	}

	/**
	 * <p>
	 * 	Escapes the given text for HTML, leaving the preformatted text tags intact.
	 * </p>
	 *
	 * @param message The message to be formatted.
	 *
	 * @return The formatted message
	 */
	private static String getFormattedString(String message)
	{
		//
		// Everything is escaped first, then the escaped <PRE format=object> and </PRE format=object>
		// tags are turned back into real tags.
		//

		message = safeEscapeParameter(message);
		// Only the exact "PRE format=object" tag text is restored; any other escaped tag stays
		// escaped.
		message = replace(message, "&lt;" + PRE_TXT + "&gt;", PRE_BGN_TAG);
		message = replace(message, "&lt;/" + PRE_TXT + "&gt;", PRE_END_TAG);

        return message;
	}

	/**
	 *
	 *	<p>
	 *		Replaces every occurrence of a tag in input_str with the string value of the replacement object,
	 *		using a simple loop with indexOf.
	 *	</p>
	 *
	 * @param input_str			 - 	The input string in which to replace the occurrance of tags with the replacement string.
	 * @param replace_str_tag	 - 	The string to replace in input_str.
	 * @param replacement_object - 	The object's String representation to replace the replacement tag in the string ("(null)" if null).
	 *
	 * @return The input_str string with all tags replaced.
	 */
	private static String replace(String input_str, String replace_str_tag, Object replacement_object)
	{
		//
		// Set the return string to the input string:
		//
		String return_str = input_str;

		//
		// Get the length of the replace str tag to make things easier in that we don't have to check it every time:
		//
		int	replace_str_tag_len = replace_str_tag.length();

		int index = 0;

		// The search restarts from the start of the string each time, so a replacement that
		// contains the tag would loop forever; the two replacements used here do not contain their
		// search text.
		while ((index = return_str.indexOf(replace_str_tag)) > -1)
		{
            //
            // Take the characters before the tag, append the replacement, then the characters after the tag:
            //
            return_str = return_str.substring(0, index) + ((replacement_object != null) ? replacement_object.toString() : "(null)") + return_str.substring(index + replace_str_tag_len);
		}

		//
		// Return the result:
		//
        return return_str;
	}
	
	/**
	 * Adds the begin and end tags of every registered class the object is an instance of; with
	 * several matches the wrappers nest in Hashtable order.
	 */
	private static String wrap(Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		
		Class clazz = obj.getClass();
		
		String result = obj.toString();
		
		Enumeration enumeration = tag_wrappers.keys();
		
		while (enumeration.hasMoreElements())
		{
			Class key = (Class)enumeration.nextElement();

			if (key.isAssignableFrom(clazz))
			{
				Tags tags = (Tags)tag_wrappers.get(key);

				//
				// NOTE:
				//   The tags are added unescaped here; getFormattedString() keeps them intact
				//  when it escapes the rest of the content.
				//
				result = tags.begin_tag + result + tags.end_tag;
			}
		}
		
		return result;
	}

	/**
	 * <p>
	 * Parameters may already have been escaped with Format.escapeHtmlEntities(), so escaping them
	 * once more is not enough.
	 *</p>
	 *
	 * <p>
	 * Therefore all HTML entities are first unescaped into raw characters
	 * (using Format.unescapeHTMLEntities()) and the resulting string is then completely escaped using
	 * Format.escapeHtmlEntities().
	 * </p>
	 *
	 * @param param The String to be escaped
	 *
	 * @return The escaped parameter String
	 */
	private static String safeEscapeParameter(String param)
	{
		// Unescaping first keeps an input that is already escaped from being escaped twice; for
		// example "&amp;lt;" unescapes to "&lt;" and comes out as "&amp;lt;", not "&amp;amp;lt;".
		return Format.escapeHtmlEntities(Format.unescapeHTMLEntities(param));
	}
	
    /**
     * 
     * <p>
     *  A StringBuffer for outputting the trace string with additional functionality.
     * </p>
     *
     */
	private static class TraceStringBuffer
	{
        /**
         * StringBuffer is synchronized but is only used locally here; every line ends with "\n"
         * whatever the platform.
         */
        StringBuffer sb = new StringBuffer();
        
        final String _n = "\n";
        
        private void println(String s)
        {
            sb.append(s + _n);
        }
        
        private void print(String s)
        {
            sb.append(s);
        }

        @Override
        public String toString()
        {
            return sb.toString();
        }
    }
	
	private static class Tags
	{
		String begin_tag;
		String end_tag;
		
		Tags(String begin_tag, String end_tag)
		{
			this.begin_tag = begin_tag;
			this.end_tag = end_tag;
		}
	}
}

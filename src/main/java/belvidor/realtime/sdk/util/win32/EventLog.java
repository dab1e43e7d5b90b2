package belvidor.realtime.sdk.util.win32;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.util.AEventLog;
import belvidor.realtime.sdk.util.DynamicLibrary;
import belvidor.realtime.sdk.util.XFailedToLoadDynamicLibrary;
import belvidor.realtime.sdk.util.convert.Format;

public class EventLog extends AEventLog
{
	public static final short SUCCESS           = 0x0000;
	public static final short ERROR             = 0x0001;
	public static final short WARNING           = 0x0002;
	public static final short INFORMATION       = 0x0004;
	public static final short AUDIT_SUCCESS     = 0x0008;
	public static final short AUDIT_FAILURE     = 0x0010;

	public enum EEventLogType 
	{
		APPLICATION("Application"), SECURITY("Security"), SYSTEM("System");
		
		private EEventLogType(String string_event_log_type)
		{
			this.string_event_log_type = string_event_log_type;
		}
		
		public String toString()
		{
			return string_event_log_type;
		}
		
		private String string_event_log_type;
	}
	
	public enum EEventType
	{
		ERROR("Error", 0x0001), WARNING("Warning", 0x0002), INFORMATION("Information", 0x0004), 
			AUDIT_SUCCESS("Audit Success", 0x0008), AUDIT_FAILURE("Audit Failure", 0x0010);
		
		private EEventType(String string_event_type, int num_event_type)
		{
			this.string_event_type = string_event_type;
			this.num_event_type = num_event_type;
		}
		
		public int intValue()
		{
			return num_event_type;
		}
		
		public String toString()
		{
			return string_event_type;
		}

		private String   string_event_type;
		private int      num_event_type;
	}
	
	public static class EventRecord
	{		
		public long getRecordNumber()
		{
			return record_number;
		}
		
		public String getRecordNumberString()
		{
			return String.valueOf(record_number);
		}
		
		public long getTimeGenerated()
		{
			return time_generated;
		}
		
		public String getTimeGeneratedString(String time_format)
		{
			// The stored time is in seconds while Date expects milliseconds.
			Date date_generated = new Date(time_generated * 1000);
			SimpleDateFormat date_format = new SimpleDateFormat(time_format);
			return new String(date_format.format(date_generated));
		}
		
		public long getEventId()
		{
			return event_id;
		}
		
		public String getEventIdString()
		{
			// Only the low 16 bits are shown, which drops the severity and other flag bits kept in
			// the high word.
			return String.valueOf(event_id & 0xFFFF);
		}
		
		/**
		 * Any value not matched below, including the SUCCESS value 0, is reported as INFORMATION.
		 */
		public EEventType getEventType()
		{
			if (event_type == EEventType.ERROR.intValue())
			{
				return EEventType.ERROR;
			}
			else if (event_type == EEventType.WARNING.intValue())
			{
				return EEventType.WARNING;
			}
			else if (event_type == EEventType.AUDIT_SUCCESS.intValue())
			{
				return EEventType.AUDIT_SUCCESS;
			}
			else if (event_type == EEventType.AUDIT_FAILURE.intValue())
			{
				return EEventType.AUDIT_FAILURE;
			}
			else
			{
				return EEventType.INFORMATION;
			}
		}
		
		public String getEventSource()
		{
			return event_source;
		}
		
		public String getEventCategory()
		{
			return event_category.trim();
		}
		
		public String getComputerName()
		{
			return computer_name;
		}
		
		public String getEventDescription()
		{
			return event_description;
		}
		
		public String[] getEventParameters()
		{
			return event_parameters;
		} 
		
		public byte[] getEventData()
		{
			return event_data;
		}

		private EventRecord(long record_number, long time_generated, 
			long event_id, int event_type, String event_source, String event_category, 
			String computer_name, String description, String[] parameters, byte[] data)
		{
			this.record_number      = record_number;
			this.time_generated     = time_generated;
			this.event_id           = event_id;
			this.event_type         = event_type;
			this.event_source       = event_source;
			this.event_category     = event_category;
			this.computer_name      = computer_name;
			this.event_description  = description;
			this.event_parameters   = parameters;
			this.event_data         = data;
		}

		private  long	         record_number;
		private  long	         time_generated;
		private  long	         event_id;
		private  int	         event_type;
		private  String	         event_source;
		private  String	         event_category;
		private  String	         computer_name;
		private  String	         event_description;
		private  String[]        event_parameters;
		private  byte[]			 event_data;	
	}		
	
	public static class EventLogIterator implements Iterator<EventRecord>
	{
		public EEventLogType getEventLogType()
		{
			return event_log_type;
		}
		
		public boolean isDirectionForward()
		{
			return is_direction_forward;
		}

		/**
		 * A record is read from the log only when none is buffered, so calling hasNext more than
		 * once before next does not skip a record.
		 */
		public boolean hasNext()
		{
			if (iteration_done)
			{
				return false;
			}
			if (next_event_record != null)
			{
				return true;
			}
			next_event_record = readEvent(event_log_handle, event_log_type.toString(), is_direction_forward);
			if (next_event_record == null)
			{
				// The handle is closed as soon as the log runs out, so close and finalize must not
				// close it a second time.
				iteration_done = true;
				closeEventLogAfterRead(event_log_handle);
			}
			return (next_event_record != null);
		}

		public EventRecord next()
		{
			if (iteration_done)
			{
				throw new NoSuchElementException("The iterator has not more event records.");
			}
			if (next_event_record != null)
			{
				EventRecord temp_event_record = next_event_record;
				next_event_record = null;
				return temp_event_record;
			}

			// No record buffered yet, so read ahead and try again.
			if (hasNext())
			{
				// This recursion ends after one level, because hasNext either buffers a record or
				// marks the iteration as done.
				return next();
			}
			throw new NoSuchElementException("The iterator has not more event records.");
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException("The remove operation is not supported.");
		}
		
		/**
		 * Calling this more than once is harmless; the handle is released at most once because of
		 * iteration_done.
		 */
		public void close()
		{
			if (!iteration_done)
			{
				this.iteration_done = true;
				closeEventLogAfterRead(event_log_handle);
			}
		}

		protected void finalize()
		{
			close();
		}
		
		private EventLogIterator(String server, EEventLogType event_log_type, 
			boolean is_direction_forward)
		{
			this.event_log_type = event_log_type;
			this.is_direction_forward = is_direction_forward;
			this.event_log_handle       = openEventLogForRead(server, event_log_type.toString());
			this.next_event_record      = null;
			this.iteration_done         = false;
		}
		
		private long                event_log_handle;
		private EEventLogType       event_log_type;
		private boolean             is_direction_forward;
		private EventRecord         next_event_record;
		private boolean             iteration_done;
	}
	
	/**
	 * EventLog on local machine
	 * @param source_name the orgin of the error
	 */
	public EventLog(String source_name)
	{
		this(null, source_name);
	}
	
	/**
	 * EventLog on local/remote machine
	 * @param computer_name null if local machine
	 * @param source_name the orgin of the error
	 */
	public EventLog(String computer_name, String source_name) 
	{
		super(source_name);
		// A zero handle turns every reportEvent into a no-op, and finalize skips deregistration
		// when the handle is zero.
		this.native_handle = this.registerEventSource(computer_name, source_name);	
	}
	
	/* (non-Javadoc)
	 * Release resources if finalized.
	 */
	protected void finalize()
	{
		if (native_handle != 0)
		{
			deregisterEventSource(native_handle);
			native_handle = 0;
		}
	}
	
	/**
	 *
	 * @param type The type of event.
	 * @param category the event category
	 * @param id Event identifier. Specific to the source
	 * @param strings Text or substitution strings (insertion strings) in the message file.
	 * @param data a buffer that contains the event-specific binary data, may be null.
	 */
	public void reportEvent(short type, short category, int id, String[] strings, byte[] data)
	{
		// This covers an event source that failed to register or one that finalize has already
		// released.
		if (native_handle == 0)
		{
			return;
		}
		// This rewrites the elements of the caller's array in place.
		massageString(strings);
		reportEvent(this.native_handle, type, category, id, strings, data);
	}
	
	/**
	 *
	 * @param type the type of event
	 * @param category the event category
	 * @param id event identifer
	 * @param string message string (insertion string) in the message file. 
	 * @param data data buffer containing the event information
	 */
	public void reportEvent(short type, short category, int id, String string, byte[] data)
	{
		String[] ary_str = null;
		
		if (string != null)
		{
			ary_str = new String[1];
			ary_str[0] = string;
		}
		this.reportEvent(type, category, id, ary_str, data);
	}
	
	/**
	 *
	 * @param type the type of event
	 * @param category the event category
	 * @param id event identifer
	 * @param strings message strings (insertion strings) in the message file. 
	 */
	public void reportEvent(short type, short category, int id, String[] strings)
	{
		this.reportEvent(type, category, id, strings, null); 
	}
	
	/**
	 *
	 * @param type the type of event
	 * @param category the event category
	 * @param id event identifer
	 * @param string message string (insertion string) in the message file. 
	 */
	public void reportEvent(short type, short category, int id, String string)
	{
		String[] ary_str = null;
		
		if (string != null)
		{
			ary_str = new String[1];
			ary_str[0] = string;
		}
		
		this.reportEvent(type, category, id, ary_str, null); 
	}
	
	/**
	 *
	 * @param type the type of event
	 * @param category the event category
	 * @param id event identifer
	 */
	public void reportEvent(short type, short category, int id)
	{
		this.reportEvent(type, category, id, (String[])null, (byte[])null); 
	}
	
	/**
	 * This method converts an EventRecord to the EventLog format and writes it to EventLog
	 */
	public void reportEvent(AEventRecord event_record, boolean all_parameters)
	{
		String[] parameters = event_record.getParameters(all_parameters); 
		
		// get the exception context
		AContext a_context = event_record.getContext(ExceptionContext.class);
		if (a_context != null)
		{
			Throwable throwable = ((ExceptionContext)a_context).getException();	
			// The stack trace is appended as an extra final insertion string after the record's
			// own parameters.
			parameters = addStackBackTrace(parameters, throwable);
		}

		// The category is always 1, and the severity comes from the id's top two bits.
		this.reportEvent(eventType(event_record.getEventId()), (short)0x01, event_record.getEventId(), parameters, event_record.getData());
	}

	/**
	 * @param computer_name The EventLog name on remote or local machine
	 * @param event_log_type The type of event log to be read
	 * @param is_direction_forward The direction to read the events. True if forward.
	 * @return An instance of EventLogIterator
	 */
	public static EventLogIterator iterator(String computer_name, 
		EEventLogType event_log_type, boolean is_direction_forward)
	{
		return new EventLogIterator(computer_name, event_log_type, is_direction_forward);
	}
	
	private static short eventType(int event_log_id)
	{
		// The top two bits of the event id select the severity: 0x3 is error, 0x2 warning, 0x1
		// information and 0x0 success, so 0xC0000001 maps to ERROR.
		int code = (event_log_id >> 30) & 0x03;
		switch (code)
		{
			case 0x03:	return EventLog.ERROR;
			case 0x02:	return EventLog.WARNING;
			case 0x01:	return EventLog.INFORMATION;
			case 0x00:	return EventLog.SUCCESS;
		}
		
		// Default value.
		return EventLog.ERROR;
	}

	private void massageString(String[] strings)
	{
		if (strings == null)
		{
			return;
		}
	
		int length = strings.length;
		for (int i = 0; i < length; i++)
		{
			strings[i] = massageString(strings[i]);
		}					
	}
	
	/**
	 * @param string   The string to be processed
	 * @return The processed string
	 */
	private String massageString(String string)
	{
		if (string == null)
		{
			return string;
		}
		
		// find all "new line", i.e. \n, and 
		// append \r if there isn't one previous to \n
		int length = string.length();
		StringBuffer new_msg = new StringBuffer(length);
		int new_line_offset = 0;
		// Each pass resumes just past the last newline found, so a string without any newline is
		// copied whole in the first pass and the loop ends.
		for (int i = 0; i < length; i = new_line_offset + 1)
		{
			new_line_offset = string.indexOf("\n", i);
			
			if (new_line_offset == -1)
			{
				// No more new line characters in the string.
				new_msg.append(string.substring(i));
				break;
			}
			
			// Append all chars up to (not including) the new line chars.
			new_msg.append(string.substring(i, new_line_offset));
			
			// A newline at offset 0 has no preceding character, so it always gets a carriage
			// return; otherwise one is added only when the newline does not already follow a \r.
			boolean insert_cr = new_line_offset == 0
									|| !string.startsWith("\r", new_line_offset - 1);
			
			if (insert_cr)
			{
				new_msg.append("\r\n");
			}
			else
			{
				new_msg.append("\n");
			}
		}
		
		// Ensure that the string does not contain % followed by a number.
		length = new_msg.length();
		for (int i = 0; i < length; i++)
		{
			if (   new_msg.charAt(i) == '%'
				&& i < length - 1
				&& Character.isDigit(new_msg.charAt(i + 1)))
			{
				new_msg.setCharAt(i, '#');
			}
		}
		
		return new_msg.toString();
	}	
	/**
	 * This method adds the stack back trace parameter to call_parameters array.
	 * @param call_parameters existing parameters passed to the component from belvidor
	 * @param throwable exception thrown by this component
	 * @return updated parameter array
	 */
	private static String[] addStackBackTrace(String[] call_parameters,
			Throwable throwable) 
	{
		int length = 0;
		String[] new_call_parameters;
		
		if (call_parameters != null)
		{
			length = call_parameters.length;
			new_call_parameters = new String[length + 1];
			System.arraycopy(call_parameters, 0, new_call_parameters, 0, length);
		}
		else
		{
			// With no existing parameters, the stack trace becomes the only parameter, at index 0.
			new_call_parameters = new String[1];
		}
		
		// Add the stack backtrace paramter.
		new_call_parameters[length] = Format.toStackBackTrace(throwable);

		return new_call_parameters;		
	}
		
	/**
	 * Registers a source of events for the EventLog
	 * @param system_name The EventLog name on remote or local machine
	 * @param source_name The source code that is registered.
	 *  
	 * @return Long to EventLog handle.
	 */
	private native long registerEventSource(String system_name, String source_name);
	
	/**
	 * In the function of finalize this method is called to release the resources
	 * 
	 * @param event_log_handle Long to EventLog handle.
	 */
	private native void deregisterEventSource(long event_log_handle);
	
	/**
	 * @param event_log_handle Long returned by the registerEventSource method
	 * @param type    One of the events types
	 * @param category The event category
	 * @param id      ID of this event 
	 * @param strings The string array of parameters
	 * @param data    The raw data for this EventLog
	 */
	private native void reportEvent(long event_log_handle, short type, short category, int id, String[] strings, byte[] data);
	
	/**
	 * The method opens the named event log file for reading
	 * @param computer_name the name of the computer on which the event log files are located, the local machine, if is null.
	 * @param log_name the name of the event log file that is to be opened
	 * @return A handle to the opened event log file.
	 */
	private static native long openEventLogForRead (String computer_name, String log_name);
	
	/**
	 * Closes the open event log file on the local or remote machine
	 * @param event_log_handle A handle to the opened event log file.
	 */
	private static native void closeEventLogAfterRead(long event_log_handle);

	/**
	 * Returns the number of event records in the opened event log file. 
	 * @param event_log_handle A handle to the opened event log file.
	 */
	private static native int readNumEvents(long event_log_handle);
	
	/**
	 * The method reads the next event from the opened event log.
	 *  @param event_log_handle A handle to the opened event log file.
	 *	@param log_name The name of the event log file that is to be read 
	 *  @param forward_direction Set to true if reading in forward direction else false.
	 *  @return EventLog.EventRecord Object encapsulating the event data  
	 */
	private static native EventRecord readEvent(long event_log_handle, String log_name, boolean forward_direction);

	//
	// Fields
	//
	private long native_handle = -1;
	private static DynamicLibrary post_elog_dll;
		
	//
	// Class initialization
	//
	static 
	{		
		try
		{
			// On other platforms the library is not loaded, and any native method called there
			// fails at run time.
			if  (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
			{
				post_elog_dll = new DynamicLibrary("post_elog");
			}
		}
		catch (XFailedToLoadDynamicLibrary ex)
		{
			System.err.println("Failed to load the library '" + ex.getLibraryName() + "'");
			System.err.println("Event Logging functionality is not available,");
			System.err.println("this application will terminate.");
			ex.printStackTrace();
			// The class cannot work without the native library, so the whole process exits instead
			// of raising an error.
			System.exit(1);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			System.exit(1);
		}
	}
}

package belvidor.realtime.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.Version;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.IParameterFormatter;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.remotetrace.RemoteTracePublisher;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * A trace used for debug tracing. If remote tracing is enabled in the system
 * properties, trace events are published remotely; otherwise traces are
 * written to HTML files in a local directory, switching to a new file when the
 * current one grows too large and resuming the file numbering at the next
 * startup.
 */
public class TraceFile extends ATrace
{


	public TraceFile( String instance_name, String app_name, int max_file_size, int saved_file_window_files, boolean is_local )
	{
		super( instance_name, app_name );
		this.max_file_size = max_file_size;
		this.saved_file_window_files = saved_file_window_files;
		setLocal( is_local );
		if ( isLocal() )
			trace_strategy = new LocalTraceStrategy( getLocation() );
		else
			trace_strategy = new RemoteTraceStrategy( getLocation() );

		// The strategy must exist before start(), since start delegates to it.
		if ( SystemProperties.shouldEnableTracingAtStartup() )
			start();
	}



	public TraceFile( String instance_name, String app_name, int max_file_size, int saved_file_window_files )
	{
		// Local exactly when remote tracing is disabled in the system properties.
		this( instance_name, app_name, max_file_size, saved_file_window_files,
				!SystemProperties.shouldEnableRemoteTracing() );
	}



	@Deprecated
	public TraceFile( String instance_name, int max_file_size, int saved_file_window_files )
	{
		this( instance_name, App.getName(), max_file_size, saved_file_window_files );
	}



	@Deprecated
	public TraceFile( String instance_name, int nr_lines )
	{
		// Converts a line count to a size of 100 bytes per line. Example: 500 lines gives 50000.
		this( instance_name, nr_lines * 100, default_saved_file_window_files );
	}



	/**
	 * Create an instance of this class with the default number of trace files.
	 * 
	 * @param instance_name
	 *            the name of the trace instance used to define the trace
	 *            target.
	 * @param app_name
	 *            the name of the application currently using tracing.
	 * @param is_local
	 *            if true then this is a local tracing instance, regardless
	 *            of whether remote tracing is enabled for the app.
	 */
	public TraceFile( String instance_name, String app_name, boolean is_local )
	{
		this( instance_name, app_name, default_max_file_size, default_saved_file_window_files, is_local );
	}



	/**
	 * Create an instance of this class using the app name returned from
	 * App.getName().
	 * 
	 * @param instance_name
	 *            the name of the trace instance used to define the trace
	 *            target.
	 * @param is_local
	 *            if true then this is a local tracing instance, regardless
	 *            of whether remote tracing is enabled for the app.
	 */
	public TraceFile( String instance_name, boolean is_local )
	{
		this( instance_name, App.getName(), default_max_file_size, default_saved_file_window_files, is_local );
	}



	/**
	 * Creates a trace with name instance_name, using the default file size and
	 * number of trace files. Characters that are invalid in file names are
	 * replaced by a _ (underscore) character in the trace file name.
	 */
	public TraceFile( String instance_name )
	{
		this( instance_name, default_max_file_size, default_saved_file_window_files );
	}



	// ---------------------------------------
	// Overridden methods
	// ---------------------------------------
	@Override
	protected void finalize()
	{
		// Only a running trace writes the stop line and closes; otherwise the super finalize is
		// skipped too.
		if ( !isTracing() )
			return;
		log( "Trace stopped." );
		getTraceFileStrategy().stop();
		super.finalize();
	}



	// ---------------------------------------
	// ATrace methods
	// ---------------------------------------
	/**
	 * Prints a line into the trace, including the time the line was printed,
	 * the description, a dump of the parsable object, a hex dump and the stack
	 * trace of the exception object passed as parameters. Any parameters set to
	 * null would not be printed to the trace.
	 */
	@Override
	public final synchronized void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
			Throwable exception )
	{
		if ( !isTracing() )
			return;
		getTraceFileStrategy().log( date_time, desc, obj, raw_dump, message_type, exception );
	}



	@Override
	public final synchronized void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
			Throwable exception, AEventRecord event )
	{
		if ( !isTracing() )
			return;

		getTraceFileStrategy().log( date_time, desc, obj, raw_dump, message_type, exception, event );
	}



	/**
	 * Prints a line into the trace, including the date_time as time the line
	 * was printed. Any parameters set to null would not be printed to the
	 * trace.
	 */
	public final synchronized void log( DateTime date_time, String desc, Object obj, byte[] raw_dump )
	{
		log( date_time, desc, obj, raw_dump, null, null );
	}



	/**
	 * Prints a line into the trace, including the time the line was printed,
	 * the description, a dump of the parsable object and a hex dump of the
	 * byte array passed in as a parameter. Any parameters set to null would not
	 * be printed to the trace.
	 */
	public final synchronized void log( String desc, Object obj, byte[] raw_dump, String message_type )
	{
		log( null, desc, obj, raw_dump, message_type, null );
	}



	/**
	 * Prints a line into the trace, including the time the line was printed,
	 * the description, a dump of the parsable object and a hex dump of the
	 * byte array passed in as a parameter. Any parameters set to null would not
	 * be printed to the trace.
	 */
	public final synchronized void log( String desc, Object obj, byte[] raw_dump )
	{
		log( null, desc, obj, raw_dump, null, null );
	}



	/**
	 * Prints a line into the trace, including the time the line was printed
	 * and the description passed in as a parameter.
	 */
	public final synchronized void log( String desc )
	{
		log( desc, null, null, null );
	}



	/**
	 * Prints a line into the trace, including the time the line was printed,
	 * the description and a hex dump of the byte array passed in as
	 * parameters.
	 */
	public final synchronized void log( String desc, byte[] raw_dump )
	{
		log( desc, (Object) null, raw_dump, null );
	}



	/**
	 * Prints a line into the trace, including the time the line was printed,
	 * the description and a dump of the parsable object passed in as
	 * parameters.
	 */
	public final synchronized void log( String desc, Object obj )
	{
		log( desc, obj, (byte[]) null, null );
	}



	/**
	 * Prints a line into the trace, including the date_time as the time the
	 * line was printed and the description passed in as parameters.
	 */
	public final synchronized void log( DateTime date_time, String desc )
	{
		log( date_time, desc, null, null );
	}



	@Override
	public void traceRawEvent( AEventRecord event, Throwable exception, IParameterFormatter formatter,
			boolean desensitize_event_data )
	{
		getTraceFileStrategy().traceRaw( event, exception, formatter, desensitize_event_data );
	}



	/**
	 * Starts tracing at the given time, unless tracing is already active.
	 */
	public synchronized void start( DateTime date_time )
	{
		if ( isTracing() )
			return;
		getTraceFileStrategy().start( date_time );
	}



	@Override
	public synchronized void start()
	{
		DateTime date_time = new DateTime();
		start( date_time );
	}



	/**
	 * Stops tracing at the given time, unless tracing is already stopped.
	 */
	public synchronized void stop( DateTime date_time )
	{
		if ( !isTracing() )
			return;
		getTraceFileStrategy().stop( date_time );

	}



	@Override
	public synchronized void stop()
	{
		DateTime date_time = new DateTime();
		stop( date_time );
	}



	/**
	 * Clear the contents of the trace.
	 */
	@Override
	public synchronized void clear()
	{
		// Stopped around clear() so no file is open while the trace files are deleted.
		boolean was_started = isTracing();
		if ( was_started )
			stop();
		getTraceFileStrategy().clear();
		if ( was_started )
			start();
	}



	/**
	 * Start a new trace file.
	 */
	@Override
	public synchronized void startNew()
	{
		// Started briefly if needed, because switching files needs an open file, then left stopped
		// again.
		boolean was_started = isTracing();
		if ( !was_started )
			start();
		getTraceFileStrategy().startNew();
		if ( !was_started )
			stop();
	}



	// ---------------------------------------
	// Public methods
	// ---------------------------------------
	/**
	 * Get the location of this trace file.
	 */
	public String getLocation()
	{
		return location;
	}



	/**
	 * Set the location of the trace file.
	 */
	public void setLocation( String location )
	{
		this.location = location;
	}



	/**
	 * Switches between local and remote tracing when the remote tracing system
	 * property no longer agrees with the current mode.
	 */
	@Override
	public void updateGlobalState()
	{
		// Only switch strategy when the current mode disagrees with the property
		if ( isLocal() == SystemProperties.shouldEnableRemoteTracing() )
		{
			boolean was_started = isTracing();
			if ( was_started )
				stop();

			if ( isLocal() )
				trace_strategy = new RemoteTraceStrategy( getLocation() );
			else
				trace_strategy = new LocalTraceStrategy( getLocation() );

			// Set after the new strategy is chosen, because the choice above reads the old mode.
			setLocal( !SystemProperties.shouldEnableRemoteTracing() );

			if ( was_started )
				start();
		}
	}



	public String getTraceFileIndexDirectory()
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFileIndexDirectory();
		else
			throw new XIllegalState(
					"TraceFile.getTraceFileIndexDirectory() cannot be called on an instance of class TraceFile "
					+ "configured for remote tracing. The actual trace location for this instance is: " + location );
	}



	public String getTraceFileDataDirectory()
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFileDataDirectory();
		else
			throw new XIllegalState(
					"TraceFile.getTraceFileDataDirectory() cannot be called on an instance of class TraceFile "
					+ "configured for remote tracing. The actual trace location for this instance is: " + location );
	}



	public String getTraceFilePrefix()
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFilePrefix();
		else
			throw new XIllegalState( "TraceFile.getTraceFilePrefix() cannot be called on an instance of class TraceFile "
					+ "configured for remote tracing. The actual trace location for this instance is: " + location );
	}



	public String getTraceFileSuffix( int file_number )
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFileSuffix( file_number );
		else
			throw new XIllegalState(
					"TraceFile.getTraceFileSuffix(int) cannot be called on an instance of class TraceFile "
					+ "configured for remote tracing. The actual trace location for this instance is: " + location );
	}



	// ---------------------------------------
	// Methods overridden from superclass
	// ---------------------------------------
	@Override
	protected void init( String instance_name )	{ location = instance_name; }



	protected synchronized void checkOldTraceFile() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).checkOldTraceFile();
		else
			throw new XIllegalState(
					"TraceFile.checkOldTraceFile() cannot be called on an instance of class TraceFile "
							+ "configured for remote tracing. The actual trace location for this instance is: "
							+ location );
	}



	protected synchronized void checkTraceFileSize() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).checkTraceFileSize();
		else
			throw new XIllegalState(
					"TraceFile.checkTraceFileSize() cannot be called on an instance of class TraceFile "
							+ "configured for remote tracing. The actual trace location for this instance is: "
							+ location );
	}



	protected synchronized void switchToNewTraceFile() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).switchToNewTraceFile();
		else
			throw new XIllegalState(
					"TraceFile.switchToNewTraceFile() cannot be called on an instance of class TraceFile "
							+ "configured for remote tracing. The actual trace location for this instance is: "
							+ location );
	}



	protected synchronized void scanTraceFiles( File dir ) throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).scanTraceFiles( dir );
		else
			throw new XIllegalState(
					"TraceFile.scanTraceFiles(File) cannot be called on an instance of class TraceFile configured "
							+ "for remote tracing. The actual trace location for this instance is: " + location );
	}



	protected synchronized void createCurrentFile() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).createCurrentFile();
		else
			throw new XIllegalState(
					"TraceFile.createCurrentFile() cannot be called on an instance of class TraceFile configured "
							+ "for remote tracing. The actual trace location for this instance is: " + location );
	}



	protected void validateDirName( String dirname ) throws IOException
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).validateDirName( dirname );
		else
			throw new XIllegalState(
					"TraceFile.validateDirName(String) cannot be called on an instance of class TraceFile configured "
							+ "for remote tracing. The actual trace location for this instance is: " + location );
	}



	protected String getTraceFileName( int nr ) throws IOException
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFileName( nr );
		else
			throw new XIllegalState( "TraceFile.getTraceFileName() cannot be called on an instance of class TraceFile "
					+ "configured for remote tracing. The actual trace location for this instance is: " + location );
	}



	protected synchronized void createTraceFile() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).createTraceFile();
		else
			throw new XIllegalState(
					"TraceFile.createTraceFile() cannot be called on an instance of class TraceFile configured "
							+ "for remote tracing. The actual trace location for this instance is: " + location );
	}



	protected synchronized void openFile() throws Exception
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).openFile();
		else
			throw new XIllegalState(
					"TraceFile.openFile() cannot be called on an instance of class TraceFile configured for "
							+ "remote tracing. The actual trace location for this instance is: " + location );
	}



	protected synchronized void close()
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			( (LocalTraceStrategy) getTraceFileStrategy() ).close();
		else
			throw new XIllegalState(
					"TraceFile.close() cannot be called on an instance of class TraceFile configured for remote "
							+ "tracing. The actual trace location for this instance is: " + location );
	}



	protected PrintWriter getTraceFile()
	{
		if ( getTraceFileStrategy() instanceof LocalTraceStrategy )
			return ( (LocalTraceStrategy) getTraceFileStrategy() ).getTraceFile();
		else
			throw new XIllegalState(
					"TraceFile.getTraceFile() cannot be called on an instance of class TraceFile configured for "
							+ "remote tracing. The actual trace location for this instance is: " + location );
	}



	/**
	 * Will turn the filename string passed in as a parameter to a valid file
	 * name for the operating system by replacing all offending characters with
	 * the underscore character, _.
	 */
	protected static String getValidFileName( String file_name )
	{
		StringBuffer buf = new StringBuffer( file_name );
		// Path separators become "_" too, so the name cannot reach another directory.
		for ( int i = 0; i < buf.length(); i++ )
			if ( buf.charAt( i ) == '\\' || buf.charAt( i ) == '/' || buf.charAt( i ) == ':' || buf.charAt( i ) == '*'
					|| buf.charAt( i ) == '?' || buf.charAt( i ) == '"' || buf.charAt( i ) == '<'
					|| buf.charAt( i ) == '>' || buf.charAt( i ) == '|' )
				buf.setCharAt( i, '_' );

		// Ends the name with "._" instead of "..". Example: "name.." becomes "name._".
		if ( buf.length() >= 2 && buf.charAt( buf.length() - 2 ) == '.' && buf.charAt( buf.length() - 1 ) == '.' )
			buf.setCharAt( buf.length() - 1, '_' );
		return new String( buf );
	}



	protected ITraceFileStrategy getTraceFileStrategy() { return trace_strategy; }



	/**
	 * Writes the trace to numbered HTML files in a local directory.
	 */
	private class LocalTraceStrategy implements ITraceFileStrategy
	{
		public LocalTraceStrategy( String location )
		{
			// With no separator, the directory becomes the root separator, so a bare name is
			// placed under the file-system root.
			int position = location.lastIndexOf( File.separatorChar );
			if ( position == -1 )
			{
				instance_name = location;
				instance_directory = "" + File.separatorChar;
			}
			else
			{
				instance_directory = location.substring( 0, position + 1 );
				instance_name = location.substring( position + 1 );
			}

			instance_name = getValidFileName( instance_name );
			instance_file_name = instance_directory + instance_name;
			ideal_file_prefix = instance_name + "_";

		}



		// ---------------------------------------
		// Methods implemented from ITraceFileStrategy
		// ---------------------------------------
		@Override
		public void start( DateTime date_time )
		{
			try
			{
				// Called first so a path too long on Windows fails before any directory is
				// created.
				getTraceFileName( 0 );
				// The base start is called after the file opens, so log() below, which is guarded
				// by isTracing(), is not dropped.
				openFile();
				TraceFile.super.start();
				TraceFile.this.log( date_time, "Trace started." );
			}
			catch ( Throwable e )
			{
				// Closing on failure also clears the tracing flag set by the base start, so
				// isTracing() does not report a half-opened trace.
				close();
				throw new XSoftwareFailure( e );
			}
		}



		@Override
		public void start()
		{
			DateTime date_time = new DateTime();
			start( date_time );
		}



		@Override
		public void stop( DateTime date_time )
		{
			// Logged before close while tracing is still on; after close the message would be
			// dropped.
			TraceFile.this.log( date_time, "Trace stopped." );
			close();
		}



		@Override
		public void stop()
		{
			DateTime date_time = new DateTime();
			stop( date_time );
		}



		@Override
		public void clear()
		{
			//
			// Delete the current trace file and all files in the trace directory
			//
			String current_file = instance_file_name + EXTENSION;
			// file_mutex is static, so every TraceFile instance shares it for file creation and
			// deletion.
			synchronized ( file_mutex )
			{
				File cf = new File( current_file );
				if ( cf.exists() )
					cf.delete();

				File dir = new File( instance_file_name );
				if ( dir.exists() )
				{
					String[] files = dir.list();
					if ( files != null )
					{
						for ( int i = 0; i < files.length; i++ )
						{
							File f = new File( dir, files[i] );
							f.delete();
						}
					}
				}
			}
		}



		@Override
		public void startNew()
		{
			try
			{
				// If the switch fails, the file is reopened once; if that also fails, tracing
				// stops with XSoftwareFailure.
				switchToNewTraceFile();
			}
			catch ( Throwable e )
			{
				EventRecorder.recordEvent( e );
				try
				{
					close();
					openFile();
					TraceFile.super.start();
					TraceFile.this.log( "Trace file reopened after error.", e );
				}
				catch ( Throwable e2 )
				{
					throw new XSoftwareFailure( "Tracing stopped after error: " + e2 );
				}
			}
		}



		@Override
		public void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
				Throwable exception )
		{
			write( date_time, desc, obj, raw_dump, message_type, exception, null );
		}



		@Override
		public void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
				Throwable exception, AEventRecord event )
		{
			String additional_info = null;
			// Events in the MessageProcessing category get no severity tag. When several severity
			// flags are set, the later check wins.
			if ( ( event != null ) && !event.belongsTo( MessageProcessing.class ) )
			{
				String severity = "(Unknown severity)";
				if ( event.isError() )
					severity = "Error";
				if ( event.isWarning() )
					severity = "Warning";
				if ( event.isInformational() )
					severity = "Informational";

				additional_info = String.format( "[%s event %s]", severity, event.getSupportEventId() );
			}
			write( date_time, desc, obj, raw_dump, message_type, exception, additional_info );
		}



		@Override
		public void traceRaw( AEventRecord event, Throwable exception, IParameterFormatter formatter,
				boolean desensitize_event_data )
		{
			TraceFile.super.traceRawEvent( event, exception, formatter, desensitize_event_data );
		}



		// ---------------------------------------
		// Local trace file methods
		// ---------------------------------------
		public String getTraceFileIndexDirectory()
		{
			return instance_directory;
		}



		public String getTraceFileDataDirectory()
		{
			return instance_directory + instance_name + File.separatorChar;
		}



		public String getTraceFilePrefix()
		{
			return actual_file_prefix;
		}



		public String getTraceFileSuffix( int file_number )
		{
			return String.valueOf( file_number ) + EXTENSION;
		}



		protected void checkOldTraceFile() throws Exception
		{
			// Line two of an existing file carries the version banner; a file from a different
			// version is closed off and a new one started.
			BufferedReader br = new BufferedReader( new FileReader( trace_file_f ) );
			br.readLine();
			String version_str = br.readLine();
			// Only the first seven characters of the version are compared. A file holding a single
			// line gives null here and throws.
			if ( !version_str.startsWith( "<!Belvidor " + Version.version.substring( 0, 7 ) + " Trace File" )
					&& !version_str.startsWith( "<!Realtime " + Version.version.substring( 0, 7 ) + " Trace File" ) )
				switchToNewTraceFile();
			br.close();
		}



		protected void checkTraceFileSize() throws Exception
		{
			long file_size = trace_file_f.length();
			if ( file_size > max_file_size )
				switchToNewTraceFile();
		}



		protected void switchToNewTraceFile() throws Exception
		{
			// The counter moves first so the "to next trace" link below points at the file about
			// to be created.
			saved_files_oldest_nr++;
			trace_file.println( "<p>" );
			trace_file.println( "<A NAME=\"END\">" );
			trace_file.println( "File ended: " + TraceFile.getDateStr() );
			trace_file.println( "</A>" );
			trace_file.println( "<p><HR>" );
			trace_file.println( " <A HREF=\"#TOP\">to top<A>" );
			trace_file.println( "<p>" );
			trace_file.println( " <A HREF=\"" + getTraceFilePrefix() + getTraceFileSuffix( saved_files_oldest_nr )
					+ "\" onclick=\"window.parent.parent.frames['content_bar']."
					+ "updateFileDetails()\">to next trace<A>" );
			trace_file.println( "<p>" );
			trace_file.println( " <DIV class=\"navlink\" onclick=\"parent.location='../"
					+ instance_name + EXTENSION
					+ "'; window.parent.parent.frames['content_bar']." + "updateFileDetails()\">back to current trace<A>" );
			trace_file.println( "<p>" );
			trace_file.flush();
			trace_file.close();
			// Cleared before createTraceFile so a failure there leaves no reference to the closed
			// writer.
			trace_file = null;
			createTraceFile();
			// Once the counter passes the window, the file that dropped out of the window is
			// deleted. Example: window 10, new file 13 deletes file 3.
			int x = saved_files_oldest_nr - saved_file_window_files;
			if ( x > 0 )
			{
				synchronized ( file_mutex )
				{
					File f = new File( getTraceFileName( x ) );
					if ( f.exists() )
						f.delete();
				}
			}
		}



		protected void scanTraceFiles( File dir ) throws Exception
		{
			//
			// get a list of old trace files
			//
			Hashtable<Integer, String> old_files = new Hashtable<Integer, String>();
			// Reset before the scan; afterwards it holds the highest file number found, which
			// becomes the file to resume.
			saved_files_oldest_nr = 0;
			String[] files = dir.list();
			if ( files != null )
			{
				// The prefix goes into the regex unescaped, so a prefix holding regex
				// metacharacters matches differently from the literal name.
				Pattern regexp = Pattern.compile( getTraceFilePrefix() + "(\\d+)\\" + EXTENSION );
				for ( int i = 0; i < files.length; i++ )
				{
					Matcher matcher = regexp.matcher( files[i] );
					if ( matcher.matches() )
					{
						String str_nr = matcher.group( 1 );
						// A match that fails to parse as an int (too many digits) is kept under
						// key 0, so it falls below the window and is deleted.
						int nr = 0;
						try
						{
							nr = Integer.parseInt( str_nr );
						}
						catch ( NumberFormatException e )
						{
						}
						if ( nr > saved_files_oldest_nr )
							saved_files_oldest_nr = nr;
						old_files.put( nr, files[i] );
					}
				}
			}
			// Files numbered at or below the highest number minus the window are deleted. Example:
			// highest 12 and window 10 deletes files 1 and 2.
			int oldest_acceptable = saved_files_oldest_nr - saved_file_window_files;
			Enumeration<Integer> enumeration = old_files.keys();
			while ( enumeration.hasMoreElements() )
			{
				Integer file_nr = enumeration.nextElement();
				if ( file_nr <= oldest_acceptable )
				{
					File f = new File( dir, old_files.get( file_nr ) );
					f.delete();
				}
			}
		}



		protected void createCurrentFile() throws Exception
		{
			String current_file = instance_file_name + EXTENSION;
			PrintWriter current_f = null;
			synchronized ( file_mutex )
			{
				File f = new File( current_file );
				if ( f.exists() )
					f.delete();
				current_f = new PrintWriter( new FileOutputStream( current_file ) );
			}
			// The current-file page is a frameset pointing at the numbered file now being written,
			// so it is rewritten on every switch.
			String frame_src = Shell.joinPaths( ".", instance_name, getTraceFilePrefix() + getTraceFileSuffix( saved_files_oldest_nr ) );
			current_f.println( "<FRAMESET COLS = \"*\">" );
			current_f.println( "   <FRAME SRC=\"" + frame_src + "\" APPLICATION=\"yes\" SCROLLING=\"yes\">" );
			current_f.println( "</FRAMESET>" );
			current_f.flush();
			current_f.close();
		}



		protected void validateDirName( String dirname ) throws IOException
		{
			if ( !Shell.isWindows() )
				return;

			// On Windows the canonical directory path may not exceed MAX_WIN32_DIR_LENGTH
			// characters.
			if ( ( new File( dirname ).getCanonicalPath().length() > MAX_WIN32_DIR_LENGTH ) )
			{
				throw new XSoftwareFailure( String.format( "Trace file directory path [%s] is too long", dirname ) );
			}
		}



		protected String getTraceFileName( int nr ) throws IOException
		{
			// Reset on every call so a prefix truncated for an earlier, longer number does not
			// stick once the name fits again.
			actual_file_prefix = ideal_file_prefix;
			String filename = new File(Shell.joinPaths( (instance_directory + instance_name),
																								( ideal_file_prefix + getTraceFileSuffix( nr ) ) ))
						.getCanonicalPath();

			// The limit is only enforced on Windows; elsewhere the ideal prefix is always used.
			if ( Shell.isWindows() && ( filename.length() > ( MAX_WIN32_PATH_LENGTH ) ) )
			{
				int digits = String.valueOf( nr ).length();
				// diff is how far the name, minus the digits of nr, exceeds the limit. Example: a
				// 260-char path with nr 12 gives (260 - 2) - 253 = 5.
				int diff = (filename.length() - digits) - MAX_WIN32_PATH_LENGTH;
				// If the overrun is as long as the whole prefix, truncating it cannot bring the
				// name within the limit.
				if ( diff >= ideal_file_prefix.length() )
					throw new XSoftwareFailure(
							String.format( "Trace file name [%s] would be too long even after truncation", filename ) );

				// Keeps the prefix length minus diff minus one characters and ends it with "_", so
				// the name sheds about diff characters. Example: a 20-char prefix with diff 5
				// keeps 14 characters plus "_", 15 in all.
				actual_file_prefix = ideal_file_prefix.substring( 0, ideal_file_prefix.length() - diff - 1 ) + "_";
				filename = new File(
									Shell.joinPaths( (instance_directory + instance_name),
											(actual_file_prefix + getTraceFileSuffix( nr ))))
							.getCanonicalPath();
			}
			return filename;
		}



		protected void createTraceFile() throws Exception
		{
			String trace_file_name = getTraceFileName( saved_files_oldest_nr );
			synchronized ( file_mutex )
			{
				trace_file = new PrintWriter( new FileOutputStream( trace_file_name, true ) );
				trace_file_f = new File( trace_file_name );
			}
			// The header and previous-file link are written only into a new, empty file; an
			// appended file keeps its existing header.
			if ( trace_file_f.length() == 0 )
			{
				trace_file.println( TraceFile.super.getHeader() );
				if ( saved_files_oldest_nr > 1 )
				{
					String previous_file = getTraceFilePrefix() + getTraceFileSuffix( saved_files_oldest_nr - 1 );
					trace_file.println( "<A HREF=\"" + previous_file + "#END\" onclick"
							+ "=\"window.parent.parent.frames['content_bar']."
							+ "updateFileDetails()\">previous trace file<A>" );
					trace_file.println( "<p><HR>" );
				}
				trace_file.flush();
			}
			// Details are written each time the file is opened, including when resuming an
			// existing file.
			trace_file.println( TraceFile.super.getBelvidorDetails() );
			createCurrentFile();
		}



		protected void openFile() throws Exception
		{
			File dir = null;
			synchronized ( file_mutex )
			{
				validateDirName( instance_file_name );
				dir = new File( instance_file_name );
				if ( !dir.exists() && !dir.mkdirs() )
					throw new XSoftwareFailure( "Could not create trace directory: " + instance_name );
				scanTraceFiles( dir );
			}
			// An empty directory yields 0; numbering starts at 1, so the "previous file" link is
			// only written from file 2 onward.
			if ( saved_files_oldest_nr == 0 )
				saved_files_oldest_nr = 1;
			// The current file is created or appended to first; the version and size checks that
			// follow may switch straight to a new number.
			createTraceFile();
			checkOldTraceFile();
			checkTraceFileSize();
		}



		protected void close()
		{
			try
			{
				if ( trace_file != null )
					trace_file.close();
			}
			catch ( Throwable e )
			{
				throw new XSoftwareFailure( e );
			}
			finally
			{
				TraceFile.super.stop();
				trace_file = null;
				trace_file_f = null;
			}
		}



		protected PrintWriter getTraceFile() { return trace_file; }



		// ---------------------------------------
		// Private methods
		// ---------------------------------------
		private void write( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
				Throwable exception, String additional_info )
		{
			try
			{
				String html = TraceFile.super.getTraceString( date_time, desc, obj, raw_dump, message_type, exception,
						additional_info );
				trace_file.print( html );
				trace_file.flush();
				check_nr++;
				// CHECK_INTERVAL is 1, so the size is checked every second write.
				if ( check_nr > CHECK_INTERVAL )
				{
					check_nr = 0;
					checkTraceFileSize();
				}
			}
			catch ( Throwable e )
			{
				EventRecorder.recordEvent( e );
				try
				{
					// close() also stops the base trace, so start() below does not return early as
					// if tracing were still running.
					close();
					start();
					TraceFile.this.log( "Trace file reopened after error.", e );
				}
				catch ( Throwable e2 )
				{
					throw new XSoftwareFailure( "Tracing stopped after error: " + e2 );
				}
			}
		}



		// ---------------------------------------
		// Data members
		// ---------------------------------------
		private PrintWriter trace_file;
		private File trace_file_f;

		private String instance_name;
		private String instance_file_name;
		private String instance_directory;

		private String ideal_file_prefix;
		private String actual_file_prefix;

		private int saved_files_oldest_nr = 0;
		private int check_nr = 0;

	}

	/** Publishes trace events remotely. */
	private class RemoteTraceStrategy implements ITraceFileStrategy
	{
		public RemoteTraceStrategy( String location )
		{
			String trace_dir = SystemProperties.getTraceFileDirectory();
			// Only the part after the trace directory, found anywhere in the location, names the
			// remote trace; otherwise the full location is used.
			int trace_dir_pos = location.indexOf( trace_dir );
			if ( trace_dir_pos > -1 )
			{
				// Only the trace path relative to the trace directory is used
				// as the instance name, without leading or trailing separators
				instance_name = location.substring( trace_dir_pos + trace_dir.length() );
				instance_name = Pack.strip( instance_name, File.separatorChar, false, 0 );
				instance_name = Pack.strip( instance_name, File.separatorChar, true, 0 );
			}
			else
			{
				instance_name = location;
			}
		}



		@Override
		public void start( DateTime date_time )
		{
			RemoteTracePublisher.getInstance().enqueueStartEvent( instance_name, date_time );
			TraceFile.super.start();
		}



		@Override
		public void start()
		{
			DateTime date_time = new DateTime();
			start( date_time );
		}



		@Override
		public void stop( DateTime date_time )
		{
			// The base stop comes before the stop event is queued, the reverse of start.
			TraceFile.super.stop();
			RemoteTracePublisher.getInstance().enqueueStopEvent( instance_name, date_time );
		}



		@Override
		public void stop()
		{
			DateTime date_time = new DateTime();
			stop( date_time );
		}



		@Override
		public void clear()
		{
			RemoteTracePublisher.getInstance().enqueueClearEvent( instance_name );
		}



		@Override
		public void startNew()
		{
			RemoteTracePublisher.getInstance().enqueueStartNewEvent( instance_name );
		}



		@Override
		public void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
				Throwable e )
		{
			// Only the description is sent remotely; the object, dump, type and exception are not.
			RemoteTracePublisher.getInstance().enqueueInfoEvent( instance_name, desc );
		}



		@Override
		public void log( DateTime date_time, String desc, Object obj, byte[] raw_dump, String message_type,
				Throwable exception, AEventRecord event )
		{
			RemoteTracePublisher.getInstance().enqueueInfoEvent( instance_name, desc );
		}



		@Override
		public void traceRaw( AEventRecord event, Throwable exception, IParameterFormatter formatter,
				boolean desensitize_event_data )
		{
			String[] formatted_params = event.getParameters( formatter, desensitize_event_data );
			RemoteTracePublisher.getInstance().enqueueEventRecord( instance_name, event, formatted_params, exception );
		}



		private String instance_name;
	}

	private static final String EXTENSION = ".html";
	private static final int CHECK_INTERVAL = 1;

	private static Object file_mutex = new Object();

	private static int default_max_file_size = SystemProperties.getMaxTraceFileSize();
	private static int default_saved_file_window_files = SystemProperties.getNumberOfTraceFiles();

	protected static final int MAX_WIN32_PATH_LENGTH = 253;
	protected static final int MAX_WIN32_DIR_LENGTH = 236;

	private ITraceFileStrategy trace_strategy;

	private String location;
	private int max_file_size;
	private int saved_file_window_files;
}

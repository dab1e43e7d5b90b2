package belvidor.realtime.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import belvidor.realtime.sdk.util.convert.Format;

/**
 * A class for creating, sending input to, capturing output from and closing
 * system processes.
 */
public class OsPipe 
{
	protected int exit_value = -1;

	private Process process = null;
	private BufferedReader input_buffered_reader = null;
	private BufferedWriter output_buffered_writer = null;

	public OsPipe(String ... cmd) throws Exception 
	{
		Process process = null;
		try 
		{
			process = Runtime.getRuntime().exec(cmd);
		}
		catch (Exception e) 
		{
			String msg = e.getMessage();
			// Only the embedded-quote rejection raised on Windows triggers the retry; every other
			// failure is rethrown unchanged.
			if (msg == null || !msg.contains("Argument has embedded quote, use the explicit CMD.EXE call."))
			{
				throw e;
			}
			else 
			{
				// Retry through an explicit cmd.exe call when arguments with embedded quotes are rejected:
				String[] cmd_arr = new String[cmd.length + 4];
				// The command becomes cmd.exe /C " args... ", with quote tokens before and after
				// the original arguments so that cmd.exe receives them as one command.
				cmd_arr[0] = "cmd.exe";
				cmd_arr[1] = "/C";
				cmd_arr[2] = "\"";
				System.arraycopy(cmd, 0, cmd_arr, 3, cmd.length);
				cmd_arr[cmd_arr.length - 1] = "\"";
				try 
				{
					process = Runtime.getRuntime().exec(cmd_arr);
				}
				catch (Exception retry_e) 
				{
					// throw original exception:
					throw e;
				}
			}
		}
		
		initialize(process);
	}

	private void initialize(Process process) 
	{
		exit_value = -1;
		
		this.process = process;
		
		input_buffered_reader  = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
		output_buffered_writer = new BufferedWriter(new OutputStreamWriter(this.process.getOutputStream()));
	}
	
	/**
	 * Flushes and closes pending output, waits for the process to end and records its exit value.
	 */
	public void close() throws Exception
	{
		output_buffered_writer.close();
		// This blocks until the process exits; if its unread output fills the pipe, the process
		// may never exit.
		process.waitFor();
		exit_value = process.exitValue();
	}
	
	/** 
	 * @return The contents of the line at the input stream of the underlying process.
	 */
	public String readline() throws Exception 
	{
		String line = input_buffered_reader.readLine();
		
		// At end of stream the process is closed and waited for here, so exitValue() is only valid
		// after this or an explicit close.
		if (line == null) 
		{
			// Reached the end of the stream, close.
			close();
			return line;
		}

		// A newline is added back because readLine strips it; any carriage return has already been
		// removed by the reader.
		return line + "\n";
	}

	/**
	 * Flushes the buffer.
	 */
	public void flush() throws Exception
	{
		output_buffered_writer.flush();
	}

	/**
	 * Reports the last exit value of the operating system process.
	 */
	public int exitValue()
	{
		return exit_value;
	}

	/**
	 * @see java.io.Writer#write(char[] cbuf, int off, int len)
	 */
	public void write (char[] cbuf, int off, int len) throws Exception
	{
		output_buffered_writer.write (cbuf, off, len);
	}

	public InputStream getInputStream()
	{
		return process.getInputStream();
	}

	public InputStream getErrorStream()
	{
		return process.getErrorStream();
	}

	public OutputStream getOutputStream()
	{
		return process.getOutputStream();
	}

	public Process getProcess()
	{
		return process;
	}

	// **********************************************************************************************

	public static class StreamGobbler extends Thread 
	{
		private InputStream is;
		private StringBuffer buffer = new StringBuffer();
		/**
		 * Lines are joined with the platform separator, so the captured text may differ from the
		 * process's own line endings.
		 */
		private String line_sep = System.getProperty("line.separator");
	
		public StreamGobbler(InputStream is) 
		{
			this.is = is;
		}
	
		@Override
		public void run() 
		{
			try 
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) 
				{
					buffer.append(line + line_sep);
				}
				br.close();
				is.close();
			} 
			catch (IOException ioe) 
			{
				// A read failure ends the capture with the stack trace appended to whatever was
				// read before it, and the stream is left open.
				buffer.append(Format.toStackBackTrace(ioe));
			}
		}

		public String getBuffer()
		{
			// Read this only after joining the thread; before that the text may be incomplete.
			return buffer.toString();
		}
	}
}

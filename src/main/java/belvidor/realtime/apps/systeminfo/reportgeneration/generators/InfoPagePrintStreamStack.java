package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Stack;

import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;

/**
 * Manages a stack of print streams and associated details 
 * for information pages (i.e. {@link belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage}) 
 * currently being written.
 */
public class InfoPagePrintStreamStack
{
	/**
	 * One PrintStreamDetails per open page, with the innermost page on top. The current_* fields
	 * mirror the top entry and are all null when the stack is empty.
	 */
	private Stack<PrintStreamDetails>
							print_stream_stack
									= new Stack<PrintStreamDetails>();
	private PrintStream 	current_print_stream = null;
	private String 			current_report_file_path = null;
	private String 			current_charset_name = null;
	private Object 			current_info_page_context = null;	
	
	/**
	 * Creates a new print stream for the specified report file and the
	 * default charset with no associated information page context, and
	 * pushes it, together with the associated report file path, charset 
	 * and information page context, onto the stack.
	 * @param report_file_path the report file path to be associated 
	 *        with the new print stream.
	 * @return the new print stream.
	 * @throws XReportGeneration if the new print stream could not be created.
	 * @see #createAndPush(String, Object) 
	 * @see #createAndPush(String, String)
	 * @see #createAndPush(String, String, Object)
	 */
	public PrintStream createAndPush(String report_file_path)
	throws XReportGeneration
	{
		return createAndPush(report_file_path, 
				Charset.defaultCharset().name(), null);
	}

	/**
	 * Creates a new print stream for the specified report file and the
	 * default charset and with the specified information page context, and
	 * pushes it, together with the associated report file path, charset 
	 * and information page context, onto the stack.
	 * @param report_file_path the report file path to be associated 
	 *        with the new print stream.
	 * @param info_page_context the information page context associated with
	 *        the print stream.
	 * @return the new print stream.
	 * @throws XReportGeneration if the new print stream could not be created.
	 * @see #createAndPush(String) 
	 * @see #createAndPush(String, String)
	 * @see #createAndPush(String, String, Object)
	 */
	public PrintStream createAndPush(String report_file_path, 
			Object info_page_context)
	throws XReportGeneration
	{
		return createAndPush(report_file_path, 
				Charset.defaultCharset().name(), info_page_context);
	}
	
	/**
	 * Creates a new print stream for the specified report file and specified
	 * charset with no associated information page context, and
	 * pushes it, together with the associated report file path, charset 
	 * and information page context, onto the stack.	 
	 * @param report_file_path the report file path to be associated 
	 *        with the new print stream.
	 * @param charset_name the name of the charset to associate with the new
	 *        print stream.
	 * @return the new print stream.
	 * @throws XReportGeneration if the new print stream could not be created.
	 */
	public PrintStream createAndPush(String report_file_path, String charset_name)
	throws XReportGeneration
	{
		return createAndPush(report_file_path, charset_name, null);
	}
	
	/**
	 * Creates a new print stream for the specified report file and specified
	 * charset, and with the specified information page context, and
	 * pushes it, together with the associated report file path, charset 
	 * and information page context, onto the stack.	 
	 * @param report_file_path the report file path to be associated 
	 *        with the new print stream.
	 * @param charset_name the name of the charset to associate with the new
	 *        print stream.
	 * @param info_page_context the information page context associated with
	 *        the print stream.
	 * @return the new print stream.
	 * @throws XReportGeneration if the new print stream could not be created.
	 * @see #createAndPush(String) 
	 * @see #createAndPush(String, Object) 	 
	 */	
	public PrintStream createAndPush(String report_file_path, String charset_name,
			Object info_page_context)
	throws XReportGeneration
	{
		PrintStream new_print_stream;
		try
		{
			// Throws on an unknown charset or a file that cannot be opened. In either case nothing
			// is pushed and the current details are unchanged.
			new_print_stream = new PrintStream(report_file_path, charset_name);
		}
		catch (IOException e)
		{
			throw new XReportGeneration("An error occurred while creating "
					+ "report file '" + report_file_path + "'.", e);
		}
		
		current_print_stream = new_print_stream;
		current_report_file_path = report_file_path;
		current_charset_name = charset_name;
		current_info_page_context = info_page_context;
		
		print_stream_stack.push(
				new PrintStreamDetails(current_report_file_path,
					current_charset_name, current_info_page_context,
					current_print_stream));
		return current_print_stream;
	}
	
	/**
	 * Flushes and closes the current top print stream, pops it and 
	 * its associated details from the stack, and updates the current
	 * print stream and associated details to those next at the top 
	 * of the stack.  If the stack is empty, no action takes place and
	 * no exception is thrown.  If the pushed stream is not closed 
	 * successfully, an exception is thrown.
	 * @throws XReportGeneration if the pushed stream is not closed 
	 *         successfully.
	 * @see #createAndPush(String, Object) 
	 * @see #createAndPush(String, String)
	 * @see #createAndPush(String, String, Object)
	 */
	public void closeAndPop()
	throws XReportGeneration
	{
		// Popping an empty stack does nothing. The current stream is null exactly when the stack
		// is empty.
		if (current_print_stream == null)
			return;
		
		// Flush and close file.
		current_print_stream.close();
		// If closing fails, the entry stays on the stack and the current details still point to
		// the closed stream, so a later call to closeAndPop pops it.
		if (current_print_stream.checkError())
		{		  
			throw new XReportGeneration("An IO error occurred while flushing "
					+ "and closing the underlying output stream of report file '"
					+ current_report_file_path + "'.");
		}
		
		// Pop the stack and update the current information page details.
		print_stream_stack.pop();
		if (print_stream_stack.isEmpty())
		{
			current_print_stream = null;
			current_report_file_path = null;
			current_charset_name = null;
			current_info_page_context = null;				
		}
		else
		{
			// Restores the enclosing page's stream so that writing continues in the parent file.
			PrintStreamDetails stack_top
				= print_stream_stack.peek();
			current_print_stream = stack_top.getPrintStream();
			current_report_file_path = stack_top.getReportFilePath();
			current_charset_name = stack_top.getCharsetName();
			current_info_page_context = stack_top.getInfoPageContext();
		}
	}	
	
	/**
	 * Returns the last created print stream, i.e. the one at top of the stack.
	 * @return the last created print stream, i.e. the one at top of the stack.
	 * @see #getCurrentReportFilePath()
	 * @see #getCurrentCharsetName()
	 * @see #getCurrentInfoPageContext()
	 */
	public PrintStream getCurrentPrintStream()
	{
		return current_print_stream;
	}	
	
	/**
	 * Returns the report file path associated with the current print stream.
	 * @return the report file path associated with the current print stream.
	 * @see #getCurrentPrintStream()
	 * @see #getCurrentCharsetName()
	 * @see #getCurrentInfoPageContext()
	 */
	public String getCurrentReportFilePath()
	{
		return current_report_file_path;
	}
	
	/**
	 * Returns the name of the charset associated with the current print stream.
	 * @return the name of the charset associated with the current print stream.
	 * @see #getCurrentPrintStream()
	 * @see #getCurrentReportFilePath()
	 * @see #getCurrentInfoPageContext()
	 */
	public String getCurrentCharsetName()
	{
		return current_charset_name;
	}
	
	/**
	 * Returns the information page context associated with the current 
	 * print stream.
	 * @return the information page context associated with the current print stream.
 	 * @see #getCurrentPrintStream()
 	 * @see #getCurrentReportFilePath()
	 * @see #getCurrentCharsetName()
	 */
	public Object getCurrentInfoPageContext()
	{
		return current_info_page_context;
	}
	
	/**
	 * Requires a pushed stream, because current_print_stream is null when the stack is empty.
	 * PrintStream hides IO errors, so the error flag is checked after each write.
	 */
	public void println(String str)
	throws XReportGeneration	
	{
		current_print_stream.println(str);
		if (current_print_stream.checkError())
		{
			throw new XReportGeneration("An IO error occurred while "
					+ "writing to the underlying output stream.");			
		}	
	}
	
	public void println()
	throws XReportGeneration	
	{
		current_print_stream.println();
		if (current_print_stream.checkError())
		{
			throw new XReportGeneration("An IO error occurred while "
					+ "writing to the underlying output stream.");			
		}
	}	
	
	public void flush()
	throws XReportGeneration	
	{
		current_print_stream.flush();
		if (current_print_stream.checkError())
		{
			throw new XReportGeneration("An IO error occurred while "
					+ "flushing the underlying output stream.");			
		}		
	}
	
	/**
	 * Print stream details structure.
	 */
	private static class PrintStreamDetails
	{
		private String report_file_path = null;
		private String charset_name = null;
		private Object info_page_context = null;
		private PrintStream print_stream_instance = null;

		public PrintStreamDetails(String report_file_path, 
				String charset_name, Object info_page_context, 
				PrintStream print_stream_instance)
		{
			this.report_file_path = report_file_path;
			this.charset_name = charset_name;
			this.info_page_context = info_page_context;
			this.print_stream_instance = print_stream_instance;
		}

		public String getReportFilePath()
		{
			return report_file_path;
		}

		public String getCharsetName()
		{
			return charset_name;
		}

		public Object getInfoPageContext()
		{
			return info_page_context;
		}

		public PrintStream getPrintStream()
		{
			return print_stream_instance;
		}		
	}	
}

/*
 * Gathers AIX system and realtime service information by running systeminfo.py under python, and
 * copies the application log into the report directory. getSystemInformation and
 * getRealtimeServices follow one sequence: start the script with a mode flag, send it an output
 * file path on standard input, close the pipe, check the exit code, then unmarshal the XML file
 * into a Section tree, validate it and delete the file. getEventLogs runs cp and judges success
 * from the captured output streams rather than from a parsed result.
 */
package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.OsPipe;

/**
 * Collects system resource information for an AIX system using a python script.
 */
public class AIXInfoCollectionStrategy
	extends AOSInfoCollectionStrategy
{
	/**
	 * Class constructor.
	 * 
	 * @param systeminfo_config
	 */
	public AIXInfoCollectionStrategy(SystemInfoConfig systeminfo_config)
	{
		super(systeminfo_config);
	}

	/**
	 * Returns the root Section parsed from the XML the script writes in -a mode. Any exception
	 * inside the try block is rewrapped in a new XInfoCollection, including the ones thrown there,
	 * so those reach the caller only as the cause of a generic message.
	 */
	@Override
	public Section getSystemInformation()
		throws XInfoCollection
	{		
		Section root_section = null;
		OsPipe ospipe = null;
		boolean closed_ospipe = false;
		// Full path of the script file, passed to python as its first argument.
		String script_dir = Shell.getBelvidorDirectory() + "/realtime/python/lib/systeminfo.py";
		try 
		{ 
			JAXBContext jb_context = JAXBContext.newInstance(Section.class);
			Unmarshaller um = jb_context.createUnmarshaller();	
			
			// The script writes its XML here; the file is deleted only after a successful parse.
			File output_file = new File(Shell.getBelvidorDirectory() + "/log/system_info_aix.xml");
			ospipe = new OsPipe("python", script_dir, "-a");			
			OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(ospipe.getInputStream());
			OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(ospipe.getErrorStream());        
			// Both streams are drained on their own threads before anything is written, so the
			// script cannot stall on a full stdout or stderr pipe.
			errorGobbler.start();
			outputGobbler.start();	
			
			BufferedWriter output_buffered_writer = new BufferedWriter(new OutputStreamWriter(ospipe.getOutputStream()));
			// The script is told where to write by one line on its standard input holding the
			// canonical output path.
			output_buffered_writer.write(output_file.getCanonicalPath());
			output_buffered_writer.newLine();
			output_buffered_writer.flush();
			ospipe.getOutputStream().close(); //Important to close for the input to flush.			
			
			ospipe.close();
			// Records the close so the catch block does not close the pipe a second time.
			closed_ospipe = true;
			if (ospipe.exitValue() != 0)
			{
				// Joined first so the buffer holds all of stderr before it goes into the message.
				errorGobbler.join();
				String std_err = errorGobbler.getBuffer();					
				throw new XInfoCollection("Python script failed with exit code: " + ospipe.exitValue() + "\nStandard error stream: " + std_err);
			}			
			
			if (!output_file.exists())
				throw new XInfoCollection("Output file with AIX information does not exist.");

			// The cast expects a Section root, matching the JAXBContext built for Section.class;
			// any other root ends in the catch as a ClassCastException.
			root_section = (Section) um.unmarshal(output_file);
			root_section.validateChildren();		
			output_file.delete();
		} 
		catch(Exception e) 
		{
			// A non-null pipe means the script was started, so its exit value is read, after a
			// best-effort close whose own errors are ignored.
			if (ospipe != null) 
			{
				try 
				{
					if (!closed_ospipe)
						ospipe.close();
				} 
				catch(Exception e1) { }
				
				throw new XInfoCollection("Error reading AIX system information, python script exit code: " + ospipe.exitValue(), e);
			} 
			else
				throw new XInfoCollection("Error reading AIX system info", e);
		}
		
		return root_section;
	}

	@Override
	public List<Section> getEventLogs()
		throws XInfoCollection
	{		
		// With SaveApplicationLog off nothing is copied and an empty list is returned.
		if (!this.getConfig().getBooleanOption("SaveApplicationLog"))
		{
			ArrayList<Section> app_log_sections = new ArrayList<Section>();
			return app_log_sections;
		}		
		
		//Copy the log file to the reports directory.
		String report_dir_path = ReportGenerator.getReportDirectoryPath();
		// Source is log/application.log under the Belvidor directory; cp into the report directory
		// keeps the file name.
		String source_file_path = Shell.joinPaths(Shell.getBelvidorDirectory(), "log", "application.log");
				
		Process process;
		try
		{
			// The argument array form runs cp directly without a shell, so paths containing spaces
			// need no quoting.
			process = Runtime.getRuntime().exec(new String[] { "cp", source_file_path, report_dir_path });
		}
		catch (IOException e)
		{
			throw new XInfoCollection("An error occurred while copying the Belvidor application log to '" + report_dir_path + "'.", e);
		}
		
		//Setup the error and standard output stream consumers.					
		InfoCollectionHelper.ProcessStreamConsumer err_consumer = new InfoCollectionHelper.ProcessStreamConsumer(process.getErrorStream());
        // Both consumers read on their own threads so cp cannot block on an unread pipe while
        // waitFor runs.
        InfoCollectionHelper.ProcessStreamConsumer std_consumer = new InfoCollectionHelper.ProcessStreamConsumer(process.getInputStream());
        err_consumer.start();
        std_consumer.start();
		
        //Wait for the process to complete...
		try
		{
			// Completion is awaited here; success is then judged from the consumers' output rather
			// than from an exit code.
			process.waitFor();
		}
		catch (InterruptedException e)
		{
			throw new XInfoCollection("An error occurred while waiting for the copying of the Belvidor application log to '" + report_dir_path + "' to " + "complete.", e);
		}

		//Wait for the output streams to complete...
        while (!err_consumer.isComplete());		
        while (!std_consumer.isComplete());
        
        //Exceptions of the stream consumers are exposed via the getIOException() method.
        IOException io_exception = err_consumer.getIOException();
        // Stream read errors are checked before output content, stderr first, so the first one
        // found is reported.
        if (io_exception != null)
        {
        	throw new XInfoCollection("An error occurred in the processing of the error output while copying the Belvidor application log to '" + report_dir_path + "'.", io_exception);
        }  
        
        io_exception = std_consumer.getIOException();
        if (io_exception != null)
        {
        	throw new XInfoCollection("An error occurred in the processing of the standard output while copying the Belvidor application log to '" + report_dir_path + "'.", io_exception);
        }
                                	                    	                               
        //Check for errors !!!
        ArrayList<String> err_output_lines = err_consumer.getOutputLines();
        ArrayList<String> std_output_lines = std_consumer.getOutputLines();
        // Error output counts as failure only when standard output is empty: 0 stdout lines with 1
        // stderr line throws, while 1 stdout line with any stderr passes.
        if (std_output_lines.size() == 0 && err_output_lines.size() != 0)
        {
        	throw new XInfoCollection("The following error output was generated while copying the Belvidor application log to '" + report_dir_path + "': " + err_consumer.getOutput());	                        	
        }       

        // Both return paths give an empty list; the log is only copied, not returned as sections.
        ArrayList<Section> app_log_sections = new ArrayList<Section>();		
		return app_log_sections;
	}

	/**
	 * Same sequence as getSystemInformation with the -s flag and its own output file, but an
	 * XInfoCollection raised inside the block is rethrown unchanged, so its exit code or missing
	 * file message reaches the caller directly.
	 */
	@Override
	protected Section getRealtimeServices()
			throws XInfoCollection
	{
		Section root_section = null;
		OsPipe ospipe = null;
		boolean closed_ospipe = false;
		String script_dir = Shell.getBelvidorDirectory() + "/realtime/python/lib/systeminfo.py";
		try
		{
			JAXBContext jb_context = JAXBContext.newInstance(Section.class);
			Unmarshaller um = jb_context.createUnmarshaller();

			File output_file = new File(Shell.getBelvidorDirectory() + "/log/system_info_aix_services.xml");
			ospipe = new OsPipe("python", script_dir, "-s");
			OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(ospipe.getInputStream());
			OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(ospipe.getErrorStream());
			errorGobbler.start();
			outputGobbler.start();

			BufferedWriter output_buffered_writer = new BufferedWriter(new OutputStreamWriter(ospipe.getOutputStream()));
			output_buffered_writer.write(output_file.getCanonicalPath());
			output_buffered_writer.newLine();
			output_buffered_writer.flush();
			ospipe.getOutputStream().close(); //Important to close for the input to flush.

			ospipe.close();
			closed_ospipe = true;
			if (ospipe.exitValue() != 0)
			{
				errorGobbler.join();
				String std_err = errorGobbler.getBuffer();
				throw new XInfoCollection("Python script failed with exit code: " + ospipe.exitValue() + "\nStandard error stream: " + std_err);
			}

			if (!output_file.exists())
				throw new XInfoCollection("Output file with AIX service information does not exist.");

			root_section = (Section) um.unmarshal(output_file);
			root_section.validateChildren();
			output_file.delete();
		}
		catch (Exception e)
		{
			if (e instanceof XInfoCollection)
				throw (XInfoCollection) e;

			if (ospipe != null)
			{
				try
				{
					if (!closed_ospipe)
						ospipe.close();
				}
				catch (Exception e1) { }

				// Other exceptions raised after the script started are wrapped together with the
				// script's exit value, read after a best-effort close.
				throw new XInfoCollection("Error reading AIX system information, python script exit code: " + ospipe.exitValue(), e);
			}
			else
				throw new XInfoCollection("Error reading AIX system info", e);
		}

		return root_section;
	}
	
}

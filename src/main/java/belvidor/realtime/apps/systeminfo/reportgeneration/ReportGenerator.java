/*
 * Drives the report generation phase: at construction it ensures the report directory exists,
 * loads every report generator plug-in registered under the report generator category, keeps those
 * whose 'enabled' parameter is true and initialises each with the configuration and report
 * directory path. generate then walks the collected information tree depth first and hands every
 * item to each enabled generator twice: once to write it, and once after the item and all its
 * children are done. An event is recorded whenever a generator reports an item type it does not
 * support. The static clearReportDirectory empties the report directory and leaves a placeholder
 * HTML page in it.
 */
package belvidor.realtime.apps.systeminfo.reportgeneration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;

import belvidor.realtime.apps.systeminfo.ASystemInfoExecutionPhase;
import belvidor.realtime.apps.systeminfo.SystemInfo;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItemIterator;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.reportgeneration.generators.AReportGenerator;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ReportGenerationFailed;
import belvidor.realtime.sdk.eventrecorder.events.ReportGenerationPluginNotFound;
import belvidor.realtime.sdk.eventrecorder.events.UnknownInformationItem;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Generates the SystemInfo report by calling the relevant report generator plug-ins.
 */
public class ReportGenerator extends ASystemInfoExecutionPhase
{
	/**
	 * Category name passed to CustomClassSourceFactory to find the custom classes that hold the
	 * report generator plug-ins.
	 */
	public static final String 		REPORT_GENERATORS_CLASS_CATEGORY 
									= "SYSINFO REPORT GENERATORS";
	
	private SystemInfoConfig 		config = null;
	/**
	 * Enabled, initialised generators in the order they were found; set once at the end of
	 * initReportGenerators and, once the constructor has returned, never empty.
	 */
	private ReportGeneratorDetails[] 
									report_generators = null;
	
	/**
	 * Creating the directory is requested before initReportGenerators so that each generator's
	 * init receives the path of a directory that should already exist; any XPlugInInit from
	 * loading a generator propagates and no ReportGenerator is built.
	 */
	public ReportGenerator(SystemInfoConfig config)
	throws XPlugInInit
	{
		this.config = config;
		
		// Make sure report directory exists.
		new File(getReportDirectoryPath()).mkdirs();
		
		initReportGenerators();
	}
	
	public SystemInfoConfig getConfig()
	{
		return config;
	}
	
	public void generate(InfoPage system_info)
	throws XReportGeneration
	{
		writeInfoItem(system_info);		
	}
	
	/**
	 * Loading rules per custom class: plug-ins rejected by isPlugInDisabled are skipped, and a
	 * class definition that cannot be loaded is recorded as an event and skipped. A failure to
	 * instantiate, a failure to read parameters, or a missing or non-boolean 'enabled' value
	 * aborts the whole phase with XPlugInInit.
	 */
	private void initReportGenerators()
	throws XPlugInInit
	{
		ACustomClassSource generators_class_source = null;
		try
		{
			generators_class_source
				= CustomClassSourceFactory.getCustomClassSource(
					REPORT_GENERATORS_CLASS_CATEGORY);
		}
		catch (XBelvidor e)
		{
			throw new XPlugInInit("Error occurred while loading report "
					+ "generator custom classes.", e);					
		}
		
		Hashtable generator_custom_classes
			= generators_class_source.getAllCustomClassesByUniqueName();		
		
		// Hashtable keys come in no defined order, so the order in which generators are later
		// called for each item is not fixed by configuration.
		Enumeration unique_names_enum
			= generator_custom_classes.keys();		
		ArrayList<ReportGeneratorDetails> report_generators_list
			= new ArrayList<ReportGeneratorDetails>();
		while (unique_names_enum.hasMoreElements())
		{
			String unique_name = (String)unique_names_enum.nextElement();
			CustomClass custom_class = (CustomClass)
					generator_custom_classes.get(unique_name);
			
			if (isPlugInDisabled(custom_class.getUniqueName()))
				continue;
			
			Class generator_class_defn;
			AReportGenerator report_generator;
			try
			{
				generator_class_defn = custom_class.getClassDefinition();
				report_generator = null;
			}
			catch (Exception e)
			{
				// The plug-in in the custom class could not be found.
				EventRecorder.recordEvent(new ReportGenerationPluginNotFound(
						new AContext[]
						            {
											new ExceptionContext(e)
						            },
						new String[]
						            {
											"Report generator custom class '"
											+ unique_name + "'"
						            }));
				continue;
			}
			
			CustomClassParameters parameters;
			try
			{
				// Class.newInstance needs an accessible no-argument constructor; a generator class
				// without one fails here and aborts initialisation.
				report_generator
					= (AReportGenerator)generator_class_defn.newInstance();
				parameters = null; // will only be used after exception handling							
			}
			catch (InstantiationException e)
			{
				throw new XPlugInInit("Could not instantiate report "
						+ "generator custom class '" + unique_name + "'.", e);					
			}
			catch (IllegalAccessException e)
			{
				throw new XPlugInInit("Could not instantiate report "
						+ "generator custom class '" + unique_name + "'.", e);					
			}
											
			try
			{
				parameters = new CustomClassParameters(
						custom_class.getParameters());
			}
			catch (XBelvidor e)
			{
				throw new XPlugInInit("Error occurred while loading parameters "
						+ "for report generator custom class '"
						+ unique_name + "'.", e);					
			}
		
			// Determine whether the report generator is enabled.
			boolean enabled = false;
			// The parameter is mandatory even for a generator that should stay off: null means the
			// key is absent, and it is rejected rather than treated as false.
			String enabled_str = parameters.getParameterValue("enabled");
			if (enabled_str == null)
			{
				throw new XPlugInInit("The 'enabled' parameter of report "
						+ "generator custom class '"
						+ unique_name + "' is not configured.");
			}
			if (!SystemInfoConfig.isValidBooleanOption(enabled_str))
			{
				throw new XPlugInInit("The 'enabled' parameter of report "
						+ "generator custom class '"
						+ unique_name + "' must be set to 'True' or 'False' "
						+ "(case insensitive).");
			}																			
			// Boolean(String) yields true only for 'true' in any letter case, so 'TRUE' enables
			// the generator and 'False' leaves it off.
			enabled = new Boolean(enabled_str).booleanValue();
			
			if (enabled)
			{
				// Only enabled generators are initialised; a disabled one is instantiated and then
				// dropped without init, and the associated name becomes the display name used in
				// UnknownInformationItem events.
				report_generator.init(config, getReportDirectoryPath());				
				report_generators_list.add(new ReportGeneratorDetails(
						custom_class.getAssociatedName(), report_generator));				
			}											
		}
		
		// If every generator is disabled, skipped or unloadable, the phase ends here, so no
		// ReportGenerator exists with nothing to call.
		if (report_generators_list.size() == 0)
		{
			throw new XPlugInInit("No registered report generators found "
					+ "that are enabled.");
		}

		report_generators = report_generators_list.toArray(
				new ReportGeneratorDetails[report_generators_list.size()]);
	}		
	
	/**
	 * Walks the tree depth first, so each item is completed only after all of its children. For a
	 * page P holding section S that holds property Q, every generator sees write P, write S, write
	 * Q, completed Q, completed S, completed P.
	 */
	private void writeInfoItem(AInfoItem info_item)
	throws XReportGeneration
	{					
		// An iterator item is never passed to the generators itself; each item it yields is
		// written and completed straight away, and the children of those items are not visited.
		if (info_item instanceof AInfoItemIterator)
		{
			// Iterated items are written without traversing their child items.
			AInfoItemIterator info_item_iter
				= (AInfoItemIterator)info_item;
			while (info_item_iter.hasNext())			
			{
				AInfoItem next_iter_item = info_item_iter.next();
				reportGeneratorsWriteInfoItem(next_iter_item);
				reportGeneratorsInfoItemCompleted(next_iter_item);
			}
		}
		else
		{
			reportGeneratorsWriteInfoItem(info_item);
			
			if (info_item.numberOfChildItems() > 0)
			{
				ListIterator<AInfoItem> child_items
					= info_item.childItemIterator();
				while (child_items.hasNext())
				{
					AInfoItem child_item = child_items.next();
					writeInfoItem(child_item);
				}				
			}				
			
			reportGeneratorsInfoItemCompleted(info_item);			
		}
	}		
	
	private void reportGeneratorsWriteInfoItem(AInfoItem info_item)
	throws XReportGeneration
	{
		// Generators run in array order. One that returns false for an unsupported type only
		// causes an event, and the rest still run. An XReportGeneration thrown by one skips the
		// remaining generators and ends the walk.
		for (int i = 0; i < report_generators.length; i++)
		{			
			if (!report_generators[i].getReportGeneratorInstance(
				).writeInfoItem(info_item))
			{
				EventRecorder.recordEvent(new UnknownInformationItem(new String[]
						{
							report_generators[i].getDisplayName(),
							info_item.getInfoItemPath()
						}));				
			}
		}				
	}
	
	private void reportGeneratorsInfoItemCompleted(AInfoItem info_item)
	throws XReportGeneration
	{
		for (int i = 0; i < report_generators.length; i++)
		{
			// Same rules as for writing, applied to the completion call; with AReportGenerator's
			// own dispatch, both calls reject the same types, so an unsupported item is recorded
			// twice for each generator.
			if (!report_generators[i].getReportGeneratorInstance(
				).infoItemCompleted(info_item))
			{
				EventRecorder.recordEvent(new UnknownInformationItem(new String[]
						{
							report_generators[i].getDisplayName(),
							info_item.getInfoItemPath()
						}));				
			}
		}		
	}
	
	/**
	 * Resolves to a 'report' subdirectory of the SystemInfo directory; the constructor, each
	 * generator's init and clearReportDirectory all use this same path.
	 */
	public static String getReportDirectoryPath()
	{
		return Shell.joinPaths(SystemInfo.getSystemInfoDirectoryPath(), "report");
	}
	
	/**
	 * A missing directory is nothing to clear and returns without writing the placeholder. A path
	 * that exists but is not a directory, or one that clearDirectory cannot fully clear, throws
	 * XReportGeneration.
	 */
	public static void clearReportDirectory() 
	throws XReportGeneration
	{
		File report_directory = new File(getReportDirectoryPath());
		if (!report_directory.exists())
			return;
		
		if (!report_directory.isDirectory())
		{		  
			throw new XReportGeneration("The report directory path '"
					+ report_directory + "' does not "
					+ "point to a directory.");
		}
		
		if (!clearDirectory(report_directory))
		{		  
			throw new XReportGeneration("The report directory '"
					+ report_directory + "' could not be "
					+ "cleared successfully.");
		}
		
		// After clearing, an explanatory SystemInfo.html is written so that the directory holds a
		// readable page before any report output appears; failures from here on are recorded as
		// events instead of thrown, so the run continues.
		String empty_file_path = Shell.joinPaths(getReportDirectoryPath(),
				"SystemInfo.html");
		PrintWriter empty_file_writer = null;
		try
		{
			empty_file_writer = new PrintWriter(empty_file_path);
		}
		catch (FileNotFoundException e)
		{
			EventRecorder.recordEvent(new XReportGeneration(
					"Error creating \"empty\" report file '"
					+ empty_file_path + "'  SystemInfo continued processing.", e));
			return;
		}
		
		// Now write the "empty" report file.
		InfoCollectionHelper info_collect_helper
			= InfoCollectionHelper.getInstance();
		String host_date_str = info_collect_helper.getHostName()
				+ " - " + info_collect_helper.getDateString();
		
		empty_file_writer.println("<html>");
		empty_file_writer.println("<head>");
		empty_file_writer.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		empty_file_writer.println("<style type=\"text/css\">");
		empty_file_writer.println("P {font-family:\"Tahoma\";font-size:8.0pt;}");
		empty_file_writer.println("UL {font-family:\"Tahoma\";font-size:8.0pt;}");
		empty_file_writer.println("</style>");
		empty_file_writer.println("<title> Belvidor SystemInfo Report </title>");
		empty_file_writer.println("</head>");
		empty_file_writer.println("<body>");
		empty_file_writer.println(" <hr>");
		empty_file_writer.println(" <p align=\"center\"><font size=\"5\" color=\"#000080\"><b>Belvidor SystemInfo Report</b></font></p>");
		empty_file_writer.println(" <p align=\"center\"><font size=\"3\" color=\"#000080\"><b>" + host_date_str + "</b></font></p>");
		empty_file_writer.println(" <hr>");
		empty_file_writer.println(" <p><font size=\"2\"><b>This report file is empty for one of the following reasons:</b></font></p>");
		empty_file_writer.println(" <ul>");
		empty_file_writer.println("  <li><font size=\"2\"><b>A SystemInfo run has been initiated and is still in progress or has terminated with an error.  Please check the Realtime Monitor and application event log to see when the run completes or whether any errors have occurred.</b></font></li>");
		empty_file_writer.println("  <li><font size=\"2\"><b>The default HTML report generator has been disabled, and there is no other report generator configured to generate the HTML SystemInfo report.</b></font></li>");
		empty_file_writer.println(" </ul>");
		empty_file_writer.println("</body>");
		empty_file_writer.println("</html>");
		empty_file_writer.close();
		// PrintWriter does not throw on IO errors, so checkError after close is where a failed
		// write or close is noticed.
		if (empty_file_writer.checkError())
		{	
			EventRecorder.recordEvent(new ReportGenerationFailed(new String[]
					{ 
						"Error writing \"empty\" report file '"
						+ empty_file_path + "'  "
						+ "SystemInfo continued processing."
					}));									
		}		
	}	
	
	/**
	 * Report generator details structure.
	 */
	private static class ReportGeneratorDetails
	{
		/**
		 * Associated name of the custom class, used only to label UnknownInformationItem events.
		 */
		private String display_name;
		private AReportGenerator report_generator_instance;
		
		public ReportGeneratorDetails(String display_name,
				AReportGenerator report_generator_instance)
		{
			this.display_name = display_name;
			this.report_generator_instance = report_generator_instance;
		}
		
		public String getDisplayName()
		{
			return display_name;
		}

		public AReportGenerator getReportGeneratorInstance()
		{
			return report_generator_instance;
		}		
	}
}

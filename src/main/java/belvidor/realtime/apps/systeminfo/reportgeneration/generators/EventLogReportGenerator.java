/*
 * Writes each event log page into its own .log text file in the report directory, with one
 * formatted record per event log entry. The state tracks whether a log file is open and whether
 * output currently belongs to that log page. Other pages nested inside an event log page pause
 * writing, and their completion resumes it. Headings, sections, links and property completion are
 * ignored.
 */
package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

import java.io.IOException;
import java.io.PrintStream;

import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogEntry;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogInfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;
import belvidor.realtime.sdk.util.win32.EventLog;

/**
 * Report generator for generating Windows event logs.
 */
public class EventLogReportGenerator extends AReportGenerator
{			
	public static final String 		LOG_EXTENSION = "log";

	/**
	 * Opened by writeInfoPage for an event log page and closed by that page's infoPageCompleted.
	 */
	private PrintStream 			print_stream;	
	private String					log_file_path = null;
	private boolean					is_event_log_page = false;
	/**
	 * Counts the other pages open inside the open event log page; when the last of them completes,
	 * the log page's own entries are written again.
	 */
	private int						non_event_log_depth = 0;
	
	protected void writeInfoPage(InfoPage info_page)
	throws XReportGeneration
	{
		// For a page nested in an open log page, for example event log page E holding page X:
		// writing X sets the depth to 1 and stops entry output, and completing X brings it back to
		// 0 so output resumes for E's later entries. A page outside any log page leaves the depth
		// at 0.
		if (!(info_page instanceof EventLogInfoPage))
		{
			if (log_file_path != null)
				non_event_log_depth++;
			is_event_log_page = false;
			return;
		}
		
		is_event_log_page = true;
		
		log_file_path = getReportFilePath(info_page, LOG_EXTENSION);
		try
		{
			// PrintStream(String) truncates an existing file and uses the platform default
			// charset; it reports IO errors only through checkError, hence the check after close.
			print_stream = new PrintStream(log_file_path);		
		}
		catch (IOException e)
		{
			throw new XReportGeneration("An error occurred while creating report file '"
					+ log_file_path + "'.", e);
		}						
	}	

	protected void infoPageCompleted(InfoPage info_page) 
	throws XReportGeneration
	{
		if (!(info_page instanceof EventLogInfoPage))
		{
			if (non_event_log_depth > 0 && --non_event_log_depth == 0)
				is_event_log_page = true;
			return;
		}
		
		if (!is_event_log_page)
			return;
			
		// Flush and close file.
		print_stream.close();
		if (print_stream.checkError())
		{		  
			throw new XReportGeneration("An IO error occurred while flushing "
					+ "and closing the underlying output stream of report file '"
					+ log_file_path + "'.");
		}
		// Clearing the path makes later non-log pages leave the depth counter alone.
		log_file_path = null;
		is_event_log_page = false;
	}		
	
	protected void writeHeading(Heading heading)
	throws XReportGeneration
	{
		// Do nothing.
	}

	protected void headingCompleted(Heading heading) 
	throws XReportGeneration
	{
		// Do nothing.		
	}
	
	protected void writeSection(Section section)
	throws XReportGeneration
	{
		// Do nothing.
	}

	protected void sectionCompleted(Section section) 
	throws XReportGeneration
	{
		// Do nothing.
	}		

	protected void writeSectionPageLink(SectionPageLink section_page_link)
	throws XReportGeneration
	{
		// Do nothing.
	}
	
	protected void sectionPageLinkCompleted(SectionPageLink section_page_link) 
	throws XReportGeneration
	{
		// Do nothing.		
	}	

	protected void writeProperty(Property property)
	throws XReportGeneration
	{
		if (!is_event_log_page)
			return;

		if (property instanceof EventLogEntry)
		{
			EventLogEntry event_log_entry = (EventLogEntry)property;
			EventLog.EventRecord event_record = event_log_entry.getEventRecord();
			// Each record is '[dd-MM-yy HH:mm:ss] INFO source - id: title', then the trimmed
			// description on the next line, then a blank line; the level word is INFO whatever the
			// event type.
			print_stream.println("[" 
					+ event_record.getTimeGeneratedString("dd-MM-yy HH:mm:ss") 
					+ "] " + "INFO " + event_record.getEventSource() + " - "
					+ event_record.getEventIdString() + ": "
					+ getEventTitle(event_record.getEventType(), 
							event_record.getEventIdString())
					+ "\n" + event_record.getEventDescription().trim() + "\n");		
		}
	}
	
	protected void propertyCompleted(Property property) 
	throws XReportGeneration
	{
		// Do nothing.
	}		
	
	private String getEventTitle(EventLog.EEventType event_type, String event_id)
	{
		// Information events read 'Informational event 1000'; other types use the type's string
		// form, so a type printing as ERROR gives 'ERROR event 1000'.
		if (event_type == EventLog.EEventType.INFORMATION)
			return "Informational event " + event_id;
		else
			return event_type + " event " + event_id;
	}	
}

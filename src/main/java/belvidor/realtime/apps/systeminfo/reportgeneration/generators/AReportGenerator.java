/*
 * Base for report generator plug-ins: ReportGenerator calls init once with the configuration and
 * report directory, then calls writeInfoItem for every information item and infoItemCompleted
 * after that item's children. Both calls route the item by its runtime type to a matching pair of
 * write and completed hooks that subclasses implement. They return false for any type outside that
 * set, so the caller can record it. The Table hooks default to doing nothing.
 */
package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.infocollection.items.Table;
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;
import belvidor.realtime.sdk.env.Shell;

/**
 * Base class from which all SystemInfo report generators 
 * must extend.
 */
public abstract class AReportGenerator extends ASystemInfoPlugIn
{		
	private String report_directory_path = null;
		
	/**
	 * The path is stored only after super.init succeeds; getReportFilePath depends on it, so file
	 * paths are only meaningful after init.
	 */
	public void init(SystemInfoConfig config, String report_directory_path)
	throws XPlugInInit
	{
		super.init(config);		
		
		this.report_directory_path = report_directory_path;		
	}
	
	public String getReportDirectoryPath()
	{
		return report_directory_path;
	}
	
	/*
	 * Return: boolean indicating whether info item type is supported.
	 */
	public boolean writeInfoItem(AInfoItem info_item)
	throws XReportGeneration
	{
		// First match wins: an item that is an instance of several listed types, such as a
		// subclass of another, goes to the earliest check, so the order of these branches decides
		// which hook handles it.
		if (info_item instanceof InfoPage)
			writeInfoPage((InfoPage)info_item);
		else if (info_item instanceof Heading)
			writeHeading((Heading)info_item);
		else if (info_item instanceof SectionPageLink)
			writeSectionPageLink((SectionPageLink)info_item);
		else if (info_item instanceof Section)
			writeSection((Section)info_item);
		else if (info_item instanceof Property)
			writeProperty((Property)info_item);
		else if (info_item instanceof Table)
			writeTable((Table)info_item);
		else
			return false;
		return true;
	}
	
	/*
	 * Return: boolean indicating whether info item type is supported.
	 */
	public boolean infoItemCompleted(AInfoItem info_item)
	throws XReportGeneration
	{
		// Uses the same type order as writeInfoItem, so each item reaches the completed hook that
		// matches the write hook it was given.
		if (info_item instanceof InfoPage)
			infoPageCompleted((InfoPage)info_item);
		else if (info_item instanceof Heading)
			headingCompleted((Heading)info_item);
		else if (info_item instanceof SectionPageLink)
			sectionPageLinkCompleted((SectionPageLink)info_item);
		else if (info_item instanceof Section)
			sectionCompleted((Section)info_item);
		else if (info_item instanceof Property)
			propertyCompleted((Property)info_item);
		else if (info_item instanceof Table)
			tableCompleted((Table)info_item);
		else
			return false;
		return true;
	}
		
	/**
	 * Backslashes in the page name become underscores, so a nested name yields one file directly
	 * in the report directory; for example, page 'Logs\System' with extension 'log' maps to
	 * Logs_System.log there.
	 */
	protected String getReportFilePath(InfoPage info_page, 
			String file_extension)
	{
		return Shell.joinPaths(getReportDirectoryPath(), info_page.getName(
				).replace("\\", "_") + "." + file_extension); 
	}
						
	protected abstract void writeInfoPage(InfoPage info_page)
	throws XReportGeneration;
	
	protected abstract void infoPageCompleted(InfoPage info_page) 
	throws XReportGeneration;
	
	protected abstract void writeHeading(Heading heading)
	throws XReportGeneration;
	
	protected abstract void headingCompleted(Heading heading) 
	throws XReportGeneration;
	
	protected abstract void writeSection(Section section)
	throws XReportGeneration;
	
	protected abstract void sectionCompleted(Section section) 
	throws XReportGeneration;		
	
	protected abstract void writeSectionPageLink(SectionPageLink section_page_link)
	throws XReportGeneration;
	
	protected abstract void sectionPageLinkCompleted(SectionPageLink section_page_link) 
	throws XReportGeneration;	
	
	protected abstract void writeProperty(Property property)
	throws XReportGeneration;
	
	protected abstract void propertyCompleted(Property property) 
	throws XReportGeneration;		
	
	/**
	 * Because these defaults exist, a generator that overrides neither Table hook still reports a
	 * Table as supported and silently skips it.
	 */
	protected void writeTable(Table table)
	throws XReportGeneration
	{
		// Optionally overridden by descendants.
	}		

	protected void tableCompleted(Table table)
	throws XReportGeneration
	{
		// Optionally overridden by descendants.
	}			
}

package belvidor.realtime.apps.systeminfo.reportdistribution.distributors;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.reportdistribution.XReportDistribution;

/**
 * Base class from which all SystemInfo report distributors 
 * must extend. A distributor takes the report that the report generators wrote into the report
 * directory and distributes it, using the distribution directory for the files it produces.
 */
public abstract class AReportDistributor extends ASystemInfoPlugIn
{
	private String report_directory_path = null;
	private String report_distrib_directory_path = null;
	
	/**
	 * @param config The SystemInfo configuration.
	 * @param report_directory_path The directory holding the generated report.
	 * @param report_distrib_directory_path The directory for the files the distributor produces.
	 * @throws XPlugInInit If the configuration is not valid for this distributor.
	 */
	public void init(SystemInfoConfig config, String report_directory_path,
			String report_distrib_directory_path)
	throws XPlugInInit
	{
		// The plug-in base is initialised first; the paths are stored only if that does not throw.
		super.init(config);
		
		this.report_directory_path = report_directory_path;
		this.report_distrib_directory_path = report_distrib_directory_path;
	}
	
	public String getReportDirectoryPath()
	{
		// Null until init has run.
		return report_directory_path;
	}
	
	public String getReportDistribDirectoryPath()
	{
		return report_distrib_directory_path;
	}
	
	/**
	 * Distributes the report held in the report directory.
	 * 
	 * @throws XReportDistribution If the report cannot be distributed.
	 */
	public abstract void distribute()
	throws XReportDistribution;
}

package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.APerfDefnsLoader;
import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;

/**
 * Manager for loading interchange performance configuration definitions
 */
class InterchangePerfDefnsLoader extends APerfDefnsLoader
{
	private String driver_package;

	/**
	 * Class constructor
	 * 
	 * @param driver_class_name
	 *            the class name of the driver for determining the perfdef base path (perfdefn is in the folder
	 *            driver_package + .perfmon)
	 */
	InterchangePerfDefnsLoader(String driver_class_name)
	{
		// get package name from fully qualified class name
		String driver_class_pkg = driver_class_name.substring(0, driver_class_name.lastIndexOf('.'));
		// For example, "com.x.Driver" gives "com.x.perfmon". A class name with no package makes
		// lastIndexOf return -1, and substring then throws.
		driver_package = driver_class_pkg + ".perfmon";
	}

	@Override
	public void register() throws Exception
	{
		// Definitions are registered before registerBase.
		registerPerfDefns();
		registerBase();
	}

	@Override
	protected void registerPerfDefns()
	{
		InterchangePerfDefns.register();
	}

	@Override
	protected String getBasePackage()
	{
		return driver_package;
	}

}

/*
 * Registers the pos entity processor performance definitions first and the base ones second. The
 * base package is the driver class's package followed by a perfmon suffix.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.APerfDefnsLoader;
import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;

class PosEntityProcessorPerfDefnsLoader extends APerfDefnsLoader
{
    private String driver_package;

	PosEntityProcessorPerfDefnsLoader( String driver_class_name )
	{
	    // For example, a.b.Driver gives a.b and then a.b.perfmon. A name with no dot makes
	    // lastIndexOf return -1, and substring then throws.
	    String driver_class_pkg = driver_class_name.substring( 0, driver_class_name.lastIndexOf( '.' ) );
	    driver_package = driver_class_pkg + ".perfmon";
    }

	public void register() throws Exception
    {
		registerPerfDefns();
		registerBase();
	}

	protected void registerPerfDefns()
    {
        PosEntityProcessorPerfDefns.register();
	}

	protected String getBasePackage()
    {
		return driver_package;
	}
}

package belvidor.realtime.sdk.node;

/**
 * Simple class used to temporarily store info about an integration driver from the nodes database schema.
 */
class IntegrationDriverInfo
{
	protected String name;
	protected Integer position_in_pipeline;
	protected String integration_driver;
	protected String integration_driver_parameters;
	protected String classname;
	protected String custom_class_parameters;
	protected boolean source_pipeline_component;
	protected Integer participant_id = null;

	// returns "<participant id>:<name>", or just the name if there is no participant id
	String getUniqueKey()
	{
		// The participant prefix keeps entries with the same name unique across participants, for
		// example "12:driverA".
		return (participant_id != null ? participant_id.toString() + ":" : "") + name;
	}
}

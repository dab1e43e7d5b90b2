package belvidor.realtime.apps.tranmgr;

import java.util.TreeSet;

import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Container for a resync type and set of config managers. The returned key is a
 * concatenation of the resync type to be performed as well as all config managers scheduled
 * to have a resync performed
 */
public class DelayedResyncContainer
{
ConfigManager.ResyncType resync_type;
TreeSet<String> config_managers;

	public DelayedResyncContainer(
			ConfigManager.ResyncType resync_type, TreeSet<String> config_managers)
	{
		this.resync_type = resync_type;
		this.config_managers = config_managers;
	}
	
	
	/**
	 * TreeSet iteration is sorted, so the same managers always give the same key whatever order
	 * they were added in. For example, "<mode>:AB" for managers {"B","A"}.
	 */
	public String getKey()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append(resync_type.mode.toString());
		if (resync_type instanceof ConfigManager.ResyncType.ParticipantLoad)
		{
			builder.append(":");
			builder.append(
					"participant=" 
							+ ((ConfigManager.ResyncType.ParticipantLoad)resync_type).participant_id);
		}
		
		builder.append(":");
		// Names are joined with no separator, so {"AB"} and {"A","B"} give the same key.
		if (config_managers != null && ! config_managers.isEmpty())
		{
			for (String config_manager : config_managers)
				builder.append(config_manager);
		}
		else
		{
			builder.append("no config managers");
		}
		
		return builder.toString();
	}
}

/*
 * Base for execution phases. It adds a DisabledPlugins option to the inherited validation and
 * answers, without regard to case, whether a plug-in name appears in that comma-separated list.
 */
package belvidor.realtime.apps.systeminfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <code>ASystemInfoExecutionPhase</code> is the base class for SystemInfo
 * execution phases.
 *
 */
public abstract class ASystemInfoExecutionPhase extends ASystemInfoComponent
{
	private List<String> disabled_plugins = null;

	@Override
	protected ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigOptions() {
		ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();
		config_options.add(new ASystemInfoPlugIn.ConfigOption(ConfigOptions.DISABLED_PLUGINS,
				ASystemInfoPlugIn.EOptionValueType.STRING, ""));
		return config_options;
	}
	
	public boolean isPlugInDisabled(String unique_name)
	{
		//parse the disabled plug-in list only once
		if (this.disabled_plugins == null)
		{
			// The list is cached after the first call, so later config changes are not seen; an
			// empty value leaves this list empty.
			this.disabled_plugins = new ArrayList<String>();
			String disabled_str =
				this.getConfig().getOption(ConfigOptions.DISABLED_PLUGINS);
			if (disabled_str != null && disabled_str.length() != 0)
			{
				disabled_str = disabled_str.toLowerCase();
				// Entries are not trimmed: "a, b" yields "a" and " b", so the name "b" is not
				// matched.
				this.disabled_plugins =
					Arrays.asList(disabled_str.split(","));
			}
		}

		return this.disabled_plugins.contains(unique_name.toLowerCase());
	}

	public static class ConfigOptions
	{
		public static final String DISABLED_PLUGINS = "DisabledPlugins";
	}

}

/*
 * Base for SystemInfo components. init stores the shared SystemInfoConfig, then checks it against
 * the options a subclass declares; it fills in defaults and rejects missing or badly typed values
 * with XPlugInInit. A subclass declares its options by overriding either getConfigOptions, a list
 * of ASystemInfoPlugIn.ConfigOption entries, or getRequiredConfigOptions, a map from name to type.
 * The list is used whenever it is non-empty. A static helper empties a directory tree.
 */
package belvidor.realtime.apps.systeminfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>ASystemInfoComponent</code> is the base class for SystemInfo components. Components are responsible for
 * performing a specific function of the SystemInfo.
 *
 */
public abstract class ASystemInfoComponent
{
	public enum EOptionValueType  { BOOLEAN, STRING, NON_EMPTY_STRING, INT, LONG, NON_NEGATIVE_INT, NON_NEGATIVE_LONG }

	private static final String EMPTY_STR = "";

	private SystemInfoConfig config = null;

	public static class ConfigOption
	{
		private String name;
		private EOptionValueType value_type;
		private String default_value;

		public ConfigOption(String name, EOptionValueType value_type, String default_value)
		{
			if (name == null)
				throw new XIllegalMethodParameter("name", "May not be null.");
			if (value_type == null)
				throw new XIllegalMethodParameter("value_type", "May not be null.");

			this.name = name;
			this.value_type = value_type;
			this.default_value = default_value;
		}

		public String getName()
		{
			return this.name;
		}

		public EOptionValueType getValueType()
		{
			return this.value_type;
		}

		public String getDefaultValue() {
			return this.default_value;
		}
	}

	public ASystemInfoComponent()
	{
		super();

	}

	public void init(SystemInfoConfig config) throws XPlugInInit
	{
		// The field is assigned before validation because validateConfig reads it back through
		// getConfig and may write defaults into it.
		this.config = config;
		validateConfig();
	}

	public SystemInfoConfig getConfig()
	{
		return this.config;
	}

	protected void validateConfig() throws XPlugInInit
	{
		SystemInfoConfig config = getConfig();

		ArrayList<ASystemInfoPlugIn.ConfigOption> options = getConfigOptions();
		if (options != null && options.size() > 0) {
			for (ASystemInfoPlugIn.ConfigOption config_option : options) {
				if (config_option == null)
					continue;
				String option_name = config_option.getName();
				if (!config.isOptionSet(option_name)) {
					String default_value = config_option.getDefaultValue();
					// A null default marks the option as required, so an absent required option
					// fails here instead of receiving a value.
					if (config_option.getDefaultValue() == null)
						throw new XPlugInInit("Configuration option '" + option_name + "' is required but not present in the SystemInfo configuration.");
					else {
						// Writing the default into the shared config means later readers see it as
						// if it had been in the file.
						config.setOption(option_name, default_value);
					}
				}
				// This runs for every listed option, defaulted or not, so a default must itself
				// pass the type check.
				validateOptionValueType(option_name, config.getOption(option_name), config_option.getValueType());
			}
		} else { //fall back to the required options mapping
			// This map is read only when the list is null or empty; its entries have no defaults,
			// so every key must be present in the config.
			HashMap<String, ASystemInfoPlugIn.EOptionValueType> required_options = getRequiredConfigOptions();
			if (required_options != null && required_options.size() > 0)
			{
				for (String option_name : required_options.keySet())
				{
					if (option_name == null)
						continue;

					if (!config.isOptionSet(option_name))
						throw new XPlugInInit("Configuration option '" +
								option_name + "' is required but not present " +
								"in the SystemInfo configuration.");

					ASystemInfoPlugIn.EOptionValueType option_value_type = required_options.get(option_name);
					// A null type in the map means only presence is checked, not the value.
					if (option_value_type != null)
					{
						validateOptionValueType(option_name,
								config.getOption(option_name),
								option_value_type);
					}
				}
			}

		}


	}

	/**
	 * STRING matches no branch and so accepts any value, including the empty string.
	 */
	protected void validateOptionValueType(String option_name,
			String option_value,
			ASystemInfoPlugIn.EOptionValueType option_value_type)
	throws XPlugInInit
	{
		if (option_value_type == ASystemInfoPlugIn.EOptionValueType.BOOLEAN)
		{
			if (!SystemInfoConfig.isValidBooleanOption(option_value))
				throw new XPlugInInit("SystemInfo configuration option '" +
						option_name + "' must be set to 'True' or 'False' " +
						"(case insensitive).");
		}
		else if (option_value_type == ASystemInfoPlugIn.EOptionValueType.NON_EMPTY_STRING)
		{
			// Only the exact empty string is rejected; a value made of spaces passes.
			if (option_value.equals(EMPTY_STR))
				throw new XPlugInInit("SystemInfo configuration option '" +
						option_name + "' may not be empty.");
		}
		else if (option_value_type == ASystemInfoPlugIn.EOptionValueType.INT ||
				option_value_type == ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT)
		{
			int value = 0;
			try
			{
				// For example "-5" parses and passes INT but fails NON_NEGATIVE_INT below, while
				// "3000000000" is out of int range and is reported as not a number.
				value = Integer.parseInt(option_value);
			}
			catch (NumberFormatException e)
			{
				throw new XPlugInInit("SystemInfo configuration option '" +
						option_name + "' must be a number.", e);
			}

			if (option_value_type == ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_INT &&
					value < 0)
				throw new XPlugInInit("SystemInfo configuration option '" +
						option_name + "' may not be negative.");
		}
		else if (option_value_type == ASystemInfoPlugIn.EOptionValueType.LONG ||
				option_value_type == ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG)
			{
				long value = 0;
				try
				{
					// The same "3000000000" parses here, so LONG accepts it where INT does not.
					value = Long.parseLong(option_value);
				}
				catch (NumberFormatException e)
				{
					throw new XPlugInInit("SystemInfo configuration option '" +
							option_name + "' must be a number.", e);
				}

				if (option_value_type == ASystemInfoPlugIn.EOptionValueType.NON_NEGATIVE_LONG &&
						value < 0)
					throw new XPlugInInit("SystemInfo configuration option '" +
							option_name + "' may not be negative.");
			}
	}

	/**
	 * Retrieves a list of required configuration options from the SystemInfo
	 * configuration that must be present for this component to function
	 * successfully.
	 *
	 * Note: This method must be overridden by components that require
	 * configuration options.
	 *
	 * @return A mapping between the name of each required configuration option
	 * and the type of value for the option.
	 */
	protected HashMap<String, ASystemInfoPlugIn.EOptionValueType> getRequiredConfigOptions()
	{
		return new HashMap<String, ASystemInfoPlugIn.EOptionValueType>();
	}
	
	
	protected ArrayList<ASystemInfoPlugIn.ConfigOption>	getConfigOptions() {
		// The empty list makes validateConfig fall back to getRequiredConfigOptions; a non-empty
		// override means that map is never consulted.
		return new ArrayList<ASystemInfoPlugIn.ConfigOption> ();		
	}

	/**
	 * Deletes all files and subdirectories within the specified directory.
	 *
	 * @param directory - The directory to clear.
	 *
	 * @return true if the directory was cleared successfully,
	 *         or false if one or more files could not be deleted.
	 */
	public static boolean clearDirectory(File directory)
	{
		File[] dir_entries = directory.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and that is
		// reported as failure.
		if (dir_entries == null)
			return false;

		boolean success = true;

		// A failure is recorded but the loop keeps going, so as much as possible is removed; the
		// directory itself is kept.
		for (int i = 0; i < dir_entries.length; i++)
		{
			if (dir_entries[i].isFile())
			{
				if (!dir_entries[i].delete())
					success = false;
			}
			else
			{
				// A subdirectory is emptied first because File.delete fails on a non-empty
				// directory.
				if (!clearDirectory(dir_entries[i]))
					success = false;
				if (!dir_entries[i].delete())
					success = false;
			}
		}

		return success;
	}

}

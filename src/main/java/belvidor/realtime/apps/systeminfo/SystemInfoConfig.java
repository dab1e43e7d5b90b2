package belvidor.realtime.apps.systeminfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import belvidor.realtime.sdk.env.Shell;

/**
 * The <code>SystemInfoConfig</code> class obtains and stores the SystemInfo
 * configuration.
 *
 */
public class SystemInfoConfig
{
	private static final String TRUE_STR = "True";
	private static final String FALSE_STR = "False";

	private String config_file_path = null;
	private Properties config_options = new Properties();

	/**
	 * Creates a SystemInfo configuration object using the default
	 * configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 */
	public SystemInfoConfig() throws XSystemInfoConfigNotFound, XSystemInfoConfigInit
	{
		this(getDefaultConfigFilePath());
	}

	/**
	 * Creates a SystemInfo configuration object using a specified configuration
	 * file.
	 *
	 * @param config_file_path File path to the SystemInfo configuration file.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 */
	public SystemInfoConfig(String config_file_path) throws XSystemInfoConfigNotFound, XSystemInfoConfigInit
	{
		this.config_file_path = config_file_path;

		loadConfig();
	}

	/**
	 * Retrieves the value of a SystemInfo configuration option.
	 *
	 * @param option Name of the configuration option.
	 *
	 * @return String option value.
	 */
	public String getOption(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		return this.config_options.getProperty(option);
	}

	/**
	 * Retrieves the value of a SystemInfo configuration option that is
	 * expected to be a boolean.
	 *
	 * @param option Name of the configuration option.
	 *
	 * @return Boolean true if the option has a value of "True" (case
	 *         insensitive) otherwise boolean false.
	 */
	public boolean getBooleanOption(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		String option_value = this.config_options.getProperty(option);
		if (option_value == null)
			return false;

		return option_value.toLowerCase().equals(TRUE_STR.toLowerCase());
	}

	/**
	 * Retrieves the value of a SystemInfo configuration option that is
	 * expected to be an int.
	 *
	 * @param option Name of the configuration option.
	 *
	 * @return int option value.
	 */
	public int getIntOption(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		String option_value = this.config_options.getProperty(option);
		if (option_value == null)
			return 0;

		return Integer.parseInt(option_value);
	}

	/**
	 * Retrieves the value of a SystemInfo configuration option that is
	 * expected to be a long.
	 *
	 * @param option Name of the configuration option.
	 *
	 * @return long option value.
	 */
	public long getLongOption(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		String option_value = this.config_options.getProperty(option);
		if (option_value == null)
			return 0;

		return Long.parseLong(option_value);
	}

	/**
	 * Checks if a SystemInfo configuration option is set.
	 *
	 * @param option Name of the configuration option.
	 *
	 * @return boolean true if the option exists in the configuration and
	 *         false otherwise.
	 */
	public boolean isOptionSet(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		return this.config_options.containsKey(option);
	}

	/**
	 * Sets the value of a SystemInfo configuration option.
	 *
	 * @param option Name of the configuration option.
	 * @param value new option value.
	 */
	public void setOption(String option, String value)
	{
		// Null values are rejected because Properties cannot store them.
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");
		if (value == null)
			throw new XIllegalMethodParameter("value", "May not be null.");

		this.config_options.setProperty(option, value);
	}

	public void clearOption(String option)
	{
		if (option == null)
			throw new XIllegalMethodParameter("option", "May not be null.");

		this.config_options.remove(option);
	}

	/**
	 * Retrieves a String representation of this SystemInfoConfig.
	 *
	 * @return String representation of the SystemInfo configuration options.
	 */
	public String toString()
	{
		StringBuffer str_buf = new StringBuffer();

		Enumeration options_enum = this.config_options.keys();
		if (options_enum.hasMoreElements())
		{
			String option = (String)options_enum.nextElement();
			str_buf.append(option + "=" + this.config_options.getProperty( option ));
		}

		String line_separator = System.getProperty("line.separator");

		while (options_enum.hasMoreElements())
		{
			str_buf.append(",").append(line_separator);

			String option = (String)options_enum.nextElement();
			str_buf.append(option + "=" + this.config_options.getProperty( option ));
		}

		return str_buf.toString();
	}

	/**
	 * Loads the SystemInfo configuration.
	 *
	 * @throws XSystemInfoConfigNotFound
	 * @throws XSystemInfoConfigInit
	 */
	private void loadConfig() throws XSystemInfoConfigNotFound, XSystemInfoConfigInit
	{
		FileInputStream input_stream = null;

		try
		{
			input_stream = new FileInputStream(this.config_file_path);
			this.config_options.load(input_stream);
		}
		catch (FileNotFoundException e)
		{
			throw new XSystemInfoConfigNotFound(this.config_file_path, e);
		}
		catch (IOException e)
		{
			throw new XSystemInfoConfigInit("The SystemInfo configuration " +
					"could not be loaded.", e);
		}
		finally
		{
			if (input_stream != null)
			{
				try { input_stream.close(); } catch (IOException ex) {};
			}
		}
	}

	/**
	 * Retrieves the default system info config file path.
	 *
	 * @return String the default system info config file path.
	 */
	public static String getDefaultConfigFilePath()
	{
		return Shell.joinPaths(SystemInfo.getSystemInfoDirectoryPath(),
				"config",
		"SystemInfoConfig.properties");
	}

	/**
	 * Checks if a string is a valid SystemInfo boolean config option.
	 *
	 * @param option_value String option value to validate.
	 *
	 * @return boolean true if the option value is a valid boolean config option.
	 */
	public static boolean isValidBooleanOption(String option_value)
	{
		// Null is rejected rather than treated as invalid. Callers must check presence first.
		if (option_value == null)
			throw new XIllegalMethodParameter("option_value", "May not be null.");

		return option_value.toLowerCase().equals(TRUE_STR.toLowerCase()) ||
		option_value.toLowerCase().equals(FALSE_STR.toLowerCase());
	}
}

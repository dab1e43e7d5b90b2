package belvidor.realtime.sdk.installfw.helpers;

import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.environment.AEnvironmentStrategy;
import belvidor.realtime.sdk.installfw.helpers.environment.WindowsEnvironmentStrategy;

/**
 * Gives access to environment variables through a strategy chosen per operating system. Only
 * Windows is supported.
 */
public class EnvironmentHelper
{
	private static EnvironmentHelper environment_helper = null;
	

	/**
	 * Returns instance of EnvironmentHelper class.
	 * 
	 * @return 
	 * 			a EnvironmentHelper
	 */
	public static EnvironmentHelper getInstance()
	{
		if (environment_helper == null) environment_helper = new EnvironmentHelper();
		
		return environment_helper;
	}
	
	
	/**
	 * Returns the path separator on this operating system.
	 * 
	 * @return 
	 * 			the path separator
	 */
	public String getPathSeparator()
	{
		return getEnvironmentStrategy().getPathSeparator();
	}

	/**
	 * Returns the value for the given environment variable.
	 * 
	 * @param name
	 * 			the environment variable name
	 * @return 
	 * 			the value of the environment variable
	 */
	public String getVariable(String name)
	{
		return getEnvironmentStrategy().getVariable(name);
	}
	
	/**
	 * Returns the value for the given environment variable.
	 * 
	 * @param name
	 * 			the environment variable name
	 * @param default_value
	 * 			the default value if given environment variable is not found
	 * @return
	 * 			the value of the environment variable
	 */
	public String getVariable(String name, String default_value)
	{
		return getEnvironmentStrategy().getVariable(name, default_value);
	}
	
	/**
	 * Sets the given environment variable to the specified value.
	 * 
	 * @param variable
	 * 			the environment variable name
	 * @param value
	 * 			the value to set the environment variable to
	 */
	public void setVariable(String variable, String value) throws Exception
	{
		getEnvironmentStrategy().setVariable(variable, value);
	}
	
	/**
	 * Deletes the given environment variable.
	 * 
	 * @param variable
	 * 			the environment variable name
	 */
	public void deleteVariable(String variable) throws Exception
	{
		getEnvironmentStrategy().deleteVariable(variable);
	}

	
	/**
	 * Returns the environment strategy for the current operating system.
	 * 
	 * @return
	 * 			the environment strategy
	 */
	protected AEnvironmentStrategy getEnvironmentStrategy()
	{
		// A new strategy object is built on every call. On any family other than "windows", every
		// method throws an InstallException.
		if (PlatformHelper.getInstance().isFamily("windows"))
		{
			return new WindowsEnvironmentStrategy();
		}
		throw new InstallException("No environment strategy available for the current operating system.", IStatus.ERROR); 
	}
}

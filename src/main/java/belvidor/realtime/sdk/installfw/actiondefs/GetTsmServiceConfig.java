package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.TsmConfig;

/**
 * Reads the TSM service command line from the Windows registry and takes the application name from
 * it.
 */
public class GetTsmServiceConfig extends AAction 
{
	/** The pattern for matching the service configuration. */
	private Pattern service_name_pattern = 
		Pattern.compile(".*postilion\\..*\\.env\\.App\\s+((\")(.*)(\"))?([^\\s\"]+)?\\s+.*$");

	private TsmConfig tsm_config = null;
	
	/**
	 * Adds the current TSM configuration to this action as a nested element.
	 * 
	 * @param tsm_config the TSM configuration to add to this action.
	 */
	public void addTsmConfig(TsmConfig tsm_config)
	{
		this.tsm_config = tsm_config;
	}

	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if a nested TSM Configuration is not specified.
	 */
	public void init()
	{
		if(tsm_config == null)
		{
			throw new InstallException(
				this,
				"A nested \"tsmconfig\" is required for the " + 
				"\"gettsmservice\" action.",
				1);		
		}
	}
	
	/**
	 * Executes the action and sets the TSM service name, taken from the
	 * service command line in the registry, on the nested TSM configuration.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 * 
	 * @throws InstallException if the TSM service name cannot be retrieved.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		String commandline = null;
		
		try
		{
			/*
			 * Get the command line of the TSM service.
			 */
			commandline = 
				RegistryHelper.getInstance().getValue(
					"HKLM\\SYSTEM\\CurrentControlSet\\Services\\" +
					"Nanoteq MCM Server\\Parameters\\CommandLine");
		}
		catch (Exception e) 
		{
			throw new InstallException(
				this,
				"Error occurred while retrieving TSM Service configuration.",
				1,
				e);
		}
		
		// A null command line would fail here with an exception that is not wrapped in
		// InstallException.
		Matcher matcher = service_name_pattern.matcher(commandline);
		
		if(!matcher.matches())
		{
			throw new InstallException(
				this,
				"Error occurred while retrieving TSM Service configuration.",
				1);			
		}
		
		String service_name = null;
		
		// An unquoted name takes priority; the quoted form is used only when no unquoted token
		// follows.
		if(matcher.group(5) == null)
		{
			service_name = matcher.group(3);
		}
		else
		{
			service_name = matcher.group(5);
		}
		
		// Both groups are optional, so a line can match the pattern and still give no name.
		if(service_name == null)
		{
			throw new InstallException(
				"No TSM Service name could be retrieved although " +
				"the TSM service exists.",
				1);
		}
		
		tsm_config.setServiceName(service_name);
	}
}

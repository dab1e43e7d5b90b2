package belvidor.realtime.sdk.env;

import java.util.HashMap;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Class to validate port system property values
 */
public class PortPropertyValidator extends PropertiesManager.APropertyValidator
{
	/** Remote tracing port property */
	public static final String REMOTE_TRACING_PORT = "belvidor.env.remote_tracing.port";

	
	/** Private constants */
	private static int low_port_range = 1024;
	/**
	 * Ports from 1024 to 65535 inclusive are accepted, so the privileged ports below 1024 are
	 * rejected.
	 */
	private static int high_port_range = 65535;
	
	
	@Override
	public String validateValue(String property, String value, HashMap<String, String> associated_properties) 
	{
		// This validator handles only the remote tracing port, and it fails fast if it is
		// registered against another property.
		if (!property.equals(REMOTE_TRACING_PORT))
		{
			throw new XInvalidInput("Parameter 'property' must be set to '" + REMOTE_TRACING_PORT + "'.");
		}		
		
		if (isValidPort(value))
		{
			return value;
		}
		
		// An invalid value is not rejected; it is logged and replaced with the port that
		// SystemProperties supplies.
		String port_override = SystemProperties.getRemoteTraceAppPort();
		logImproperPropertyValue(property, value, port_override);
		return port_override;
	}
	
	// ---------------------------------------------------------------------------------	
	/**
	 * Checks if the port is within the acceptable range 
	 * @param port port to check
	 * @return true if the port is in range otherwise false
	 */
	private boolean isValidPort(String port) 
	{
		int p;		
		
		try
		{
			// A null or non-numeric value ends up here and counts as invalid.
			p = Integer.parseInt(port);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
				
		if (p < low_port_range || p > high_port_range) 
		{
			return false;
		} 
		
		return true;
	}
	
}

package belvidor.realtime.apps.tranmgr;

import java.util.HashMap;

import belvidor.realtime.sdk.env.PropertiesManager;

/**
 * Validator class that is called by PropertiesManager to validate the
 * tranmgr.dont_rev_in_flight_transm_limit property value setting.
 * If the property value is invalid, the value will be set to 10 ( the default )
 *
 */
class DontRevInFlightTransmLimPropertyValidator extends PropertiesManager.APropertyValidator
{
	/**
	 * Validator method to validate the property value of the property dont_rev_in_flight_transm_limit
	 */
	public String validateValue(String name, String value, HashMap<String, String> props)
	{
		int dont_rev_in_flight_transm_limit = -1;
		String dont_rev_in_flight_transm_limit_str = null;
		
		try
		{
			dont_rev_in_flight_transm_limit = Integer.parseInt(value);
		}
		catch (NumberFormatException e) 
		{
			//check for invalid property value so we can adjust as needed
			dont_rev_in_flight_transm_limit_str = Integer.toString(10);

			logImproperPropertyValue(name, value, dont_rev_in_flight_transm_limit_str);
			
			return dont_rev_in_flight_transm_limit_str;
		}

		// Zero and negative values are replaced with 10, the same value used when parsing fails.
		if (dont_rev_in_flight_transm_limit <= 0)
		{
			//check for invalid property value so we can adjust as needed
			dont_rev_in_flight_transm_limit_str = Integer.toString(10);

			logImproperPropertyValue(name, value, dont_rev_in_flight_transm_limit_str);
			
			return dont_rev_in_flight_transm_limit_str;
		}
		
		// Re-formatting normalizes the value, for example "007" becomes "7" and "+5" becomes "5".
		dont_rev_in_flight_transm_limit_str = Integer.toString(dont_rev_in_flight_transm_limit);
		
		return dont_rev_in_flight_transm_limit_str;
	}
}

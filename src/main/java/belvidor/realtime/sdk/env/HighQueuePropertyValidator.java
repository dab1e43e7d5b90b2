package belvidor.realtime.sdk.env;

import java.util.HashMap;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Checks a high queue threshold against its matching low threshold and returns the value to use,
 * never null.
 */
public class HighQueuePropertyValidator extends PropertiesManager.APropertyValidator
{	
	public final static String APP_HIGH_QUEUE_THRESHOLD = "belvidor.app.queue.high_threshold";
	public final static String TRANMGR_HIGH_QUEUE_THRESHOLD = "belvidor.tranmgr.queue.high_threshold";
	
	public HighQueuePropertyValidator()
	{
	}
	
	/**
	 * Constructor.
	 * <P>
	 *	@param	high_queue_prop_name	High queue property name.	
	 *  @param	low_queue_prop_name		Low queue property name.
	 */
	@Deprecated
	public HighQueuePropertyValidator(String high_queue_prop_name, String low_queue_prop_name)
	{
	}

	/**
	 * Examples: with low 100, "abc" becomes 1000 and is logged as improper, "50" becomes 100 and
	 * is logged as a conflict, and "500" is kept.
	 */
	public String validateValue(String property, String value, HashMap<String, String> associated_properties)
	{
		// Make sure that property is either "belvidor.app.queue.high_threshold" or
		// "belvidor.tranmgr.queue.high_threshold".
		if (!property.equals(APP_HIGH_QUEUE_THRESHOLD) && !property.equals(TRANMGR_HIGH_QUEUE_THRESHOLD))
		{
			throw new XInvalidInput("Parameter 'property' must be set to either '" +
					APP_HIGH_QUEUE_THRESHOLD + "' or '" + TRANMGR_HIGH_QUEUE_THRESHOLD + "'.");
		}

		// The check above guarantees one of the two branches matches, so the final else cannot run
		// for any input.
		String low_queue_prop_name = null;
		if (property.equals(APP_HIGH_QUEUE_THRESHOLD))
		{
			low_queue_prop_name = "belvidor.app.queue.low_threshold";
		}
		else if (property.equals(TRANMGR_HIGH_QUEUE_THRESHOLD))
		{
			low_queue_prop_name = "belvidor.tranmgr.queue.low_threshold";
		}
		else
		{
			throw new XSoftwareFailure("Else block should never execute.");
		}

		// Obtain the low queue threshold value from 'associated_properties'.
		String low_queue_threshold_str = associated_properties.get(low_queue_prop_name);

		// If 'low_queue_threshold_str' is missing or not a valid integer, then
		// default to a value of 100.
		int low_queue_threshold = 100;
		// A missing or unparsable low value leaves the default of 100, so a low of "x" with a high
		// of "50" yields 100.
		if (low_queue_threshold_str != null)
		{
			try
			{
				low_queue_threshold = Integer.parseInt(low_queue_threshold_str);
			}
			catch (NumberFormatException nfe)
			{
				low_queue_threshold = 100;
			}
		}
		
		// Parse the 'value' parameter as an integer, defaulting to a value of 1000 if
		// it is missing or not a valid integer. If 'value' contains a value
		// that is less than 1, or if the value contains a value that is less than
		// 'low_queue_threshold_str', then adjust it accordingly.
		boolean			value_improper;
		int				high_queue_threshold;
		String 			invalid_high_q_threshold_str;
		invalid_high_q_threshold_str = null;
		value_improper = false;
		high_queue_threshold = 1000;
		try
		{
			high_queue_threshold = Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			value_improper = true;
			invalid_high_q_threshold_str = value;
			high_queue_threshold = 1000;
		}
		// A high below 1 (including "0" and negative values) is accepted as 0 only when the low is
		// also below 1, and nothing is logged; otherwise it is replaced with 1000.
		if (high_queue_threshold < 1)
		{
			if (low_queue_threshold < 1)
			{
				high_queue_threshold = 0;
				// Return here as we do not want to log the values.
				return Integer.toString(high_queue_threshold);
			}
			
			// Here, high's value is treated as improper.
			value_improper = true;
			invalid_high_q_threshold_str = Integer.toString(high_queue_threshold);
			high_queue_threshold = 1000;
		}
		
		// Obtain changes in parameters.
		boolean value_conflicts;
		value_conflicts = false;
		// This runs after the defaulting above, so a value already marked improper is raised to
		// the low value but is logged only as improper, never also as a conflict.
		if (high_queue_threshold < low_queue_threshold)
		{
			if (! value_improper)
			{
				invalid_high_q_threshold_str = Integer.toString(high_queue_threshold);
				value_conflicts = true;
			}
			
			// Set high queue threshold to low queue threshold.
			high_queue_threshold = low_queue_threshold;			
		}
		
		// Log changes.	
		if (value_improper)
		{
			// invalid_high_q_threshold_str holds the original rejected text and the final argument
			// holds the value actually returned.
			logImproperPropertyValue(property, invalid_high_q_threshold_str, 
						Integer.toString(high_queue_threshold));
		}
		if (value_conflicts)
		{
			logConflictingPropertyValues(property, invalid_high_q_threshold_str, 
					Integer.toString(high_queue_threshold), 
					low_queue_prop_name, Integer.toString(low_queue_threshold));
		}

		// Return validated value. Always return a value other than null to signify
		// that this property has a valid value.
		return Integer.toString(high_queue_threshold);
	}

	/**
	 * Both low properties are listed because validateValue reads whichever one matches the
	 * property being checked.
	 */
	protected String[] getAssociatedProperties()
	{
		// Return an array containing the "belvidor.app.queue.low_threshold" and 
		// "belvidor.tranmgr.queue.low_threshold" properties.
		return new String[] {"belvidor.app.queue.low_threshold", 
				"belvidor.tranmgr.queue.low_threshold"};
	}
}

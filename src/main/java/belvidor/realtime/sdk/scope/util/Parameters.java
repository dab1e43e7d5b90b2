package belvidor.realtime.sdk.scope.util;

import java.util.Properties;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * These are stateless static helpers for reading Scope view parameters. parameters and raw_data
 * must be non-null.
 */
public class Parameters
{
	/**
	 * Retrieve the parameter from the parameter properties. If none is found, return default string.<br>
	 * 
	 * @param parameters
	 *            IN - parameters for this Scope view
	 * @param parameter_name
	 *            IN - parameter name to lookup
	 * @param default_str
	 *            IN - default string to return if parameter is missing
	 * @return String
	 */
	public static String getAsString(Properties parameters, String parameter_name, String default_str)
	{
		// Only a missing key falls back to the default. An empty value is returned as it is.
		String property_value = parameters.getProperty(parameter_name);
		if (property_value == null)
			property_value = default_str;
		
		return property_value;
	}

	/**
	 * Retrieve the parameter from the parameter properties. If none is found, return default int.<br>
	 * 
	 * @param parameters
	 *            IN - parameters for this Scope view
	 * @param parameter_name
	 *            IN - parameter name to lookup
	 * @param default_int
	 *            IN - default integer to return if parameter is missing
	 * @return int
	 */
	public static int getAsInt(Properties parameters, String parameter_name, int default_int)
	{
		// note: this method forces parsing an incorrectly formatted number to throw an exception
		String property_string = getAsString(parameters, parameter_name, String.valueOf(default_int));
		// A malformed value throws NumberFormatException instead of falling back. The default
		// always parses, because it comes from String.valueOf.
		return Integer.parseInt(property_string);
	}

	/**
	 * Get a parameter value given the parameter name. Enclose the parameter value in square brackets, ie:
	 * 
	 * <pre>
	 *    [belvidor.realtime.sdk.scope.context.ClassNameAndScreenNames] [belvidor.realtime.sdk.sample.scope.SampleContextElementCustomer,PPS_SAMPLE0]
	 *    [belvidor.realtime.sdk.scope.context.ClassNameAndScreenNames] [belvidor.realtime.sdk.sample.scope.SampleContextElementPurchase,PPS_SAMPLE2]
	 *    
	 *    [belvidor.realtime.sdk.scope.view.Colours] [lightGray,cyan,blue,lightGray,lightGray,lightGray,darkGray,blue,gray,white,yellow,red,green]
	 * </pre>
	 * 
	 * If a parameter value contains ']' enclose in square brakets and escape the ']' with '\'. The escape character
	 * itself is escaped ie:
	 * 
	 * <pre>
	 * dummy:[06/08/2002 12:34:37:GMT-06:00]
	 * dummy:[06/08/2002 12\:34\:37:GMT\-06\:00]
	 * dummy:[06/08/2002 12\:34:37:GMT-06\:00 \\ hello]
	 * dummy:[\]]
	 * dummy:[\0]
	 * dummy:[\0\\]
	 * </pre>
	 * 
	 * @param entity_type - type of entity (eg., context client)
	 * @param entity_name - name of entity (eg., SampleLocationCustomerInsert)
	 * @param raw_data - encoded string of parameter-name/parameter-value pairs
	 * @param parameter - parameter name of parameter value to extract
	 * @return String of parameter value
	 */
	public static String getNamedParameter(String entity_type, String entity_name, String raw_data, String parameter)
	{
		// This takes the first plain substring match of "name:[". That can be one where the name
		// is the tail of a longer parameter name.
		int idx = raw_data.indexOf(parameter + ":[");
		// The method returns null only when the parameter is absent. "x:[]" yields an empty
		// string.
		if (idx >= 0)
		{
			try
			{
				// predict start
				int parameter_start_idx = idx + parameter.length() + 2;

				// search for end - escape everything (particulary ']' and '\')
				boolean esc_next_char = false;
				// The value starts just past ":[". For parameter "x" in "x:[ab]", the start index
				// is 3.
				int parameter_end_idx = parameter_start_idx;
				while (parameter_end_idx < raw_data.length())
				{
					// if the next char is escaped then skip over ther character 'as' it IS the escape character
					char c = raw_data.charAt(parameter_end_idx);
					// A ']' directly after a backslash does not end the value. If no closing ']'
					// is found, the value runs to the end of raw_data.
					if (esc_next_char == true || c != ']')
						if (c == '\\')
							esc_next_char = true;
						else
							esc_next_char = false;
					else
						break;

					parameter_end_idx++;
				}

				// we have a start and end point - retreive encoded string and remove escaped characters
				String raw_parameter_value = raw_data.substring(parameter_start_idx, parameter_end_idx);
				// The second pass drops each unescaped backslash and keeps the next character
				// literally, so "a\]b" becomes "a]b".
				StringBuffer parameter_value = new StringBuffer(raw_parameter_value.length());
				esc_next_char = false;
				for (int i = 0; i < raw_parameter_value.length(); i++)
				{
					char c = raw_parameter_value.charAt(i);
					if (esc_next_char == false && c == '\\')
					{
						esc_next_char = true;
						continue;
					}
					else
						parameter_value.append(c);

					esc_next_char = false;
				}

				return parameter_value.toString();
			}
			catch (Throwable ex)
			{
				// Any Throwable during extraction is rethrown as XSoftwareFailure naming the
				// entity and parameter, with the original as its cause.
				XSoftwareFailure xsf = new XSoftwareFailure("PostView " + entity_type + " parameter '" + parameter + "' not configured correctly for Sap " + entity_name);
				xsf.initCause(ex);
				throw xsf;
			}
		}

		// not found
		return null;
	}
}

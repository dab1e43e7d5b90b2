package belvidor.realtime.sdk.util;

/**
 * Parameter validation helper class.
 */
public class Parameters 
{
	/**
	 * Raises an exception if a parameter is null.
	 * 
	 * @throws XInvalidInput if the parameter is null.
	 */
	public static <T> T requireNonNull(T param, String param_name) 
	{
		if (param == null) 
		{
			// XInvalidInput is thrown here without a throws clause, so callers are not forced to
			// catch it.
			throw new XInvalidInput("Parameter '" + param_name + "' may not be null.");
		}
		return param;
	}
	
	/**
	 * Raises an exception if the parameter or any of its elements are null.
	 * 
	 * @throws XInvalidInput if the parameter or one of its elements is null.
	 */
	public static <T> T[] requireNonNull(T[] array_param, String array_param_name) 
	{
		if (array_param == null) 
		{
			throw new XInvalidInput("Parameter '" + array_param_name + "' may not be null.");
		}
		// Validation stops at the first null element; an empty array passes.
		for (T element : array_param) 
		{
			if (element == null) 
			{
				throw new XInvalidInput("None of the elements of parameter '" + array_param_name + "' may be null.");
			}
		}
		return array_param;
	}
}

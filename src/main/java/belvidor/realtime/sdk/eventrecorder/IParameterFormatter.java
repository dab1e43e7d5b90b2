package belvidor.realtime.sdk.eventrecorder;

/**
 * Interface for all parameter formatters. An implementation of
 * <code>IParameterFormatter</code> can be used to format event record
 * parameters into parameterised event record messages, to a certain
 * specification. The specific behavior of an instance of this interface
 * is specific to the instance.
 */
public interface IParameterFormatter
{
	/**
	 * Formats the specified parameter value.
	 * @param parameter_value the value of the parameter.
	 * @param parameter_formats the parameter format specification.
	 * @return the formatted parameter value.
	 */
    String format(Object parameter_value, Object parameter_formats);
}

package belvidor.realtime.apps.systeminfo.infocollection.items;

/**
 * A property whose display text is computed from a typed raw value each time it is read.
 */
public class ValueProperty<T>
	extends Property
{	
	protected T raw_value = null;
	protected IStringConverter<T> converter;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param raw_value
	 * @param converter
	 */
	public ValueProperty(String name, T raw_value, IStringConverter<T> converter)
	{
		// The base value is null because getValue is overridden to convert the raw value on every
		// call.
		super(name, null);

		this.setRawValue(raw_value);
		this.converter = converter;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param raw_value
	 * @param converter
	 * @param help
	 */
	public ValueProperty(String name, T raw_value, IStringConverter<T> converter, String help)
	{
		super(name, null, help);

		this.setRawValue(raw_value);
		this.converter = converter;
	}

	/**
	 * @return The property in string format.
	 */
	@Override
	public String getValue()
	{
		// Requires a non-null converter; null handling of the raw value is left to the converter.
		return this.converter.convert(this.raw_value);
	}	
	
	/**
	 * @return The raw value of the property.
	 */
	public T getRawValue()
	{
		return this.raw_value;
	}
	
	/**
	 * Sets the raw value of the property.
	 */
	public void setRawValue(T raw_value)
	{
		this.raw_value = raw_value;
	}

	/**
	 * Converts a string to a string that may contain a value that is null.
	 */
	public static class NullStringStringConverter
		implements IStringConverter<String>
	{
		@Override
		public String convert(String raw_value)
		{
			if(raw_value == null)
				return "<Undefined>";

			return raw_value;
		}
	}

	/**
	 * Converts an integer to a string that may contain a value that is null.
	 */
	public static class NullIntegerStringConverter
		implements IStringConverter<Integer>
	{
		@Override
		public String convert(Integer raw_value)
		{
			if(raw_value == null)
				return "<Undefined>";

			return raw_value.toString();
		}
	}

	/**
	 * Interface to convert objects to string format.
	 * 
	 * @param <T> The type to convert
	 */
	public interface IStringConverter<T>
	{
		/**
		 * Converts an object to string format.
		 * 
		 * @param value
		 * @return A string representation of the object.
		 */
		public String convert(T value);
	}
}

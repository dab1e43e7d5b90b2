/*
 * Declares the option value types and the option descriptor that
 * ASystemInfoComponent.validateConfig reads when it checks a component's declared options.
 */
package belvidor.realtime.apps.systeminfo;

/**
 * <code>ASystemInfoPlugIn</code> is the base class for SystemInfo plug-ins.
 *
 */
public abstract class ASystemInfoPlugIn extends ASystemInfoComponent
{
	public enum EOptionValueType  { BOOLEAN, STRING, NON_EMPTY_STRING, INT, LONG, NON_NEGATIVE_INT, NON_NEGATIVE_LONG }

	public static class ConfigOption
	{
		private String name;
		private EOptionValueType value_type;
		private String default_value;


		/**
		 * Name and type must be non-null; a null default_value marks the option as required, and
		 * any other default is applied when the option is absent.
		 */
		public ConfigOption(String name, EOptionValueType value_type, String default_value)
		{
			if (name == null)
				throw new XIllegalMethodParameter("name", "May not be null.");
			if (value_type == null)
				throw new XIllegalMethodParameter("value_type", "May not be null.");

			this.name = name;
			this.value_type = value_type;
			this.default_value = default_value;
		}

		public String getName()
		{
			return this.name;
		}

		public EOptionValueType getValueType()
		{
			return this.value_type;
		}

		public String getDefaultValue() {
			return this.default_value;
		}
	}
}

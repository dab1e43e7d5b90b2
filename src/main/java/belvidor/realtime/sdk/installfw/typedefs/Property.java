package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A name/value pair nested in a data type, such as the properties that an install,
 * uninstall or application type sets on the project when it is chosen.
 */
public class Property extends ADataType
{
	private String name;
	private String value;

	/**
	 * Set the name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Set the value.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Get the name with its properties replaced.
	 */
	public String getName()
	{
		// When refid is set the local name is ignored.
		if ( isReference() ) return getReferenceObject().getName();
		// Replacement is done on each read, so the name follows the project's properties at call
		// time.
		return replaceProperties(name);
	}

	/**
	 * Get the value with its properties replaced.
	 */
	public String getValue()
	{
		// As with getName, a reference ignores any local value, so a value set next to a refid has
		// no effect.
		if ( isReference() ) return getReferenceObject().getValue();
		return replaceProperties(value);
	}

	//---------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------
	public Property() { super(); this.name = null; this.value = null; }

	//---------------------------------------------------------------------------------------
	// Low level functions
	//---------------------------------------------------------------------------------------
	protected Property getReferenceObject() { return (Property) super.getCheckedReferenceObject( Property.class , "property" ); }
}

package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A named parameter handed to an extended file selector.
 */
public class Parameter extends ADataType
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
		// Properties are replaced on each read rather than in the setter, so the result follows
		// the project's properties at the time of the call.
		return replaceProperties(name);
	}

	/**
	 * Get the value with its properties replaced.
	 */
	public String getValue()
	{
		return replaceProperties(value);
	}

	//---------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------
	public Parameter() { super(); this.name = null; this.value = null; }
}

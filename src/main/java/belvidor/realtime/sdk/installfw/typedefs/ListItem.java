package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A single entry of a list shown on a screen: the name is displayed and the value
 * is what the selection stands for.
 */
public class ListItem extends ADataType
{
	private String name;
	private String value;

	/**
	 * Set the displayed name.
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
	 * Get the displayed name with its properties replaced.
	 */
	public String getName()
	{
		// When refid is set the local name is ignored.
		if ( isReference() ) return getReferenceObject().getName();
		return replaceProperties(name);
	}

	/**
	 * Get the value with its properties replaced.
	 */
	public String getValue()
	{
		if ( isReference() ) return getReferenceObject().getValue();
		return replaceProperties(value);
	}

	//---------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------
	public ListItem() { super(); this.name = null; this.value = null; }

	//---------------------------------------------------------------------------------------
	// Low level functions
	//---------------------------------------------------------------------------------------
	protected ListItem getReferenceObject() { return (ListItem) super.getCheckedReferenceObject( ListItem.class , "item" ); }
}

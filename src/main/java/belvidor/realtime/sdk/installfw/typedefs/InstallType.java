/*
 * Describes one install entry: a name, an enabled flag kept as text, and an ordered list of
 * Property objects added one at a time. Only the name follows a reference to another InstallType,
 * while enabled and properties always come from this object.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.List;

public class InstallType
	extends ADataType
{
	
	private String enabled = null;
	
	private String name = null;
	private List<Property> properties = new ArrayList<Property>();
	
	public InstallType()
	{
	}
	
	public void addProperty(Property property)
	{
		properties.add(property);
	}
	
	public String getName()
	{
		if (isReference())
			return getReferenceObject().getName();
		return replaceProperties(this.name);
	}
	
	public boolean getEnabled()
	{
		// An unset enabled value counts as true.
		boolean ret = true;
		
		if (enabled != null)
			ret = Boolean.parseBoolean(replaceProperties(this.enabled));
		
		return ret;
	}
	
	public List<Property> getProperties()
	{
		return this.properties;
	}
	
	public InstallType getReferenceObject()
	{
		return (InstallType) getCheckedReferenceObject(InstallType.class, "installtype");
	}
	
	public void setEnabled(String enabled)
	{
		this.enabled = enabled;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}

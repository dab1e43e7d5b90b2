/*
 * Holds an HSM service entry's enabled, name and selected settings as raw text and resolves them
 * only when read. Each getter runs the text through replaceProperties and then converts it. For a
 * reference object, name and selection come from the referenced HsmServiceType, but enabled is
 * always read from this object's own field. The nested attribute lists the service names that
 * setName can take.
 */
package belvidor.realtime.sdk.installfw.typedefs;

public class HsmServiceType
	extends ADataType
{
	private String enabled = null;
	
	private String name = null;
	private String selected = null;
	
	public HsmServiceType()
	{
	}
	
	public String getName()
	{
		if (isReference())
			return getReferenceObject().getName();
		return replaceProperties(name);
	}
	
	public boolean isSelected()
	{
		if (isReference())
			return getReferenceObject().isSelected();
		// Boolean.valueOf yields true only for "true" in any case, so any other resolved text
		// reads as false.
		return Boolean.valueOf(replaceProperties(selected)).booleanValue();
	}
	
	public boolean getEnabled()
	{
		// Unset enabled counts as true, while a set value enables only when it parses as "true";
		// for example, "yes" gives false.
		boolean ret = true;
		
		if (enabled != null)
		{
			// Any exception while resolving or parsing leaves the true default in place.
			try
			{
				ret = Boolean.parseBoolean(replaceProperties(this.enabled));
			}
			catch (Exception e)
			{
			}
		}

		return ret;
	}
	
	public HsmServiceType getReferenceObject()
	{
		// Looks up the referenced object through the base class, asking for an HsmServiceType
		// under the tag hsmservicetype.
		return (HsmServiceType) getCheckedReferenceObject(HsmServiceType.class, "hsmservicetype");
	}
	
	public void setEnabled(String enabled)
	{
		this.enabled = enabled;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setName(HsmServiceTypeAttribute name)
	{
		// Stores the enumerated value's text, such as "Thales RG7000 Load Balancer", as the plain
		// name.
		this.name = name.getValue();
	}

	public void setSelected(String selected)
	{
		this.selected = selected;
	}
	
	public static class HsmServiceTypeAttribute
		extends AEnumeratedAttribute
	{
		public static final String INCOGNITO_TSM_310_SERVER = "Incognito TSM310 Service";
		public static final String ATALLA_HSP = "Atalla NSP Load Balancer";
		public static final String INCOGNITO_TSM_310 = "Incognito TSM310 Load Balancer";
		public static final String INCOGNITO_TSM_410 = "Incognito TSM410 Load Balancer";
		public static final String THALES_RG7000 = "Thales RG7000 Load Balancer";
		
		public String[] getValues()
		{
			// Every constant above is an allowed value, and the display text itself is what gets
			// stored as the name.
			return new String[]{INCOGNITO_TSM_310_SERVER, ATALLA_HSP, INCOGNITO_TSM_310, INCOGNITO_TSM_410, THALES_RG7000};
		}
	}
}

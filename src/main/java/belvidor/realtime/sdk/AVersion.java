package belvidor.realtime.sdk;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.env.LicenseInspector;

/**
 * Shared registry of component versions, kept in registration order for the global version string.
 */
public abstract class AVersion
{
	protected static final String PATCHES_SUFFIX = " (Patches)";

	/**
	 * Maps component name to its version; registering a name again replaces the entry but adds a
	 * second order entry.
	 */
	private static Hashtable component_versions = new Hashtable();
	private static Vector component_order = new Vector();

	/**
	 * Loading SDKVersion registers the SDK first, so it always heads the forward-order version
	 * string.
	 */
	static
	{
		/*
		** This line must always be included. Its purpose is to ensure that the
		** Realtime Framework SDK component is always registered. It must occur
		** before any other component dynamically registers since this is the base
		** component version and will appear at the top of the version
		   string.
		*/
		SDKVersion.getInstance();
	}

	public void register(String component_name)
	{
		component_versions.put(component_name, this);
		component_order.addElement(component_name);
	}


	static AVersion getComponentVersion(String component_name)
	{
		return (AVersion)component_versions.get(component_name);
	}

	public static String getGlobalVersionString(boolean reverse_order)
	{
		// Returns null, not an empty string, when nothing has registered.
		if (component_order.isEmpty()) return null;

		StringBuffer sb = new StringBuffer(component_order.size() * 15);

		if(reverse_order)
		{
			for(int i=component_order.size()-1; i>=0; i--)
			{
				String name = (String)component_order.elementAt(i);
				// Separator goes after every element except the last printed; index 0 is last in
				// reverse order.
				appendComponentVersion(sb, name, i > 0);
			}
		}
		else
		{
			for(int i=0; i<component_order.size(); i++)
			{
				String name = (String)component_order.elementAt(i);
				appendComponentVersion(sb, name, i < component_order.size()-1);
			}
		}
		return sb.toString();
	}

	private static void appendComponentVersion(StringBuffer sb, String name, boolean append_separator)
	{
		String name_prefix = name;

		// A "Name (Patches)" entry is folded into its main component's output, so it is skipped
		// here when the main name is registered.
		if (name.endsWith(PATCHES_SUFFIX))
		{
			name_prefix = name_prefix.substring(0, name.length()-PATCHES_SUFFIX.length());
			if (component_versions.containsKey(name_prefix))
			{
				// will have printed this when main component registered
				return;
			}
		}

		sb.append(name);
		sb.append(":");
		sb.append(((AVersion)component_versions.get(name)).toString());
		AVersion patches = (AVersion)component_versions.get(name+PATCHES_SUFFIX);
		if (patches != null)
		{
			sb.append(" (Patches: ");
			sb.append(patches.toString());
			sb.append(")");
		}
		// A skipped patches entry emits no separator, so skipping depends on the caller's flag
		// only for printed names.
		if(append_separator) sb.append(";");
	}

	/**
	 * Make up and return a string containing the version of all components.
	 * @returns A string containing the version of all components in the order
	 * in which they registered.
	 * */
	public static String getGlobalVersionString()
	{
		return getGlobalVersionString(false);
	}

	public static String getLicenseDetails()
	{
		LicenseInspector.LicenseDetails ld = LicenseInspector.getLicenseDetails();
		// A null result means no license could be found.
		if (ld == null)
		{
			// license information could not be found (i.e. no license available)
			return "     No Belvidor license available";
		}
		else
		{
			SimpleDateFormat df_date         = new SimpleDateFormat("dd MMM yyyy");
			StringBuilder s = new StringBuilder();
			s.append("     ").append(ld.getClientName()).append("\n     ");
			s.append("Expiry date   : ").append(df_date.format(ld.getExpiryDate())).append("\n     ");
			s.append("Licensed hosts: ").append(ld.getRegisteredHosts()).append("\n     ");
			s.append("Version       : ").append(ld.getLicenseVersion()).append("\n     ");
			if (true == ld.isPCIDSSComplianceEnforced())
			{
				s.append("Compliance with the Payment Card Industry Data Security Standard \n     ");
				s.append("(PCI DSS) must be enforced according to the Belvidor license.\n     ");
				s.append("Any application configuration that is non-compliant will be ignored\n     ");
				s.append("and a compliant configuration will be assumed. Refer to the\n     ");
				s.append("Belvidor Realtime Framework User Guide for information regarding\n     ");
				s.append("PCI DSS related configuration options.\n     ");
			}			
			
			// Expiry warning is shown only for licenses that are not relaxed.
			if ( ! ld.isLicenseRelaxed())
			{
				s.append("The Belvidor system covered by this license will cease to operate \n ");
				s.append("if this license expires and is not replaced with a new, updated license.");
			}
			return s.toString();
		}
	}
}

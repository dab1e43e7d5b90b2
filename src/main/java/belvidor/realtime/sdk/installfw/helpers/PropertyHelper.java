package belvidor.realtime.sdk.installfw.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;

/**
 * This helper provides methods for managing properties and replacing property variables in text strings. Its purpose
 * is to hide these details from the parent project class.
 */
public class PropertyHelper
{
	//=========================================================================
	// Class data
	//=========================================================================
	private static Map<Project, PropertyHelper> property_helpers = new HashMap<Project, PropertyHelper>();

	public static String MASK = "******";

	//=========================================================================
	// Instance data
	//=========================================================================
	// Reference to the parent project
	private Project project = null;

	private Map properties = new HashMap();
	private Map user_properties = new HashMap();

	//=========================================================================
	// Construction
	//=========================================================================
	public PropertyHelper(Project project)
	{
		this.project = project;
	}

	/**
	 * One helper per Project, kept in an unsynchronized static map that holds each project for the
	 * life of the class.
	 */
	public static PropertyHelper getInstance(Project project)
	{
		PropertyHelper property_helper = property_helpers.get(project);
		if (property_helper == null)
		{
			property_helper = new PropertyHelper(project);
			property_helpers.put(project, property_helper);
		}
		return property_helper;
	}

	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @return false if the property is a user property.
	 */
	public synchronized boolean setProperty(String name, Object value)
	{
		return setProperty(name, value, false);
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @param sensitive - Indicated whether or not the property value should be masked if it needs to be logged.
	 * @return false if the property is a user property.
	 */
	public synchronized boolean setProperty(String name, Object value, boolean sensitive)
	{
		// User properties always win: once a name is set through setUserProperty, plain
		// setProperty can never change it.
		if (user_properties.containsKey(name))
		{
			project.log("Override ignored for user property \"" + name + "\"", 3);
			return false;
		}
		else if (properties.containsKey(name))
		{
			project.log("Overriding previous definition of property \"" + name + "\"", 3);
		}

		// value.toString() is called before anything is stored, so a null value throws here and
		// leaves both maps unchanged.
		String display_value = getDisplayValue(value.toString(), sensitive);
		project.log("Setting project property: \"" + name + "\" -> \"" + display_value + "\"", 3);
		properties.put(name, value);
		return true;
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @return false if the property is already defined.
	 */
	public synchronized boolean setNewProperty(String name, Object value)
	{
		return setNewProperty(name, value, false);
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @param sensitive - Indicated whether or not the property value should be masked if it needs to be logged.
	 * @return false if the property is already defined.
	 */
	public synchronized boolean setNewProperty(String name, Object value, boolean sensitive)
	{
		// Unlike setProperty, this refuses any existing name, user property or not.
		if (properties.containsKey(name))
		{
			project.log("Override ignored for property \"" + name + "\"", 3);
			return false;
		}

		String display_value = getDisplayValue(value.toString(), sensitive);
		project.log("Setting project property: \"" + name + "\" -> \"" + display_value + "\"", 3);
		properties.put(name, value);
		return true;
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @return always true.
	 */
	public synchronized boolean setUserProperty(String name, Object value)
	{
		return setUserProperty(name, value, false);
	}

	/**
	 * @param name - The name of the property variable.
	 * @param value - The value to assign.
	 * @param sensitive - Indicated whether or not the property value should be masked if it needs to be logged.
	 * @return always true.
	 */
	public synchronized boolean setUserProperty(String name, Object value, boolean sensitive)
	{
		// Writes to both maps so lookups through getProperty also see user properties, and later
		// setProperty calls are rejected.
		String display_value = getDisplayValue(value.toString(), sensitive);
		project.log("Setting user property: \"" + name + "\" -> \"" + display_value + "\"", 3);
		user_properties.put(name, value);
		properties.put(name, value);
		return true;
	}

	/**
	 * Returns the live internal map, not a copy; changes made through it bypass the user-property
	 * and logging rules.
	 */
	public synchronized Map getProperties()
	{
		return properties;
	}

	public synchronized Object getProperty(String name)
	{
		if (name == null)
		{
			return null;
		}
		return properties.get(name);
	}

	public synchronized Map getUserProperties()
	{
		return user_properties;
	}

	public synchronized Object getUserProperty(String name)
	{
		if (name == null)
		{
			return null;
		}
		return user_properties.get(name);
	}

	/**
	 * Any "${...}" token with a non-empty name counts, whether or not that property is defined.
	 */
	public boolean containsProperty(String text)
	{
		if (text == null)
		{
			return false;
		}
		List fragments = new ArrayList();
		List property_names = new ArrayList();
		parsePropertyString(text, fragments, property_names);
		return (property_names.size()>0);
	}

	public void parsePropertyString(String text, List fragments, List property_names) throws InstallException
	{
		// Group 1 is the lazy text before the first "${...}", group 2 the whole token, group 3 the
		// name (at least one character), group 4 everything after; "${}" is never treated as a
		// property.
		Pattern pattern = Pattern.compile("(?s)(.*?)(\\$\\{(?-s:(.+?))\\})(.*)");
		Pattern property_pattern = Pattern.compile("(\\$\\{(.+?)\\})");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		// Text with no "${...}" token at all yields a single fragment holding the whole text and
		// no property names.
		if (matcher.find())
		{
			while (matcher.find(start))
			{
				// Add the text fragment to the first list.
				fragments.add(matcher.group(1));

				// Add the token placeholder.
				fragments.add(null);

				// Check if the text following the second
				// match contains another property string.
				Matcher property_matcher = property_pattern.matcher(matcher.group(4));
				// The trailing text is added only when it holds no further token; otherwise the
				// next pass emits it piece by piece, so it is not duplicated.
				if (!property_matcher.find())
				{
					fragments.add(matcher.group(4));
				}

				property_names.add(matcher.group(3));
				// Move to the first char of the remaining string.
				start += (matcher.group(1).length() + matcher.group(2).length());
			}
		}
		else
		{
			fragments.add(text);
		}
	}

	public String replaceProperties(String text) throws InstallException
	{
		return replaceProperties(text, properties);
	}

	/**
	 * Replaces in place and returns the same array the caller passed.
	 */
	public String[] replaceProperties(String[] text) throws InstallException
	{
		for (int i=0; i < text.length; i++)
		{
			text[i] = replaceProperties(text[i], properties);
		}
		return text;
	}

	/**
	 * Each null fragment stands for the next name in property_names, so both lists are consumed in
	 * step; a null map falls back to this helper's own properties.
	 */
	public String replaceProperties(String text, Map properties) throws InstallException
	{
		if (text == null)
		{
			return null;
		}

		List fragments = new ArrayList();
		List property_names = new ArrayList();
		parsePropertyString(text, fragments, property_names);
		StringBuffer buffer = new StringBuffer();
		Iterator fragment_iter = fragments.iterator();
		Iterator property_name_iter = property_names.iterator();
		while (fragment_iter.hasNext())
		{
			String fragment = (String)fragment_iter.next();
			if (fragment == null)
			{
				String property_name = (String)property_name_iter.next();
				Object property_value = null;
				if (properties != null)
				{
					property_value = properties.get(property_name);
				}
				else
				{
					property_value = this.getProperty(property_name);
				}
				if (property_value == null)
				{
					// Unresolved tokens are kept literally as "${name}" and only logged during
					// action execution, so they may legitimately stay unresolved in earlier
					// phases.
					if (project.getExecutionPhase() == Project.EExecutionPhase.ACTION_EXECUTION)
					{
						project.log("Property ${" + property_name + "} has not been replaced.", 3);
					}
				}
				else
				{
					// Values are expanded again against the helper's own properties, not the
					// passed map; a property that refers to itself, directly or through others,
					// recurses without end.
					property_value = replaceProperties(property_value.toString());
				}
				fragment = (property_value != null) ? property_value.toString() : "${" + property_name + "}";
			}
			buffer.append(fragment);
		}
		return buffer.toString();
	}

	protected String getDisplayValue(String value, boolean sensitive)
	{
		return (sensitive) ? PropertyHelper.MASK : value;
	}
}

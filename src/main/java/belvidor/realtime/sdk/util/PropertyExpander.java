package belvidor.realtime.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PropertyExpander can be used to expand text containing references to
 * properties. For example, consider the following string:
 * <pre>
 * Properties: my_separator = ","
 *             my_property  = toxic, narcotic
 * Text:       This is ${my_property}${my_separator} but not ${this_property}.
 * </pre>
 * A property that is not found in the property source is looked up in the
 * Java System Properties. If it is not defined there either, a
 * NullPointerException is thrown.
 */
public class PropertyExpander
{
	/**
	 * A singleton of itself.
	 */
	private static PropertyExpander expander = null;

	/**
	 * The property source for this PropertyExpander.
	 */
	private Map<String,String> properties = new HashMap<String,String>();

	/**
	 * Gets an instance of the PropertyExpander class.
	 */
	public static PropertyExpander getInstance()
	{
		// Creates the shared instance on first use; later calls return that same instance.
		if (expander == null)
			expander = new PropertyExpander();
		return expander;
	}	// end getInstance()

	/**
	 * Use to expand the text containing references to this instance's global
	 * property source.
	 *
	 * @param text
	 *            the text to expand.
	 *
	 * @return expanded text.
	 */
	public String expandString(
		String text)
		throws NullPointerException
	{
		// Expands against this instance's property source, so nothing falls through to the
		// null-map branch.
		return expandString(text, properties);
	}	// end expandString()

	/**
	 * Use to expand the text containing references to a particular map of properties.
	 * If the properties map is null, then this function uses this instance's property source.
	 * Properties not found there are looked up in the system properties.
	 *
	 * @param text
	 *            the text to expand.
	 * @param properties
	 *            the map to expand the text from.
	 *
	 * @return expanded text.
	 * @throws NullPointerException if the specified property is not defined.
	 */
	public String expandString(
		String text,
		Map properties)
		throws NullPointerException
	{
		// check for text.
		if (text == null)
			return null;

		// parse this string.
		List fragments = new ArrayList();
		List property_names = new ArrayList();
		// For "a${x}b${y}c" this yields fragments "a", null, "b", null, "c" and names "x", "y".
		// Each null is filled from the next name, in order.
		this.parsePropertyString(text, fragments, property_names);

		// process the string.
		StringBuffer buffer = new StringBuffer();
		for (Iterator fragment_iter = fragments.iterator(),
			property_name_iter = property_names.iterator();
			fragment_iter.hasNext(); )
		{
			String fragment = (String) fragment_iter.next();
			// A null fragment stands for the next property name, so both iterators must advance in
			// step.
			if (fragment == null) // defined when expecting a property...
			{
				String property_name = (String) property_name_iter.next();
				Object property_value = null;

				// see if we have a local property source.
				if (properties != null)
					property_value = properties.get(property_name);
				else
					property_value = getProperty(property_name);	// check this instance's properties.

				// A local miss falls back to the system properties. A hit is expanded again before
				// use.
				if (property_value == null)
				{
					// System property values are appended as they are, with no further expansion
					// of ${...} inside them.
					property_value = System.getProperty(property_name);
					// were we unable to get the property value?
					if (property_value == null)
						throw new NullPointerException("Property ${"+property_name+"} has not been defined.");
				}
				else
				{
					// Nested references in a found value resolve against the same map passed in.
					// A value that refers to itself recurses without end.
					property_value = this.expandString(property_value.toString(), properties);
				}

				// set the fragment to the property with respect to the source.
				fragment = property_value != null ? property_value.toString() : "${"+property_name+"}";
			}
			buffer.append(fragment);
		}
		return buffer.toString();
	}	// end expandString()

	/**
	 * Use to expand the array of strings.
	 *
	 * @param text
	 *            the array of text to expand.
	 *
	 * @return expanded text.
	 * @throws NullPointerException if the specified property is not defined.
	 */
	public String[] expandString(
		String[] text)
		throws NullPointerException
	{
		for (int i = 0; i < text.length; i++)
		{
			// Each element is replaced in place, so the caller's array is changed and returned.
			text[i] = this.expandString(text[i], properties);
		}
		return text;
	}	// end expandString()

	/**
	 * Returns the property value for this PropertyExpander given the supplied name. If the specified property
	 * does not exist, then returns null. Note: This function should not be confused with System.getProperty()
	 * function. This function will not allow expansion of system properties
	 * @param name 				the property name
	 * @return the property value, or null if no such property.
	 */
	public synchronized String getProperty(String name)
	{
		// Lets callers probe with a null name without reaching the map.
		if (name == null)
			return null;

		return properties.get(name);
	}

	/**
	 * Parses the specified property string and separates each fragment into
	 * text and property references. This is required so property replacements can occur.
	 * Fragments are returned in the specified List instance. Each null fragment
	 * marks the position of the next name in the property_names list.
	 * Note this function does not perform an expansion of the text.
	 *
	 * @param text
	 *            the text to expand.
	 * @param fragments
	 *            contains the fragments after the function has executed.
	 * @param property_names
	 *            contains the property names that are included in the fragments.
	 */
	public void parsePropertyString(
		String text,
		List fragments,
		List property_names)
	{
		// go through the string and feed the string if we found a property.
		Pattern pattern = Pattern.compile("(.*?)"+"(\\$\\{(.+?)\\})"+"(.*)", Pattern.DOTALL);
		// Detects whether the rest of the text holds another reference. If it does, that tail is
		// handled by the next loop pass instead of being added whole.
		Pattern property_pattern = Pattern.compile("(\\$\\{(.+?)\\})", Pattern.DOTALL);

		Matcher matcher = pattern.matcher(text);
		int start = 0;
		if (matcher.find())
		{
			// find(start) resets the matcher and searches from start. Each pass takes the text
			// before the next ${...} and moves start past that reference.
			while (matcher.find(start))
			{
				fragments.add(matcher.group(1));
				fragments.add(null);
				// check that the fourth group doesn't have properties (sigh).
				Matcher property_matcher = property_pattern.matcher(matcher.group(4));
				if (!property_matcher.find())
					fragments.add(matcher.group(4));
				// Added once per null fragment, which keeps names aligned with the null markers.
				property_names.add(matcher.group(3));
				// calculate next starting position.
				start = matcher.end(2);
			}
		}
		else
		{
			// Text with no reference becomes one fragment and adds no names.
			fragments.add(text);
		}
	}	// end parsePropertyString()

	/**
	 * Sets the property value for the given property name. Note if the specified property
	 * name already exists, then this is equivalent to modifying its value.
	 * @param name 				the name of the property.
	 * @param value 			the value of the property.
	 */
	public synchronized void setProperty(String name, String value)
	{
		// A later call with the same name replaces the earlier value.
		properties.put(name, value);
	}	// end setProperty()
}

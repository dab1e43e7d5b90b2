package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.NameDigest;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The <code>&lt;hash&gt;</code> action generates the hash of a specified
 * string and stores it in a specified property. 
 */
public class Hash extends AAction
{
	/** The property on which the hash of the string must be stored. */
	private String property = null;
	/** The string of which the hash must be calculated. */
	private String value = null;
	/** Whether to include the prefix or just the hash. */
	private String include_prefix = null;
	
	/**
	 * Executes the <code>&lt;hash&gt;</code> action and calculates the
	 * hash of the specified string.
	 *  
	 * @param monitor the progress monitor reporting action progress.
	 *
	 */
	public void execute(IProgressMonitor monitor)
	{
		// Properties are substituted into the value before hashing.
		String hash = new NameDigest(getValue()).digest();

		/*
		 * Determine whether we must include the prefix or not.
		 */
		boolean include_prefix_bool = true;
		// Without the attribute the prefix is kept; with it, only the text "true" (ignoring case)
		// keeps the prefix.
		if(include_prefix != null)
		{
			include_prefix_bool = Boolean.parseBoolean(getIncludePrefix());
		}
		
		/*
		 * Store the hash on the specified property, dropping the two
		 * prefix characters if requested.
		 */
		if(include_prefix_bool)
		{
			getProject().setProperty(getProperty(), hash);
		}
		else
		{
			// The first two characters are dropped, which assumes the digest is at least two
			// characters long.
			getProject().setProperty(getProperty(), hash.substring(2));
		}
	}

	/**
	 * Returns the value of the <code>property</code> attribute.
	 * 
	 * @return the value of the <code>property</code> attribute.
	 */
	public String getProperty()
	{
		return replaceProperties(property);
	}
	
	/**
	 * Returns the value of the <code>value</code> attribute.
	 * 
	 * @return the value of the <code>value</code> attribute.
	 */
	public String getValue()
	{
		return replaceProperties(value);
	}

	/**
	 * Returns the value indicating whether we must include the prefix.
	 * 
	 * @return the value of the <code>include_prefix</code> attribute.
	 */
	public String getIncludePrefix()
	{
		return replaceProperties(include_prefix);
	}
	
	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if either the <code>property</code> or
	 * <code>value</code> attributes have not been set.
	 */
	public void init()
	{
		/*
		 * Throw an exception if the property or value attributes have not
		 * been set.
		 */
		if(property == null)
		{
			// Both attributes are required since execute writes the hash of value to property.
			throw new AttributeNotSetException(this, "property");
		}
		
		if(value == null)
		{
			throw new AttributeNotSetException(this, "value");
		}
	}
	
	/**
	 * Sets the value of the <code>property</code> attribute.
	 * 
	 * @param property the value of the <code>property</code> attribute.
	 */
	public void setProperty(String property)
	{
		this.property = property;
	}
	
	/**
	 * Sets the value of the <code>value</code> attribute.
	 * 
	 * @param value the value of the <code>value</code> attribute.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * Sets the <code>include_prefix</code> attribute.
	 * 
	 * @param include_prefix the value of the <code>include_prefix</code>
	 * attribute.
	 */
	public void setIncludePrefix(String include_prefix)
	{
		this.include_prefix = include_prefix;
		
	}
}

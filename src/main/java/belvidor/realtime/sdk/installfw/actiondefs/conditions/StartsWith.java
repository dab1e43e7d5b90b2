package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * A condition that is satisfied when the specified string starts with the
 * given prefix.
 * 
 * The following attributes are defined for the <em><startswith></em> action:
 * <ul>
 * <li>case_sensitive - control whether the comparison to the prefix is case sensitive. -optional, default value is "true"</li>
 * <li>string - the original string to be tested for the prefix. -required</li>
 * <li>prefix - the prefix of the string to be tested. -required</li>
 * </ul>
 * 
 * Example usage from an install script.
 * 
 * <install>
 * 		<property name="box1" value="abc"/>
 * 		<property name="box2" value="xyz"/>
 * 
 * 		<if>
 * 			<startswith prefix="x" string="${box1}"/>
 * 			<then>
 * 				<sysstream message="'box1' starts with 'x'."/>
 * 			</then>
 * 			<else>
 * 				<sysstream message="'box1' does not start with 'x'."/>
 * 			</else>
 * 		</if>
 * 
 * 		<if>
 * 			<startswith string="${box2}" prefix="x" case_sensitive="false"/>
 * 			<then>
 * 				<sysstream message="'box2' starts with 'x'."/>
 * 			</then>
 * 			<else>
 * 				<sysstream message="'box2' does not start with 'x'."/>
 * 			</else>
 * 		</if>
 * </install>
 * 
 */
public class StartsWith 
	extends 
		AComponent 
	implements 
		ICondition 
{
	// ///////////////////////////////////////////////////////////////////////////
	// Member Variables 
	// ///////////////////////////////////////////////////////////////////////////

	///
	/// action attributes
	/// 
	private String string		= null;
	private String prefix		= null;
	private boolean case_sensitive	= true;

	// ///////////////////////////////////////////////////////////////////////////
	// Setters
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the string that is to be checked for the prefix.
	 * 
	 * @param string  the string to be used.
	 */
	public void setString( String string ) 
	{
		this.string = string;
	}

	/**
	 * Sets the prefix that is to be checked in the string.
	 * 
	 * @param substring  the prefix to be checked.
	 */
	public void setPrefix( String substring ) 
	{
		this.prefix = substring;
	}
	
	/**
	 * Controls whether the comparison is case sensitive.
	 * 
	 * @param case_sensitive  a flag indicating whether the operation should be case sensitive.
	 */
	public void setCaseSensitive( boolean case_sensitive )
	{
		this.case_sensitive = case_sensitive;
	}

	/**
	 * Gets the string that is to be checked for the prefix.
	 * 
	 * @return the string to checked.
	 */
	public String getString() 
	{
		// Property references such as ${name} are resolved on every read rather than when the
		// attribute is set, so later property changes are seen.
		return replaceProperties( string );
	}

	/**
	 * Gets the prefix that is to be checked for in the string.
	 * 
	 * @return the prefix to be checked.
	 */
	public String getPrefix() 
	{
		return replaceProperties( prefix );
	}
	
	// ///////////////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes the action (required by ICondition).<p>
	 * 
	 *  This method is used to check that all the required attributes are set.
	 */
	public void init() throws InstallException
	{
		// The checks run against the raw attributes, so a value that resolves to an empty string
		// still passes; only an attribute that was never set fails.
		if ( string == null ) {
			throw new AttributeNotSetException( null, "string" );
		}
		if ( prefix == null ) {
			throw new AttributeNotSetException( null, "prefix" );
		}
	}


	/**
	 * Evaluates the condition.
	 * 
	 * @return true if the string starts with the prefix, otherwise false.
	 */
	public boolean evaluate() throws InstallException 
	{
		if ( !case_sensitive ) {
			// Both sides are upper-cased with the default locale before comparing. An empty prefix
			// always matches, whatever the case setting.
			return getString().toUpperCase().startsWith( getPrefix().toUpperCase() );
		}

		// The comparison is exact and case sensitive; "xyz" does not start with "X".
		return getString().startsWith( getPrefix() );
	}
}

package belvidor.realtime.sdk.installfw.actiondefs.dependencies;

import belvidor.realtime.sdk.installfw.actiondefs.conditions.ACondition;
import belvidor.realtime.sdk.installfw.actiondefs.conditions.ICondition;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * This class implements a self-evaluating dependency.<p>
 * 
 * Defining this type will result in a line item for each dependency to be shown
 * in the Install Start screen and execution will take place when the Install
 * Start screen is entered.
 * 
 * The following attributes are defined for the <em>> dependency</em> action:
 * <ul>
 * 	<li>title - The title of the dependency. -required</li>
 * 	<li>message - The message to display should the dependency fail. -required</li>
 * 	<li>severity - The severity of the dependency.  Valid values are: 
 * 		critical, error, warning, info. -optional. Defaults to warning.</li>
 * </ul>
 * 
 * Example usage from an install script:
 * <pre>
 * 		<dependency title="Oracle installation" 
 * 			message="This version of the Realtime Framework requires an Oracle 9i installation." 
 * 			severity="critical">
 * 			<condition>
 * 				<available path="${oracle.home}"/>
 * 			</condition>
 * 		</dependency>
 * </pre>
 */
public class Dependency 
extends 
	ACondition 
{
	// ///////////////////////////////////////////////////////////////////////////
	// Member Variables 
	// ///////////////////////////////////////////////////////////////////////////

	private String title				= null;
	private String message				= null;
	// 2 is the warning severity
	private int severity				= 2;
	/**
	 * Holds only the last nested condition added; a second call to addCondition replaces the
	 * first.
	 */
	private DependencyCondition conditional		= null;

	// ///////////////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a conditional that evaluate whether the dependency passes or fails.
	 * 
	 * @param conditional  the condition to evaluate.
	 */
	public void addCondition( DependencyCondition conditional )
	{
		this.conditional = conditional;
	}

	/**
	 * Determines if the action should execute.
	 * 
	 * @return a flag indicating if the action should execute.
	 */
	public boolean shouldExecute()
	{
		String condition = getCondition();
		// With no "if" attribute and no nested conditional, the dependency always runs.
		if ( condition == null && conditional == null ) {
			return true;
		}

		boolean condition_value	= true;
		boolean conditional_value   = true;
		if ( condition != null ) {
			// Only the text "true", in any case, after property substitution, counts as true; any
			// other value, including an unresolved ${...}, gives false.
			condition_value = new Boolean( getProject().replaceProperties( condition ) ).booleanValue();
		}
		if ( conditional != null ) {
			// Both parts are evaluated before logging so that the log line can report each value.
			// Execution requires both to be true.
			conditional_value = conditional.evaluate();
		}

		if ( conditional != null && condition != null ) {
			log( "Evaluating the dependency \"" + getTitle() + "\" " +
					"based on \"" + condition + "\" evaluates to \"" + condition_value + "\" " +
					" and conditional at line \"" + 
					conditional.getLocation().getLineNumber() + 
					"\" evaluates " +
					"to \"" + conditional_value + "\"." );
		}
		else if ( conditional != null ) {
			log( "Evaluating the dependency \"" + getTitle() + "\" " +
					"based on conditional at line \"" + 
					conditional.getLocation().getLineNumber() + 
					"\" evaluates " +
					"to \"" + conditional_value + "\"." );
		}
		else if ( condition != null ) {
			log( "Evaluating the dependency \"" + getTitle() + "\" based on " +
					"\"" + condition + "\" evaluates to \"" + condition_value + "\"." );
		}

		// Any part that is absent stays true, so it never vetoes the result.
		return condition_value && conditional_value;
	}
	
	/**
	 * Executes the action.<p>
	 */
	public void execute( IProgressMonitor monitor ) throws InstallException
	{
		// init() guarantees exactly one nested condition, so next() is only safe after init() has
		// run.
		ICondition condition = (ICondition) getConditions().next();
		if ( condition.evaluate() == true ) {
			// On a pass nothing is thrown and the check logs at level 3. On a failure it logs at
			// level 2 and then throws.
			log( "Dependency check \"" + title + "\" passes evaluation.", 3 );
			return;
		}

		log( "The following dependency check fails evaluation:\n" +
				"Title: " + title + "\n" + 
				"Message: " + message, 2 );

		// The title and message are resolved for properties here, while the log line above shows
		// them raw.
		IStatus status = new Status( getTitle(), getMessage(), getSeverity() ); 
		throw new DependencyException( new DependencyStatus( this, status ) ); 
	}
	
	/**
	 * Gets the message to display if the dependency fails.
	 * 
	 * @return the message to display.
	 */
	public String getMessage()
	{
		return getProject().replaceProperties( message );
	}

	/**
	 * Gets the severity of the dependency.
	 * 
	 * @return the severity of the dependency.
	 */
	public int getSeverity()
	{
		return severity;
	}

	/**
	 * Gets the title of the dependency.
	 * 
	 * @return the title of the dependency.
	 */
	public String getTitle()
	{
		return getProject().replaceProperties( title );
	}

	/**
	 * Initializes the action.<p>
	 * 
	 *  This method checks to see that the condition has been set.
	 */
	public void init() throws InstallException
	{
		// Exactly one nested condition is allowed; zero or several are rejected before the
		// attribute checks.
		if ( getSize() > 1 ) {
			throw new InstallException( this, 
					"Only a single condition maybe nested within a " +
					"\"dependency\" action.", 
					1 );
		}
		if ( getSize() < 1 ) {
			throw new InstallException( this, 
					"A nested condition is required for the \"dependency\" action.", 
					1 );
		}
		if ( title == null ) {
			throw new AttributeNotSetException( this, "title" );
		}
		if ( message == null ) {
			throw new AttributeNotSetException( this, "message" );
		}

		// super.init() runs only after this action's own checks have passed.
		super.init();
	}

	/**
	 * Sets the message to display if the dependency fails.
	 */
	public void setMessage( String message )
	{
		this.message = message;
	}

	/**
	 * Sets the severity of the dependency.
	 */
	public void setSeverity( SeverityAttribute severity )
	{
		// The values map to critical 0, error 1, warning 2 and info 3, so a lower number is more
		// severe. The first test stands alone, so "critical" does not stop the chain that follows;
		// it still ends at 0 because no later branch matches. An unrecognised value leaves the
		// current severity unchanged.
		if ( severity.getValue().equalsIgnoreCase( SeverityAttribute.CRITICAL ) ) {
			this.severity = 0;
		}
		if ( severity.getValue().equalsIgnoreCase( SeverityAttribute.ERROR ) ) {
			this.severity = 1;
		}
		else if ( severity.getValue().equalsIgnoreCase( SeverityAttribute.WARNING ) ) {
			this.severity = 2;
		}
		else if ( severity.getValue().equalsIgnoreCase( SeverityAttribute.INFO ) ) {
			this.severity = 3;
		}
	}

	/**
	 * Sets the title of the dependency.
	 */
	public void setTitle( String title )
	{
		this.title = title;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Support classes
	// ///////////////////////////////////////////////////////////////////////////
	
	/*
	 * This class represents a severity attribute that can be set to: 
	 * critical, error, warning, info.
	 */
	public static class SeverityAttribute
	extends
	AEnumeratedAttribute
	{
		// ///////////////////////////////////////////////////////////////////////////
		// Constants
		// ///////////////////////////////////////////////////////////////////////////

		public static final String CRITICAL	= "critical";
		public static final String ERROR	= "error";
		public static final String WARNING	= "warning";
		public static final String INFO		= "info";

		// ///////////////////////////////////////////////////////////////////////////
		// Methods
		// ///////////////////////////////////////////////////////////////////////////

		/*
		 * @see IEnumeratedAttribute#getValues()
		 */
		public String[] getValues()
		{
			// These are the values accepted for the severity attribute, in order of decreasing
			// severity.
			return new String[] { CRITICAL, ERROR, WARNING, INFO };
		}
	}

	///
	/// Supports the nesting of conditionals from within a dependency.
	///
	public static class DependencyCondition
	extends
	ACondition
	{
		public DependencyCondition()
		{
			super();
		}

		/*
		 * @see IAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
		 */
		public void execute( IProgressMonitor monitor )
		{
			return;
		}

		public boolean evaluate()
		{
			// This relies on init() having ensured exactly one nested condition.
			ICondition condition = (ICondition) getConditions().next();
			return condition.evaluate();
		}

		public void init()
		{
			// The checks run when this object is set up, not when it is evaluated; exactly one
			// child is required.
			if ( getSize() > 1 ) {
				throw new InstallException( this, 
						"Only a single condition may be nested within a " +
						"\"condition\" action.", 
						1 );
			}
			if ( getSize() < 1 ) {
				throw new InstallException( this, 
						"A nested condition is required for the \"condition\" action.", 
						1 );
			}

			super.init();
		}
	}
}

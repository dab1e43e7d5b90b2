package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.actiondefs.conditions.ACondition;
import belvidor.realtime.sdk.installfw.actiondefs.conditions.ICondition;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PropertyHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * &lt;condition&gt; Action definition.
 *
 */
public class Condition extends ACondition
{
	private String property = null;
	/**
	 * When the condition holds and no value was given, the property is set to "true".
	 */
	private String value = "true";
	private String alternative = null;
	/**
	 * When set, the logs show PropertyHelper.MASK in place of the value and the property is stored
	 * as sensitive.
	 */
	private boolean sensitive = false;

	//
	// Configuration methods
	//
	/**
	 * Set the property to use to store the result.
	 * 
	 * @param property  The property to use.
	 */
	public void setProperty(String property)
	{
		this.property = property;
	}

	/**
	 * Set the value to use.
	 * 
	 * @param value  The value to use.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Set the alternative to use.
	 * 
	 * @param alternative  The alternative to use.
	 */
	public void setElse(String alternative)
	{
		this.alternative = alternative;
	}

	/**
	 * Set the sensitive flag to use.
	 * 
	 * @param sensitive  The sensitive flag to use.
	 */
	public void setSensitive(String sensitive)
	{
		// Any text other than "true", ignoring case, gives false.
		this.sensitive = Boolean.parseBoolean(sensitive);
	}

	//
	// Execution method implementation
	//
	/*
	 * Evaluate the condition and set the specified property.
	 */
	/** {@inheritDoc} */
	public void execute(IProgressMonitor monitor) throws InstallException
	{
		// init ensures there is exactly one nested condition, so taking the first one is enough.
		ICondition condition = (ICondition) getConditions().next();

		if (condition.evaluate())
		{
			String display_value = this.sensitive ? PropertyHelper.MASK : this.value;

			log("Condition evaluates to true: setting \"" + this.property + "\" to \"" + display_value + "\"",
				3);
			getProject().setProperty(this.property, this.value, this.sensitive);
		}
		else
		{
			// With no else value and a false condition, the property is left as it was rather than
			// cleared.
			if (this.alternative != null)
			{
				String display_value = this.sensitive ? PropertyHelper.MASK : this.alternative;

				log("Condition evaluates to false: setting \"" + this.property + "\" to \"" + display_value + "\"",
					3);

				getProject().setProperty(this.property, this.alternative, this.sensitive);
			}
			else
			{
				log("Condition evaluates to false: \"" + this.property + "\" not set.", 3);
			}
		}
	}

	/*
	 * Returns the progress made thus far.
	 */
	/** {@inheritDoc} */
	public String getProgress()
	{
		String progress = super.getProgress();

		// A progress message from the superclass takes precedence; this text is only the fallback.
		if (progress == null)
		{
			progress = "Evaluating condition \"" + this.property + "\" ... ";
		}

		return progress;
	}

	/*
	 * Initialise the action.
	 */
	/** {@inheritDoc} */
	public void init() throws InstallException
	{
		// Exactly one nested condition is allowed; both more and fewer are rejected before the
		// property is checked.
		if (getSize() > 1)
		{
			throw new InstallException(this, "Only a single condition maybe nested within a \"condition\" action.",
										1);
		}

		if (getSize() < 1)
		{
			throw new InstallException(this, "A nested condition is required for the \"condition\" action.",
										1);
		}

		if (this.property == null)
		{
			throw new AttributeNotSetException(null, "property");
		}

		// The superclass init runs only after this action's own checks have passed.
		super.init();
	}
}

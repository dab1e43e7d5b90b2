/*
 * Install action that always stops the install. init requires a message. execute maps the severity
 * name to a numeric level, wraps title, message and level in a Status, and throws it as an
 * InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

public class Failure extends AAction
{
	private String title    = null;
	private String message  = null;
	/**
	 * Defaults to error when no severity attribute is given.
	 */
	private String severity = SeverityTypeAttribute.ERROR;

	//=========================================================================
	public static class SeverityTypeAttribute
	extends AEnumeratedAttribute
	{
		/**
		 * These are the three values that getValues offers for the severity attribute.
		 */
		public static final String WARNING  = "warning";
		public static final String ERROR    = "error";
		public static final String CRITICAL = "critical";

		//---------------------------------------------------------------------
		public SeverityTypeAttribute ()
		{
		}

		//---------------------------------------------------------------------
		public String[] getValues ()
		{
			return new String[]
			{
				WARNING,
				ERROR,
				CRITICAL,
			};
		}
	}

	//=========================================================================
	public void setTitle ( String title )
	{
		this.title = title;
	}

	//=========================================================================
	public void setMessage ( String message )
	{
		this.message = message;
	}

	//=========================================================================
	public void setSeverity ( SeverityTypeAttribute severity )
	{
		// Only the chosen value's string is kept, so execute compares plain strings.
		this.severity = severity.getValue();
	}

	//=========================================================================
	public void init ()
	throws InstallException
	{
		// The title may be left null; only the message is required.
		if (this.message == null)
		{
			throw new AttributeNotSetException(this, "message");
		}
	}

	//=========================================================================
	public void execute ( IProgressMonitor monitor )
	throws InstallException
	{
		// Severity levels: 0 = critical, 1 = error, 2 = warning.
		int severity = 1;
		Status status;

		// Matching ignores case, and any value other than critical or warning keeps level 1;
		// "CRITICAL" gives 0 and "Warning" gives 2.
		if (this.severity.equalsIgnoreCase(SeverityTypeAttribute.CRITICAL))
		{
			severity = 0;
		}
		else if (this.severity.equalsIgnoreCase(SeverityTypeAttribute.WARNING))
		{
			severity = 2;
		}

		status = new Status(this.title, this.message, severity);

		// execute never returns normally; throwing is how this action reports failure to the
		// install run.
		throw new InstallException(status);
	}
}

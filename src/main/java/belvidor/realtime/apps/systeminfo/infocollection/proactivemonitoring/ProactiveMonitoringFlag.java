package belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring;

/**
 * A finding raised while monitoring, with severity, type, message, an optional description and
 * optional context objects.
 */
public class ProactiveMonitoringFlag
{		
	public enum ESeverity
	{
		WARNING,
		ERROR,
	}
	
	private ESeverity severity;		
	private String type;
	private String message;
	private String description;
	private Object []contexts;

	/**
	 * Creates a new instance of the ProactiveMonitoringFlag class.
		 * 
		 * @param severity The consequential impact of this problem.
		 * @param type The type of problem.
		 * @param message The message describing the problem.
		 * @param description The description describing the problem.
		 */
		public ProactiveMonitoringFlag(ESeverity severity, String type, String message, String description)
		{
			this.severity = severity;
			this.type = type;
			this.message = message;
			this.description = description;
		}
		
		public ProactiveMonitoringFlag(ESeverity severity, String type, String message, String description, Object []contexts)
		{
			this.severity = severity;
			this.type = type;
			this.message = message;
			this.description = description;
			this.contexts = contexts;
		}		
	
		/**
		 * Creates a new instance of the ProactiveMonitoringFlag class WITHOUT a description.
		 * 
		 * @param severity The consequential impact of this problem.
		 * @param type The type of problem.
		 * @param message The message describing the problem.
		 */		
		public ProactiveMonitoringFlag(ESeverity severity, String type, String message)
		{
			// Passes a null description; getCompleteDescription then leaves out the description
			// line.
			this(severity, type, message, null);
		}

	/**
	 * Returns the severity describing the impact of this problem.
	 * 
	 * @return The problem severity.
	 */
	public ESeverity getSeverity()
	{
		return this.severity;
	}

	/**
	 * The message describing this problem.
	 * 
	 * @return The message.
	 */
	public String getMessage()
	{
		return this.message;
	}

	/**
	 * The description describing this problem.  May be null.
	 * 
	 * @return The description.
	 */
	public String getDescription()
	{
		return this.description;
	}		
	
	/**
	 * The type of proactive monitoring flag.
	 * 
	 * @return The type.
	 */
	public String getType()
	{
		return this.type;
	}
	
	/**
	 * Gets the description as displayed in a report.
	 * 
	 * @return The description of the flag.
	 */
	public String getCompleteDescription()
	{
		// Format example: type "Disk" and message "Low" give "\n* Disk: Low\n".
		String descr = "\n* " + this.getType() + ": " + this.getMessage() + "\n";
			
		// Both null and empty descriptions are skipped, so no blank line is added.
		if(this.description != null && this.description.length() > 0)
			descr += this.getDescription() + "\n";

		return descr;				
	}
	
	public Object[] getContexts()
	{
		if (contexts == null)
			return null;
		
		// A copy is returned so callers cannot change the stored array; the elements themselves
		// are shared.
		Object[] returnContexts = new Object[contexts.length];
		System.arraycopy(this.contexts, 0, returnContexts, 0, this.contexts.length);
		return returnContexts;
	}
	
	public void setContexts(Object[] contexts)
	{
		if (contexts == null)
		{
			this.contexts = null;
			return;
		}
		
		// The array is copied so later changes to the caller's array do not affect this flag; the
		// five-argument constructor stores the array without copying.
		this.contexts = new Object[contexts.length];
		System.arraycopy(contexts, 0, this.contexts, 0, contexts.length);
	}
}

/*
 * Holds one childless install-framework status: an optional project, component and location, plus
 * a severity, a category, a title, a message and an optional exception. Every constructor overload
 * funnels into the eight-argument constructor. References that are left out stay null, and
 * category defaults to 0. The is* predicates compare severity or category for exact equality with
 * IStatus constants, while matches reads the severity as bits. Equality and hashing both go
 * through toString, so two statuses of the same class are equal exactly when their eight rendered
 * fields read the same.
 */
package belvidor.realtime.sdk.installfw.core;

public class Status implements IStatus
{
	private Project project = null;
	
	private AComponent component = null;
	
	private Location location = null;
	
	/**
	 * Kept as a raw int: the predicates below test it for exact equality with a single IStatus
	 * constant, while matches treats it as a set of bits.
	 */
	private int severity = 0;
	
	/**
	 * Zero unless a constructor is given one; isLog and isUserFeedback test it against IStatus
	 * constants.
	 */
	private int category = 0;
	
	/**
	 * May stay null, in which case getTitle derives a title from the severity.
	 */
	private String title = null;
	
	private String message = null;
	
	private Throwable exception = null;

	

	public Status(String title, String message, int severity)
	{
		this(null, null, null, title, message, severity, (Throwable)null);
	}

	public Status(String title, String message, int severity, int category)
	{
		this(null, null, null, title, message, severity, category, (Throwable)null);
	}

	public Status(String title, String message, int severity, Throwable exception)
	{
		this(null, null, null, title, message, severity, exception);
	}

	public Status(String title, String message, int severity, int category, Throwable exception)
	{
		this(null, null, null, title, message, severity, category, exception);
	}

	
	public Status(Project project, String title, String message, int severity)
	{
		this(project, null, null, title, message, severity, (Throwable)null);
	}

	public Status(Project project, String title, String message, int severity, int category)
	{
		this(project, null, null, title, message, severity, category, (Throwable)null);
	}

	public Status(Project project, String title, String message, int severity, Throwable exception)
	{
		this(project, null, null, title, message, severity, exception);
	}

	public Status(Project project, String title, String message, int severity, int category, Throwable exception)
	{
		this(project, null, null, title, message, severity, category, exception);
	}

	
	/**
	 * Project and location are read from the component once, here, so later changes to the
	 * component are not reflected. A null component throws NullPointerException.
	 */
	public Status(AComponent component, String title, String message, int severity)
	{
		this(component.getProject(), component, component.getLocation(), title, message, severity, (Throwable)null);
	}

	public Status(AComponent component, String title, String message, int severity, int category)
	{
		this(component.getProject(), component, component.getLocation(), title, message, severity, category, (Throwable)null);
	}

	public Status(AComponent component, String title, String message, int severity, Throwable exception)
	{
		this(component.getProject(), component, component.getLocation(), title, message, severity, exception);
	}

	public Status(AComponent component, String title, String message, int severity, int category, Throwable exception)
	{
		this(component.getProject(), component, component.getLocation(), title, message, severity, category, exception);
	}

	
	public Status(Project project, AComponent component, Location location, String title, String message, int severity)
	{
		this(project, component, location, title, message, severity, (Throwable)null);
	}

	public Status(Project project, AComponent component, Location location, String title, String message, int severity, int category)
	{
		this(project, component, location, title, message, severity, category, (Throwable)null);
	}

	/**
	 * Every overload that takes no category ends here and passes category 0.
	 */
	public Status(Project project, AComponent component, Location location, String title, String message, int severity, Throwable exception)
	{
		this(project, component, location, title, message, severity, 0, exception);
	}

	
	public Status(Project project, AComponent component, Location location, String title, String message, int severity, int category, Throwable exception)
	{
		this.project = project;
		
		this.component = component; 
		
		this.location = location;
		
		this.title = title;
		
		this.message = message;
		
		this.severity = severity;
		
		this.category = category;
		
		this.exception = exception;
	}


	/**
	 * Returns a new empty array on each call, never null, in line with isMultiStatus returning
	 * false.
	 */
	public IStatus[] getChildren()
	{
		return new IStatus[0];
	}


	public AComponent getComponent() { return component; }


	public Throwable getException() { return exception; }


	public Location getLocation() { return location; }


	public String getMessage() { return message; }


	public Project getProject() { return project; }


	public int getSeverity() { return severity; }
	
	
	public int getCategory() { return category; }


	public String getTitle() 
	{
		// With no title set, the first matching severity wins in this order. Any severity that is
		// none of these four, VERBOSE for example, yields Information.
		if (title == null)
		{ 
			if (isDebug()) return "Debug";
			else if (isError()) return "Error";
			else if (isWarning()) return "Warning";
			else if (isCritical()) return "Critical";
			else return "Information";
		}
		else return title;
	}

	
	public boolean hasException() 
	{
		return (exception == null) ? false : true;	
	}


	public boolean isCritical()
	{
		return (severity == IStatus.CRITICAL) ? true : false;
	}


	public boolean isDebug()
	{
		return (severity == IStatus.DEBUG) ? true : false;
	}


	public boolean isError()
	{
		return (severity == IStatus.ERROR) ? true : false;
	}


	public boolean isMultiStatus() {
		return false;
	}


	/**
	 * This returns true unless severity is IStatus.ERROR or IStatus.CRITICAL.
	 */
	public boolean isOK()
	{
		return (isError() || isCritical()) ? false : true;
	}


	public boolean isVerbose()
	{
		return (severity == IStatus.VERBOSE) ? true : false;
	}


	public boolean isWarning()
	{
		return (severity == IStatus.WARNING) ? true : false;
	}


	public boolean matches(int severity_mask)
	{
		// Bitwise test: true if severity and mask share any set bit. For example, severity 4 with
		// mask 6 gives 4, so true; with mask 3 it gives 0, so false.
		return ((severity & severity_mask) == 0) ? false : true;
	}


	public boolean isLog()
	{
		return (category == IStatus.LOG) ? true : false;	
	}

	
	public boolean isUserFeedback()
	{
		return (category == IStatus.USER_FEEDBACK) ? true : false;	
	}
	
	
	public void setComponent(AComponent component) { this.component = component; }


	public void setException(Throwable exception) { this.exception = exception; }


	public void setLocation(Location location) { this.location = location; }


	public void setMessage(String message) { this.message = message; }


	/**
	 * Changes message and severity together but leaves the title alone, so a null title will now
	 * be derived from the new severity.
	 */
	public void setMessage(String message, int severity)
	{
		this.message = message;
		
		this.severity = severity;
	}


	public void setProject(Project project) { this.project = project; }

	public void setTitle(String title) { this.title = title; }	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
	    if (this == obj) return true;
	    
	    if (obj == null) return false;
	    
	    // Exact class comparison, so an instance of a subclass never equals a plain Status, even
	    // with the same fields.
	    if (obj.getClass() != getClass()) return false;
	    
	    // Compares rendered strings instead of fields. Projects, locations and exceptions
	    // therefore count as equal when their text matches, even if they are different objects.
	    return toString().equals(obj.toString());
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
	    // Built from the same string as equals, so equal statuses get equal hash codes; the string
	    // is rebuilt on every call.
	    return toString().hashCode();
	}


	public String toString()
	{
		String project_name = null;
		if (project != null)
		{
			project_name = project.toString();
		}
		String component_name = null;
		if (component != null)
		{
			// The component is rendered by its element name, while project, location and exception
			// use their own toString.
			component_name = component.getElementName();
		}
		String location = null;
		if (this.location != null)
		{
			location = this.location.toString(); 
		}
		String exception = null;
		if (this.exception != null)
		{
			exception = this.exception.toString();
		}
		// Null references render as the text null. Title is the raw field rather than the getTitle
		// value, so an untitled status shows null here.
		return (project_name + ", " + component_name + ", " + location + ", " +  exception + ", " + severity  + ", " + category + ", " + title + ", " + message);
	}
}

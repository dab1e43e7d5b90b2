package belvidor.realtime.sdk.installfw.core;

/**
 * A status represents the outcome of an operation.
 */
public interface IStatus {
    // Constants ----------------------------------------------------------------------------------

	public static final int OK = 0;
	/**
	 * CANCEL and VERBOSE are both 0x04, and OK, LOG and CRITICAL are all 0, so a bare value cannot
	 * tell these apart.
	 */
	public static final int CANCEL = 0x04;
	public static final int DEBUG = 0x05;
	public static final int VERBOSE = 0x04;
	/**
	 * Severity runs from CRITICAL 0 to DEBUG 5, lower being more severe. For example, "priority <=
	 * INFO" selects INFO, WARNING, ERROR and CRITICAL.
	 */
	public static final int INFO = 0x03;
	public static final int WARNING = 0x02;
	public static final int ERROR = 0x01;
	public static final int CRITICAL = 0x00;
	/**
	 * Category values, separate from severity.
	 */
	public static final int LOG = 0;
	public static final int USER_FEEDBACK = 1;

    // Public Methods -----------------------------------------------------------------------------

	/**
	 * The meaning of category is a 0 for logging and a 1 for feedback.
	 */
    public int getCategory();
    
	public IStatus[] getChildren();
	
	public AComponent getComponent();
	
	public Throwable getException();
	
	public String getMessage();
	
	public Project getProject();
	
	public String getTitle();
	
	public int getSeverity();
	
	public Location getLocation();
		
	public boolean hasException();
	
	public boolean isCritical();	
	
	public boolean isDebug();
	
	public boolean isError();
	
	public boolean isMultiStatus();
	
	public boolean isOK();
	
	public boolean isVerbose();
	
	public boolean isWarning();
		
	/**
	 * The method queries the status object and the all of it's children
     * if any, to see if any of the statuses are of required type.
     * @param mask mask of required statuses severities  as union of bitwise values 
	 * @return true if the status or any of it's children match the filter, false otherwise.
     */
	public boolean matches(int mask);
}

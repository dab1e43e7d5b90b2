package belvidor.realtime.apps.scheduler;

/**
 *  This class represents the Definition of a Job Step that controls the behavior of a step in a job
 */
public class JobStepDefn 
{
	/**
	 * This class defines the various failure actions.
	 */
	public final class FailureAction 
	{
		/** Continue on failure */
		public static final String CONTINUE = "CONTINUE";
		/** Abort on failure */
		public static final String ABORT    = "ABORT";		  
	}
	
	// private variables ...
	private ScheduledJobDefn scheduled_job;
	private String           name;	
	private AStepDefn        step;
	/**
	 * These fields are public, so callers may change them directly without going through the
	 * setters.
	 */
	public  boolean          continue_on_fail;
	
	// execution state of the step ...
	public int     result; // stores the result code of the step
	public String  failure_output; // general purpose storage mechanism for failure output
	public String  success_output; // general purpose storage mechanism for success output

	// failure state and the number of successive failures
	public boolean isFailure = false;
	/**
	 * This counter is only ever incremented. No method shown resets it, and setStateInformation
	 * does not change it.
	 */
	public int     failure_count = 0;	
	
	public
	JobStepDefn()
	{
		this(null);
	}
	
	public
  JobStepDefn(String name)	
  {
  	this(name, null);
  } 
	
	public
	JobStepDefn(String name, AStepDefn step)	
	{
		this.name         = name;
		this.step         = step;
	} 
	
	public String getName()	
	{
		return( name );	
	}
	
	void setScheduledJob( ScheduledJobDefn scheduled_job ) {
		this.scheduled_job = scheduled_job;
	}
	
	public ScheduledJobDefn getScheduledJob() {
		return scheduled_job;
	}
	
	public void setStep(AStepDefn step) {
		this.step = step;
	}
		
	public AStepDefn getStep() {
		return step;
	}
	
	public void setContinueOnFail(boolean b) {
		continue_on_fail = b;
	}
	
	public boolean getContinueOnFail() {
		return continue_on_fail;
	}
	
	public String getFailureAction()
	{
		// Any action string other than CONTINUE, ignoring case, maps to ABORT.
		return continue_on_fail ? FailureAction.CONTINUE : FailureAction.ABORT;
	}
	
	public void setFailureAction(String action ) 
	{
		// A null action throws NullPointerException. Any other text that is not CONTINUE sets
		// abort.
		continue_on_fail = FailureAction.CONTINUE.compareToIgnoreCase( action ) == 0;
	}
	
	public String 
	toString() 
	{
		if (step == null)
		{
			return( name );	
		}
		else
		{
			StringBuffer buffer = new StringBuffer( "step=" + step.toString() );
			// No separator or opening bracket is added between the step text and this part.
			buffer.append( "continueonfail=" + continue_on_fail + "]" );
			return( buffer.toString() );
		}
	} 
	
	public boolean
	equals(Object o)
	{
		// Identity depends only on name. Two different steps with a null name are never equal,
		// yet hashCode gives both 0.
		if (o == this)
		{
			return true;
		}
		if (o != null && 
			o instanceof JobStepDefn)
		{
			String obj_name = ((JobStepDefn)o).getName();
			if (obj_name != null &&
				obj_name.equals(getName()))
			{
				return true;
			}
		}
		return false;
	}
	
	public int 
	hashCode()
	{
		if (getName() != null)
		{
			return getName().hashCode();
		}
		return 0;
	}
	
	public String getFailureOutput() 
	{
		return failure_output;
	}

	public void setFailureOutput(String failure_output) 
	{
		this.failure_output = failure_output;
	}

	public int getResult() 
	{
		return result;
	}

	public void setResult(int result) 
	{
		this.result = result;
	}
	
	public boolean isFailure() 
	{
		return isFailure;
	}

	public void setIsFailure(boolean failed) 
	{
		this.isFailure = failed;
		// Each true call counts one more failure, even if the step was already failed. A false
		// call does not reset the count.
		if( this.isFailure )
			failure_count++;
	}

	public int getSuccessiveFailureCount() 
	{
		return failure_count;
	}
		
	public String getSuccessOutput() {
		return success_output;
	}

	public void setSuccessOutput(String success_output) 
	{
		this.success_output = success_output;
	}
	
	public void setStateInformation(
	  boolean is_failure, 
	  int result_code, 
	  String normal_message, 
	  String failure_message
	) 
	{
		// Unlike setIsFailure, this sets the flag without incrementing failure_count.
		this.isFailure      = is_failure; 
		this.result         = result_code;
		this.success_output = normal_message;
		this.failure_output = failure_message;
	}	
}

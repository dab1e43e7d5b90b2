package belvidor.realtime.apps.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the result of an executable scheduler command back to the caller.
 * 
 */
public class CommandResult extends ASchedulerCommandResponse
{
  /**
   * Only "00" counts as success in isOk. A null code is never treated as ok.
   */
  private String response_code = null;
  private String message;
  private List results = new ArrayList();
  
  /**
   * Default no-args constructor.
   */
  public CommandResult()
  {
    
  }
  
  /**
   * Constructs the object with the given response code and message.
   * @param response_code The response code.
   * @param message The message.
   */
  public CommandResult(String response_code, String message)
  {
    this.response_code = response_code;
    this.message = message;
  }
  
  /**
   * Constructs the object with the given response code and message.
   * @param response_code The response code.
   * @param message The message.
   * @param results The results.
   */
  public CommandResult(String response_code, 
                       String message,
                       ArrayList results)
  {
    // Copies the given list, so later changes to the caller's list do not reach this result. A
    // null list leaves the empty default in place.
    this.response_code = response_code;
    this.message = message;
    
    if(results!=null)
      this.results = new ArrayList(results);
  }

  /**
   * @return the response message. If there is an error associated with the
   *         operation, this message will be called with the error message.
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * Sets the response message.
   * 
   * @param message The message to set.
   */
  public void setMessage(String message)
  {
    this.message = message;
  }
  
  /**
   * @return <code>true</code> if the response code was successful;
   *         <code>false</code> otherwise.
   */
  public boolean isOk()
  {
    return "00".equals(response_code);
  }
  
  /**
   * Sets the response code associated with the operation. If there is an error,
   * we pass a short informational error message back as well.
   * 
   * @param rc
   *          The return code to set.
   * @see #setMessage(String)
   */
  public void setResponseCode(String rc)
  {
    response_code = rc;
  }

  /**
   * @return the response code.
   */
  public String getResponseCode()
  {
    return response_code;
  }

  /**
   * @return the current list of scheduled jobs used in the result.
   */
  public List getResults()
  {
    // Returns the live list, so callers such as DeleteCommand clear it in place.
    return results;
  }

  /**
   * Adds a result to the list of results.
   * 
   * @param scheduled_job
   *          the result to add.
   */
  public void addResult(ScheduledJobDefn scheduled_job)
  {
    this.results.add(scheduled_job);
  }

  /**
   * Sets the list of results for the operation.
   * 
   * @param results
   *          The list of results.
   */
  public void setResults(List results)
  {
    // Clears the previous list before replacing it, so any caller still holding the old list sees
    // it emptied. A null argument leaves results null, and getResults then returns null.
    this.results.clear();
    this.results = null;
    
    this.results = results;
  }

  public String getName()
  {
    return "COMMANDRESULT";
  }
}

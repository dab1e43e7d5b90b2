/*
 * Groups the actions read from an imported script and runs them as one unit. configure and init
 * are passed on to each held action in the order it was added. execute hands each child to the
 * project with its own sub-monitor sized by that child's progress size. The container's progress
 * size is the sum of its children's, so the total set at the start of execute matches the shares
 * handed out. An empty list is only logged as a missing file; nothing is thrown.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;

public class Import extends AAction implements IActionContainer
{
  /** The script file to import */
  private String file = null;
  
  /** Flag to indicate whether the script may not be present */
  private boolean optional = false;
  
  /** Stores the actions that might be imported */
  private List actions = new ArrayList();

  /**
   * Sets the file attribute
   * 
   * @param file The new file value
   */
  public void setFile(String file)
  {
    this.file = file;
  }

  /**
   * Sets the optional attribute
   * 
   * @param optional The new optional value
   */
  public void setOptional(boolean optional)
  {
    this.optional = optional;
  }
  
  public void addAction(AAction action)
  {
    actions.add(action);
  }
  
  public void configure() throws InstallException
  {
    // The container configures itself before any child, so a failure here leaves every child
    // unconfigured.
    super.configure();
    
    Iterator action_iter = actions.iterator();
    while (action_iter.hasNext())
    {
      ((AAction)action_iter.next()).configure();
    }
  }

  public void init() throws InstallException
  {
    // Unlike configure, this does not call the superclass; only the children are initialised.
    Iterator action_iter = actions.iterator();
    while (action_iter.hasNext())
    {
      ((AAction)action_iter.next()).init();
    }
  }

  public void execute(IProgressMonitor monitor) throws InstallException 
  {
    // The total is the sum of the child sizes, so the sub-monitors below split it exactly; with no
    // children the total is zero.
    monitor.startTask("", getProgressSize());

    // No children is read as the imported file being absent, and this is logged at level 3 rather
    // than raised.
    if (actions.size() == 0)
    {
      getProject().log(this, "The file " + file + " imported by the \"" + getElementName() + "\" action at line " +
          getLocation().getLineNumber() + " does not exist.", 3);
    }
    
    Iterator action_iter = actions.iterator();
    while (action_iter.hasNext())
    {
      AAction action = (AAction)action_iter.next();
  
      getProject().log(this, "Executing component \"" + action.getElementName() + "\" at line " + action.getLocation().getLineNumber() + ".", 
          3);
      // Each child gets a share equal to its own progress size, matching what getProgressSize
      // added up.
      SubProgressMonitor sub_monitor = new SubProgressMonitor(monitor, action.getProgressSize());

      getProject().executeAction(action, sub_monitor);

      sub_monitor.done();
    }
      
  }

  public int getProgressSize() 
  {
    int total_size = 0;
    
    Iterator action_iter = actions.iterator();
    while(action_iter.hasNext())
    {
      // Example: children with sizes 2, 0 and 3 give 5; an empty container gives 0.
      total_size += ((AAction)action_iter.next()).getProgressSize();
    }
    
    return total_size;
  }

}

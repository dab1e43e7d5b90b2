package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.Iterator;

/**
 * Selects file by a majority vote method, selecting the file if 
 * majority of contained selectors select it.
 */
public class MajoritySelector
  extends ASelectorContainer
{
  /** Indicates whether a tie vote results in a selected file or not. */
  private boolean allow_tie = true;
  
  /**
   * Set whether to allow a tie vote to result in a selected file,
   * or not.
   * @param allow_tie true if a tie selects the file, otherwise false.
   */
  public void setAllowTie(boolean allow_tie) {
    this.allow_tie = allow_tie;
  }
  
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Child validation errors surface here on each call.
    validate();
    
    int yes_votes = 0;
    int no_votes = 0;
    
    // Every child is evaluated; there is no short circuit once a majority is reached.
    for (Iterator selector_iter = iterator(); selector_iter.hasNext();) {
      IFileSelector selector = (IFileSelector)selector_iter.next();
      if (selector.isSelected(base_directory, filename, test_file)) {
        yes_votes++;
      }
      else {
        no_votes++;
      }
    }
    if (!allow_tie) {
      // Strict majority: 2 yes vs 2 no rejects.
      return yes_votes > no_votes;
    }
    else {
      // Ties select, so an empty majority selector (0 vs 0) selects everything.
      return yes_votes >= no_votes;
    }
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    if (hasSelectors()) {
      buffer.append("{majorityselect: ");
      buffer.append(super.toString());
      buffer.append("}");
    }
    
    return buffer.toString();
  }

  /**
   * This method doesn't actually return the inner list of selectors,
   * use the {@link #iterator()} method instead.
   */
  public IFileSelector[] getSelectors() {
    // Overrides the array accessor to return null rather than the children.
    return null;
  }
}

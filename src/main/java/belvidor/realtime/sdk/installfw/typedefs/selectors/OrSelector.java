package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.Iterator;

/**
 * Container for other specified selectors which "ors" the results together.
 */
public class OrSelector
  extends ASelectorContainer
{
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    validate();
    
    // Stops at the first child that selects.
    for(Iterator selector_iter = iterator(); selector_iter.hasNext();) {
      IFileSelector selector = (IFileSelector)selector_iter.next();
      if (selector.isSelected(base_directory, filename, test_file)) {
        return true;
      }
    }
    // An empty "or" selects nothing, unlike an empty "and".
    return false;
  }  
  
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    if (hasSelectors()) {
      buffer.append("{orselect: ");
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

package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.Iterator;

/**
 * Container for selectors. Selects a file if none of the contained
 * selectors select it.
 */
public class NoneSelector
  extends ASelectorContainer
{
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    validate();
    
    // Stops at the first child that selects.
    for (Iterator selector_iter = iterator(); selector_iter.hasNext();) {
      IFileSelector selector = (IFileSelector)selector_iter.next();
      if (selector.isSelected(base_directory, filename, test_file)) {
        return false;
      }
    }  
    // With no children every file is selected.
    return true;
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    if (hasSelectors()) {
      buffer.append("{noneselect: ");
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

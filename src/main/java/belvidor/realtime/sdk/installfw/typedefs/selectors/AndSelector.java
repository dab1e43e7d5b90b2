package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.Iterator;

/**
 * Container for other selectors."ands" the elements together.
 */
public class AndSelector
  extends ASelectorContainer
{
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Validation runs on every call, so a bad child fails the first evaluation.
    validate();
    
    // Stops at the first child that rejects; later children are not evaluated.
    for (Iterator selector_iter = iterator(); selector_iter.hasNext();) {
      IFileSelector selector = (IFileSelector)selector_iter.next();
      if (!selector.isSelected(base_directory, filename, test_file))
      {
        return false;
      }
    }
    // An empty "and" selects everything.
    return true;
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    if (hasSelectors()) {
      buffer.append("{andselect: ");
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

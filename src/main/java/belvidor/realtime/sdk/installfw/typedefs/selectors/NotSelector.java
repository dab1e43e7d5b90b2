package belvidor.realtime.sdk.installfw.typedefs.selectors;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Selects a file if its single child selector does not select it.
 */
public class NotSelector
  extends NoneSelector
{
  /** @throws InstallException if it contains more than 1 child selector. */
  public void validate()
    throws InstallException
  {
    // Replaces the container check, so children are not validated here; zero children are allowed,
    // and then everything is selected.
    if (size() > 1) {
      throw new InstallException(this, 
          "Only a single child selector allow for \"not\" selector.", 
          1);
    }
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    if (hasSelectors()) {
      buffer.append("{notselect: ");
      // Includes the none selector's text, so the output nests "noneselect" inside "notselect".
      buffer.append(super.toString());
      buffer.append("}");
    }
    
    return buffer.toString();
  }  
}

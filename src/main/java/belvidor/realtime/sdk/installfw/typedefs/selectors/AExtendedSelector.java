package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.Parameter;

/**
 * Base class for selectors that can be given parameters.
 */
public abstract class AExtendedSelector
  extends AFileSelector
{
  /** The parameters for the selector. */
  private Parameter[] parameters = null;
  
  /**
   * Set the parameters for this selector.
   * @param parameters the parameters to use.
   */
  public void setParemeters(Parameter[] parameters) {
    // The array is stored as given and not copied, so later changes by the caller are visible
    // here.
    this.parameters = parameters;
  }
  
  /**
   * Retrieve the parameters for this selector.
   * @return the parameters; may be <code>null</code>.
   */
  public Parameter[] getParameters() {
    // Returns null until parameters have been set.
    return parameters;
  }  
  
  /** {@inheritDoc} */
  public abstract boolean isSelected(File base_directory, String filename,
      File test_file) throws InstallException;
}

package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.ADataType;

/**
 * Base support class for file selectors.
 */
public abstract class AFileSelector
  extends ADataType
  implements IFileSelector
{
  /** String containing the error message attribute. */
  private String error_message = null;
 
  /**
   * Set the error message attribute to the supplied message. 
   * This will have no effect if it has already been set.
   * @param message the error message.
   */
  public void setErrorMessage(String message) {
    // The first message set wins; later calls, including ones passing null, cannot overwrite a
    // non-null message.
    if (error_message == null) {
      // A null message leaves the field unset, so a later call can still set it.
      error_message = message;
    }
  }

  /**
   * Retrieve the error message attribute.
   * @return String the contains the error message; may be null.
   */
  public String getErrorMessage() {
    // Returns null until a message has been set.
    return error_message;
  }
  
  /**
   * Validates the selector's configuration.
   * @throws InstallException if the configuration is invalid.
   */
  public void validate() 
    throws InstallException
  {
    //default impl intentionally does nothing
  }
  
  /** {@inheritDoc} */
  public abstract boolean isSelected(File base_directory, String filename, 
      File test_file)
    throws InstallException;
}

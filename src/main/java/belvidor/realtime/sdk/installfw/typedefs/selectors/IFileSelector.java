package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Implemented by classes that select files based on specific criteria.
 */
public interface IFileSelector {
  /**
   * Determines if a file should be selected.
   * @param base_directory the base directory for the scan, the file is relative to.
   * @param filename the relative filename of the file.
   * @param test_file the file to check.
   * @return true if the file is to be selected, otherwise false.     
   * @throws InstallException if the selector cannot be processed.   
   */
  public boolean isSelected(File base_directory, String filename, File test_file)
    throws InstallException;
}

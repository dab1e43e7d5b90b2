package belvidor.realtime.sdk.installfw.typedefs.scanners;

import belvidor.realtime.sdk.installfw.typedefs.selectors.IFileSelector;

/**
 * Implemented by scanners that use selectors.
 */
public interface ISelectorScanner {
  /**
   * Sets the selectors for the scanner.
   * @param selectors array of file selectors.
   */
  public void setSelectors(IFileSelector[] selectors);
  
  /**
   * Gets a list of paths to the directories that are not selected by 
   * the list of selectors.
   * @return the array containing path strings for the directories that
   * where deselected.
   */
  public String[] getDeselectedDirectories();

  /**
   * Gets a list of paths to the files that are not selected by 
   * the list of selectors.
   * @return the array containing path strings for the files that
   * where deselected.
   */
  public String[] getDeselectedFiles();
}

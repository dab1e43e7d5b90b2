package belvidor.realtime.sdk.installfw.typedefs.scanners;

import java.io.File;

/**
 * Implemented by scanners that walk a base directory and sort the files and
 * directories found below it by include and exclude patterns.
 */
public interface IFileScanner {
  /**
   * Returns the base directory to be scanned.
   * @return the base directory.
   */
  public File getBaseDir();

  /**
   * Returns the names of the directories that matched an include pattern and
   * also an exclude pattern.
   * @return the relative names of the excluded directories.
   */
  public String[] getExcludedDirs();

  /**
   * Returns the names of the files that matched an include pattern and
   * also an exclude pattern.
   * @return the relative names of the excluded files.
   */
  public String[] getExcludedFiles();

  /**
   * Returns the names of the directories that matched an include pattern
   * and no exclude pattern.
   * @return the relative names of the included directories.
   */
  public String[] getIncludedDirs();

  /**
   * Returns the names of the files that matched an include pattern
   * and no exclude pattern.
   * @return the relative names of the included files.
   */
  public String[] getIncludedFiles();

  /**
   * Scans the base directory for the files and directories that match the patterns.
   * @throws IllegalStateException if the base directory is not set, does not exist
   * or is not a directory.
   */
  public void scan() throws IllegalStateException;

  /**
   * Sets the base directory to be scanned.
   * @param base_dir the base directory.
   */
  public void setBaseDir(File base_dir);

  /**
   * Sets the base directory to be scanned, given as a path with either separator.
   * @param base_dir the path name of the base directory.
   */
  public void setBaseDir(String base_dir);

  /**
   * Sets whether or not the pattern matching is case sensitive.
   * @param is_case_sensitive true if the matching is case sensitive.
   */
  public void setCaseSensitive(boolean is_case_sensitive);

  /**
   * Sets the exclude patterns.
   * @param excludes the exclude patterns; null excludes nothing.
   */
  public void setExcludes(String[] excludes);

  /**
   * Sets the include patterns.
   * @param includes the include patterns; null includes everything.
   */
  public void setIncludes(String[] includes);
}

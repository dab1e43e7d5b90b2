package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SelectorHelper;

/**
 * Selects files whose name, relative to the base directory, matches a pattern.
 */
public class FilenameSelector
  extends AExtendedSelector
{
  /** The pattern that the filename must match. */
  private String pattern = null;
  /** True if the match must be case sensitive. */
  private boolean case_sensitive = true;
  /** True if the selection is reversed, i.e. files that do not match are selected. */
  private boolean negate = false;
  
  /**
   * Set the pattern that the filename must match. Either separator may be used;
   * a pattern ending in a separator matches everything below that directory.
   * @param pattern the filename pattern.
   */
  public void setName(String pattern) {
    this.pattern = pattern;
  }
  
  /**
   * Set the case sensitivity flag.
   * @param case_sensitive if true the match will be case sensitive; otherwise not.
   */
  public void setCaseSensitive(boolean case_sensitive) {
    this.case_sensitive = case_sensitive;
  }
  
  /**
   * Set whether the selection is reversed.
   * @param negate if true the files that do not match are selected.
   */
  public void setNegate(boolean negate) {
    this.negate = negate;
  }
  
  /** {@inheritDoc} */
  public void validate()
    throws InstallException
  {  
    if (pattern == null) {
      throw new InstallException(this, 
          "The \"name\" attribute is required.", 1);
    }
  }
  
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Fails before any matching when no name was given.
    validate();
    
    // The pattern is brought to the platform separator the way the scanner does with its own
    // patterns, so "lib/" matches everything below "lib".
    String name_pattern = replaceProperties(pattern).replace('/', File.separatorChar).replace('\\', File.separatorChar);
    if (name_pattern.endsWith(File.separator)) {
      name_pattern += "**";
    }
    
    // Comparing against negate flips the outcome when negate is set: a match gives false and a
    // miss gives true.
    return SelectorHelper.getInstance().match(name_pattern, filename, case_sensitive) != negate;
  }
  
  /** {@inheritDoc} */
  public String toString() {
    // Shows the pattern as set, before property replacement and the separator change.
    StringBuffer buffer = new StringBuffer("{filenameselector name: ");
    buffer.append(pattern);
    buffer.append(" negate: ");
    buffer.append(negate ? "true" : "false");
    buffer.append(" casesensitive: ");
    buffer.append(case_sensitive ? "true" : "false");
    buffer.append("}");
    return buffer.toString();
  }
}

package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SelectorHelper;

/**
 * Selector that selects file if the text specified is found either by 
 * regular or case insensitive search inside a text file.
 * This will <bold>NOT</bold> work with binary files.
 */
public class ContainsSelector
  extends AExtendedSelector
{
  /** The text that will be searched for. */
  private String text = null;
  /** True if the search must be case sensitive. */
  private boolean case_sensitive = true;
  /** if true all the white spaces will be ignored during the search, otherwise not. */
  private boolean ignore_whitespace = false;
  
  /**
   * Set the text that will be searched for.
   * @param text then string.
   */
  public void setText(String text) {
    this.text = text;
  }
  
  /**
   * Set the case sensitivity flag.
   * @param case_sensitive if true the search will be case sensitive; otherwise not.
   */
  public void setCaseSensitive(boolean case_sensitive) {
    this.case_sensitive = case_sensitive;
  }
  
  /**
   * Set the whitespace sensitibity 
   * @param ignore_whitespace true ignores the whitspaces; otherwise not.
   */
  public void setIgnoreWhitespace(boolean ignore_whitespace) {
    this.ignore_whitespace = ignore_whitespace;
  }
  
  /** {@inheritDoc} */
  public void validate()
    throws InstallException
  {  
    if (text == null) {
      throw new InstallException(this, 
          "The \"text\" attribute is required.", 1);
    }
  }
  
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Throws when no text was set, before any file is opened.
    validate();
    
    // Directories are always selected so a scan can descend into them.
    if (test_file.isDirectory()) {
      //always return true for a directory
      return true;
    }
    
    //make sure that we don't have to check the case and whitespacess during the search
    if (!case_sensitive) 
      text = text.toLowerCase();
    
    // The text field itself is rewritten, so lowercase and whitespace removal are applied again on
    // every call.
    if (ignore_whitespace)
      text = SelectorHelper.getInstance().removeWhitespace(text);
    
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(test_file)));
      // Matching is per line, so text spanning a line break is never found; reading uses the
      // platform default charset.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        //getting the lowercase and removing the whitespaces for a line
        if (!case_sensitive) 
          line = line.toLowerCase();
        if (ignore_whitespace)
          line = SelectorHelper.getInstance().removeWhitespace(line);
        
        // The empty string matches any line, but an empty file has no lines and is not selected.
        if (line.indexOf(text) > -1) 
          return true;
      }
      return false;    
    }
    catch (IOException e) {
      throw new InstallException(this, "Unable to read file \"" + filename + "\"", 
          1, e);
    }
    finally {
      // A close failure thrown here replaces any exception or result from the try block.
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e) {
          throw new InstallException(this, "Unable to close file \"" + filename + "\"", 
              1, e);
        }
      }
    }
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer("{containsselector text: ");
    buffer.append(text);
    buffer.append("casesensitive: ");
    if (case_sensitive)
      buffer.append("true");
    else
      buffer.append("false");
    buffer.append("ignorewhitespace: ");
    if (ignore_whitespace)
      buffer.append("true");
    else 
      buffer.append("false");
    buffer.append("}");
    return buffer.toString();
  }
}

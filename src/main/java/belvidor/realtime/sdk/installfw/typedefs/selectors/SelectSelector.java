package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Container for a single selector that applies only when the project's properties
 * allow it: the "if" property must be set and the "unless" property must not be.
 * When the conditions do not hold nothing is selected.
 */
public class SelectSelector
  extends ASelectorContainer
{
  /** The property that must be set for this selector to select anything. */
  private String if_property = null;
  /** The property that must not be set for this selector to select anything. */
  private String unless_property = null;
  
  /**
   * Set the property that must be set for this selector to select anything.
   * @param if_property the property name.
   */
  public void setIf(String if_property) {
    this.if_property = if_property;
  }
  
  /**
   * Set the property that must not be set for this selector to select anything.
   * @param unless_property the property name.
   */
  public void setUnless(String unless_property) {
    this.unless_property = unless_property;
  }
  
  /** @throws InstallException if it contains more than 1 child selector. */
  public void validate()
    throws InstallException
  {
    // At most one child. None is allowed, and then every file passing the conditions is selected.
    if (size() > 1) {
      throw new InstallException(this, 
          "Only a single child selector allowed for \"select\" selector.", 
          1);
    }
    super.validate();
  }
  
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Checked on every call, before the conditions are looked at.
    validate();
    
    // The conditions come before the child: when they fail nothing is selected, whatever the child
    // would say.
    if (!passesConditions()) {
      return false;
    }
    
    // Without a child every file is selected.
    Iterator selector_iter = iterator();
    if (!selector_iter.hasNext()) {
      return true;
    }
    // Only the first child is asked; validate has made sure there is no second one.
    IFileSelector selector = (IFileSelector)selector_iter.next();
    return selector.isSelected(base_directory, filename, test_file);
  }
  
  /**
   * Tells whether the "if" and "unless" conditions hold.
   * @return true if the "if" property is set (or not given) and the "unless"
   * property is not set (or not given).
   */
  protected boolean passesConditions() {
    // The property names may hold property references, which are replaced before the lookup. Only
    // whether the property is set counts; any value makes it set.
    if (if_property != null 
        && getProject().getProperty(replaceProperties(if_property)) == null) {
      return false;
    }
    if (unless_property != null 
        && getProject().getProperty(replaceProperties(unless_property)) != null) {
      return false;
    }
    return true;
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    // Without a child this returns an empty string, even when "if" or "unless" are given.
    if (hasSelectors()) {
      buffer.append("{selectselect: ");
      if (if_property != null) {
        buffer.append("if: ");
        buffer.append(if_property);
        buffer.append(" ");
      }
      if (unless_property != null) {
        buffer.append("unless: ");
        buffer.append(unless_property);
        buffer.append(" ");
      }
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
    return null;
  }
}

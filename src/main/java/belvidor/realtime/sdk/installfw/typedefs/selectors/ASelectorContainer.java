package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;

/**
 * Base support class for selectors that contain a list of other selectors.
 */
public abstract class ASelectorContainer
  extends AFileSelector
  implements ISelectorContainer
{
  /** The list of selectors contained by this class. */
  private List<IFileSelector> selectors = new ArrayList<IFileSelector>();

  /** {@inheritDoc} */
  public boolean hasSelectors() {
    // Returns false for a fresh container; the combining selectors then decide with no children.
    return !selectors.isEmpty();
  }

  /** {@inheritDoc} */
  public int size() {
    return selectors.size();
  }
  
  /**
   * Retrieve the array of selectors. This is intended for use only when a
   * call to {@link #iterator()} is not appropriate.
   * @return the array containing the contained selectors; never null.
   */
  public IFileSelector[] getSelectors(Project project) {
    // Returns a new array each call, sized to the current count; the project argument is not used.
    return selectors.toArray(new IFileSelector[selectors.size()]);
  }
  
  /** {@inheritDoc} */
  public Iterator iterator() {
    // Iterates the live list, so adding a selector during iteration would fail the iteration.
    return selectors.iterator();
  }

  /** {@inheritDoc} */
  public void validate()
    throws InstallException
  {
    // Validates only children that extend AFileSelector; other IFileSelector implementations are
    // skipped.
    for (Iterator selector_iter = iterator(); selector_iter.hasNext();) {
      Object object = selector_iter.next();
      if (object instanceof AFileSelector) {
        ((AFileSelector)object).validate();
      }
    }
  }
  
  /** {@inheritDoc} */
  public abstract boolean isSelected(File base_directory, String filename, 
      File test_file);

  /** {@inheritDoc} */
  public void addSelector(IFileSelector selector) {
    // Duplicates and null are accepted; order of addition is the order children are evaluated.
    selectors.add(selector);
  }
  
  /** {@inheritDoc} */
  public void addSelectSelector(SelectSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addAndSelector(AndSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addOrSelector(OrSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addNotSelector(NotSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addNoneSelector(NoneSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addMajoritySelector(MajoritySelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addDateSelector(DateSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addSizeSelector(SizeSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addFilenameSelector(FilenameSelector selector) {
    addSelector(selector);
  }
  
  /** {@inheritDoc} */
  public void addContainsSelector(ContainsSelector selector) {
    addSelector(selector);
  }
}

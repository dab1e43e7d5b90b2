package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.util.Iterator;

/**
 * Implemented by classes that contain file selectors.
 */
public interface ISelectorContainer { 
  /** 
   * Determines if the selector has any embedded selectors.
   * @return true if there are embedded selectors.
   */
  public boolean hasSelectors();

  /**
   * @return An integer corresponding to the number of loaded selectors 
   * in the list.
   */
  public int size();
  
  /**
   * Retrieve the array of selectors.
   * @return the array containing the selectors.
   */
  public IFileSelector[] getSelectors();
  
  /**
   * Retrieve an iterator to the list of selectors.
   * @return Iterator providing access to the ordered list of selectors.
   */
  public Iterator iterator();
  
  /**
   * Adds other selectors to the set this class is performing on.
   * @param selector the selector to add.
   */
  public void addSelector(IFileSelector selector);
  
  /**
   * Adds a "select" selector to the container.
   * @param selector the selector to add.
   */
  public void addSelectSelector(SelectSelector selector);
  
  /**
   * Adds "and" selector to the container.
   * @param selector the selector to add.
   */
  public void addAndSelector(AndSelector selector);

  /**
   * Adds "or" selector to the container.
   * @param selector the selector to add.
   */
  public void addOrSelector(OrSelector selector);
  
  /**
   * Adds "not" selector to the container.
   * @param selector the selector to add.
   */
  public void addNotSelector(NotSelector selector);
  
  /**
   * Adds "none" selector to the container.
   * @param selector the selector to add.
   */
  public void addNoneSelector(NoneSelector selector);
  
  /**
   * Adds "majority" selector to the container.
   * @param selector the selector to add.
   */
  public void addMajoritySelector(MajoritySelector selector);
  
  /**
   * Adds "date" selector to the container.
   * @param selector the selector to add.
   */
  public void addDateSelector(DateSelector selector);
  
  /**
   * Adds "size" selector to the container.
   * @param selector the selector to add.
   */
  public void addSizeSelector(SizeSelector selector);
  
  /**
   * Adds "filename" selector to the container.
   * @param selector the selector to add.
   */
  public void addFilenameSelector(FilenameSelector selector);
  
  /**
   * Adds "contains" selector to the container.
   * @param selector the selector ot add.
   */
  public void addContainsSelector(ContainsSelector selector);
}

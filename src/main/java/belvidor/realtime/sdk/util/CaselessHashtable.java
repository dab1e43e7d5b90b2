package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;

// -------------------------------------------------------------------------
/**
 * A hashtable that ignores case-sensitivity in its keys. Only
 * character-based keys are supported.
 */
// -------------------------------------------------------------------------
public class CaselessHashtable implements ICollection
{
  // ---------------------------------------------------------------------------
  // Members
  // ---------------------------------------------------------------------------
  private Hashtable table;

  // ---------------------------------------------------------------------------
  /** constructor */
  // ---------------------------------------------------------------------------
  public CaselessHashtable()
  {
    table = new Hashtable();
  }

  // ---------------------------------------------------------------------------
  /** constructor */
  // ---------------------------------------------------------------------------
  public CaselessHashtable(int initial_capacity)
  {
    table = new Hashtable(initial_capacity);
  }

  // ---------------------------------------------------------------------------
  /** constructor */
  // ---------------------------------------------------------------------------
  public CaselessHashtable(int initial_capacity, float load_factor)
  {
    table = new Hashtable(initial_capacity, load_factor);
  }

  // ---------------------------------------------------------------------------
  /** constructor */
  // ---------------------------------------------------------------------------
  private CaselessHashtable(Hashtable table)
  {
    // The table is used directly, not copied. Only clone calls this constructor, and it passes in
    // a fresh copy.
    this.table = table;
  }

  // ---------------------------------------------------------------------------
  /**
   * Maps value parameter to key parameter.
   * 
   * @param key
   *          Identification for a given value.
   * @param value
   *          An Object to be associated with the given key.
   * @exception NullPointerException
   *              if the value parameter is null.
   * @return previous Object associated with the given key parameter, null if no
   *         prior Object was associated with the given key.
   */
  // ---------------------------------------------------------------------------
  public Object put(String key, Object value)
  {
    // Keys are stored in lower case, so "Foo" and "FOO" refer to the same entry. A null key throws
    // NullPointerException from toLowerCase, and a null value throws it from Hashtable.put.
    return table.put(key.toLowerCase(), value);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns an Object to which the given key maps, null if key does not map to
   * an Object.
   * 
   * @param key
   *          used to obtain associated Object.
   * @return Object associated with key parameter.
   */
  // ---------------------------------------------------------------------------
  public Object get(String key)
  {
    // The lookup key is lowered the same way as in put. Any access path that skipped this would
    // miss stored entries.
    return table.get(key.toLowerCase());
  }

  // ---------------------------------------------------------------------------
  /**
   * Removes key parameter and its corresponding value.
   * 
   * @param key
   *          used to remove object from the Hashtable.
   * @return Object associated with key parameter, null if no object was
   *         associated with the given key.
   */
  // ---------------------------------------------------------------------------
  public Object remove(String key)
  {
    // Remove lowers the key too, so it finds entries stored under any casing.
    return table.remove(key.toLowerCase());
  }

  // ---------------------------------------------------------------------------
  /** Empties this Hashtable so that it contains no keys. */
  // ---------------------------------------------------------------------------
  public void clear()
  {
    table.clear();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns Enumeration of the keys in this Hashtable.
   * 
   * @return Enumeration of the keys that have been mapped to values.
   */
  // ---------------------------------------------------------------------------
  public Enumeration keys()
  {
    // Keys come back in their stored lower-case form, not as the caller first wrote them.
    return table.keys();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns Enumeration of the values in this Hashtable.
   * 
   * @return Enumeration of the values that have been mapped to keys.
   */
  // ---------------------------------------------------------------------------
  public Enumeration elements()
  {
    return table.elements();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns true if some value in this Hashtable is associated with key
   * parameter, else false.
   * 
   * @param key
   *          associated with the value that is searched.
   * @return true if some value in this Hashtable is associated with key
   *         parameter, else false.
   */
  // ---------------------------------------------------------------------------
  public boolean containsKey(String key)
  {
    // A null key throws NullPointerException rather than returning false.
    return table.containsKey(key.toLowerCase());
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns true if value parameter is some value in this Hashtable, else false.
   * 
   * @param value
   *          to be searched for in the Hashtable.
   * @return true if value parameter is some value in this Hashtable, else false.
   */
  // ---------------------------------------------------------------------------
  public boolean contains(Object value)
  {
    // Values are not case-folded, so this is an ordinary equals search over the values.
    return table.contains(value);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns true if this Hashtable contains no elements.
   * 
   * @return true if this Hashtable contains no elements.
   */
  // ---------------------------------------------------------------------------
  public boolean isEmpty()
  {
    return table.isEmpty();
  }

  // ---------------------------------------------------------------------------
  /**
   * @return shallow copy of this Hashtable.
   */
  // ---------------------------------------------------------------------------
  public Object clone()
  {
    // The table is cloned shallowly. Keys and values are shared with the original, but later puts
    // and removes do not affect it.
    Hashtable cloned_table = (Hashtable) table.clone();
    return new CaselessHashtable(cloned_table);
  }

  // ---------------------------------------------------------------------------
  /**
   * @return the number of mappings in this Hashtable.
   */
  // ---------------------------------------------------------------------------
  public int size()
  {
    return table.size();
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns a String representation of the Hashtable.
   * 
   * @return String representation of the Hashtable.
   */
  // ---------------------------------------------------------------------------
  public String toString()
  {
    return table.toString();
  }
}

package belvidor.realtime.sdk.util;

import java.util.Enumeration;
import java.util.Hashtable;

// ---------------------------------------------------------------------------------
//:Collection of Key-Value pairs with bidirectional mapping. That is, you can get
//:a value and key, given either one of them
//: This implementation is threadsafe.
// ---------------------------------------------------------------------------------
public class BidirectionalHashtable extends Hashtable
{
  /**
   * Kept only so that clone can build a table with the same sizing.
   */
  protected int initial_capacity;
  protected float load_factor;

  protected Hashtable reverse_map;

  // ---------------------------------------------------------------------------------
  /** Create a BidirectionalHashtable 
   *  with default load factor of 0.5 and capacity of 10 */
  // ---------------------------------------------------------------------------------
  public BidirectionalHashtable()
  {
    this(10, 0.5f);
  }

  // ---------------------------------------------------------------------------------
  /** Create a BidirectionalHashtable with specified capacity
   *  and a default load factor of 0.5 */
  // ---------------------------------------------------------------------------------
  public BidirectionalHashtable(int initial_capacity)
  {
    this(initial_capacity, 0.5f);
  }

  // ---------------------------------------------------------------------------------
  /** Create a BidirectionalHashtable with specified capacity and load factor */
  // ---------------------------------------------------------------------------------
  public BidirectionalHashtable(int initial_capacity, float load_factor)
  {
    super(initial_capacity, load_factor);
    reverse_map = new Hashtable(initial_capacity, load_factor);

    this.initial_capacity = initial_capacity;
    this.load_factor = load_factor;
  }

  // ---------------------------------------------------------------------------------
  /** Adds key and value.
   *  @return previous value to which key is mapped.
   */
  // ---------------------------------------------------------------------------------
  public synchronized Object put(Object key, Object value)
  {
    // Hashtable.put throws NullPointerException on a null key or value before either map changes,
    // so both maps stay in step.
    Object orig_value = super.put(key, value);
    // drop the reverse mapping of a replaced value
    if (orig_value != null && key.equals(reverse_map.get(orig_value))) reverse_map.remove(orig_value);
    // If another key already maps to this value, its reverse entry is overwritten. getKey then
    // returns only the latest key, but the forward map keeps both.
    reverse_map.put(value, key);
    return orig_value;
  }

  // ---------------------------------------------------------------------------------
  /** Returns value to which key is mapped. */
  // ---------------------------------------------------------------------------------
  public synchronized Object getValue(Object key)
  {
    return super.get(key);
  }

  // ---------------------------------------------------------------------------------
  /** Returns key to which value is mapped. */
  // ---------------------------------------------------------------------------------
  public synchronized Object getKey(Object value)
  {
    return reverse_map.get(value);
  }

  // ---------------------------------------------------------------------------------
  /** Remove the value, as well as the key that it is mapped to. */
  // ---------------------------------------------------------------------------------
  public synchronized Object removeValue(Object value)
  {
    // Removing from the reverse map first gives the key needed to clear the forward entry. A null
    // result means the value was never stored, so the forward map is left alone.
    Object key = reverse_map.remove(value);
    if (key != null) super.remove(key); // remove in one shot
    return key;
  }

  // ---------------------------------------------------------------------------------
  /** Remove the key, as well as the value that it is mapped to. */
  // ---------------------------------------------------------------------------------
  public synchronized Object removeKey(Object key)
  {
    // A null value means the key was absent. Hashtable never holds null values, so null cannot be
    // a stored value here.
    Object value = super.remove(key);
    if (value != null && key.equals(reverse_map.get(value))) reverse_map.remove(value); // remove in one shot
    return value;
  }

  // --------------------------------------------------------------------------------
  /** Removes key and its corresponding value. This is the same as removeKey().
   *  @return the value to which key was mapped
   */
  // --------------------------------------------------------------------------------
  public synchronized Object remove(Object key)
  {
    // This overrides Hashtable.remove, so every removal path keeps the reverse map consistent.
    return removeKey(key);
  }

  // --------------------------------------------------------------------------------
  /** Clears this Hashtable so that it contains no items. */
  // --------------------------------------------------------------------------------
  public synchronized void clear()
  {
    super.clear();
    reverse_map.clear();
  }

  // --------------------------------------------------------------------------------
  /** Returns an enumeration of the keys in this hashtable. */
  // --------------------------------------------------------------------------------
  public synchronized Enumeration keys()
  {
    return super.keys();
  }

  // --------------------------------------------------------------------------------
  /** Returns an enumeration of the values in this hashtable. */
  // --------------------------------------------------------------------------------
  public synchronized Enumeration elements()
  {
    // Values are taken from the reverse map's keys. Each distinct value appears once, even when
    // several keys share it.
    return reverse_map.keys();
  }

  // --------------------------------------------------------------------------------
  /** Tests if the specified key is mapped to some value. */
  // --------------------------------------------------------------------------------
  public synchronized boolean containsKey(Object key)
  {
    return super.containsKey(key);
  }

  // --------------------------------------------------------------------------------
  /** Tests if the specified value is mapped to some key, using the reverse map. */
  // --------------------------------------------------------------------------------
  public synchronized boolean containsValue(Object value)
  {
    // A hash lookup on the reverse map replaces Hashtable's linear scan of the values.
    return reverse_map.containsKey(value);
  }

  // --------------------------------------------------------------------------------
  /** Tests if the specified value is mapped to some key, using the reverse map. */
  // --------------------------------------------------------------------------------
  public synchronized boolean contains(Object value)
  {
    return reverse_map.containsKey(value);
  }

  // --------------------------------------------------------------------------------
  /** @return Clone of this BidirectionalHashtable */
  // --------------------------------------------------------------------------------
  public synchronized Object clone()
  {
    // The capacity and load factor are the ones passed at construction, not the current table
    // size. Entries are re-added through put so the copy rebuilds its own reverse map.
    BidirectionalHashtable new_ht = new BidirectionalHashtable(initial_capacity, load_factor);

    Enumeration keys_e = keys();
    while (keys_e.hasMoreElements())
    {
      Object key = keys_e.nextElement();
      new_ht.put(key, getValue(key));
    }

    return new_ht;
  }

  // --------------------------------------------------------------------------------
  /** @return String representation of BidirectionalHashtable's contents. */
  // --------------------------------------------------------------------------------
  public synchronized String toString()
  {
    return "[Key->Value] " + super.toString() + " "
         + "[Value->Key] " + reverse_map.toString();
  }
}

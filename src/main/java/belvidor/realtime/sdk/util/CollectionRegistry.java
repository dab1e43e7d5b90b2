package belvidor.realtime.sdk.util;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

// ---------------------------------------------------------------------------------
//:Collection objects (Dictionary, Map, or Vector) are registered by unique name.
//: This allows test scripts to perform analysis on collections that can 
//: provide insight into the internals of a component's logic, without modifying
//: the source code of the component.
//:For example: >>collection(TransactionTable 100)<< _could_ refer to a
//:Hashtable, and it is upto the developer to provide meaningful information.
//:Please take care to keep information registered in here as current as possible.
//: by using remove().
// ---------------------------------------------------------------------------------
public class CollectionRegistry
{
  private static String DISABLED_SYSTEM_PROPERTY = "belvidor.util." + 
    "disable_collection_registry";
  /**
   * This is read once when the class loads. Setting the property later has no effect.
   */
  private static boolean disabled = Boolean.getBoolean(DISABLED_SYSTEM_PROPERTY);
  /**
   * This must be declared after disabled, because static initializers run in order and the
   * constructor reads disabled.
   */
  private static CollectionRegistry instance = new CollectionRegistry();

  private Hashtable collections;

  // ---------------------------------------------------------------------------------
  /** Constructor */
  // ---------------------------------------------------------------------------------
  private CollectionRegistry()
  {
    collections = new Hashtable();

    // register self
    if (!disabled) registerDictionary("CollectionRegistry.collections", collections);
  }

  // ---------------------------------------------------------------------------------
  /** Returns the singleton instance */
  // ---------------------------------------------------------------------------------
  public static CollectionRegistry getInstance()
  {
    return instance;
  }

  // ---------------------------------------------------------------------------------
  /** Flag indicating whether this registry is disabled. */
  // ---------------------------------------------------------------------------------
  public boolean isDisabled()
  {
    return disabled;
  }

  // ---------------------------------------------------------------------------------
  /** Registers the provided Dictionary by name */
  // ---------------------------------------------------------------------------------
  public void registerDictionary(String name, Dictionary dict)
  {
    if (!disabled) collections.put(name, dict);
  }

  // ---------------------------------------------------------------------------------
  /** Registers the provided Map by name */
  // ---------------------------------------------------------------------------------
  public void registerMap(String name, Map map)
  {
    if (!disabled) collections.put(name, map);
  }

  // ---------------------------------------------------------------------------------
  /** Registers the provided Vector by name */
  // ---------------------------------------------------------------------------------
  public void registerVector(String name, Vector vec)
  {
    if (!disabled) collections.put(name, vec);
  }

  // ---------------------------------------------------------------------------------
  /** Registers the provided Collection by name */
  // ---------------------------------------------------------------------------------
  public void registerCollection(String name, java.util.Collection collection)
  {
    if (!disabled) collections.put(name, collection);
  }

  // ---------------------------------------------------------------------------------
  /** Registers the provided Collection by name */
  // ---------------------------------------------------------------------------------
  public void registerCollection(String name, ICollection collection)
  {
    if (!disabled) collections.put(name, collection);
  }

  // ---------------------------------------------------------------------------------
  /** Removes the named entry from the registry */
  // ---------------------------------------------------------------------------------
  public Object remove(String name)
  {
    // Remove works even when the registry is disabled. Its table is then always empty.
    return collections.remove(name);
  }

  // ---------------------------------------------------------------------------------
  /** Returns an Enumeration of the names of all registered collections */
  // ---------------------------------------------------------------------------------
  public Enumeration getCollectionNames()
  {
    // The names are a snapshot, so registering or removing entries during iteration does not
    // affect the enumeration.
    return new SnapshotEnumerator(collections, true);
  }

  // ---------------------------------------------------------------------------------
  /** Returns the SOFT-SIZE of a registered collection */
  // ---------------------------------------------------------------------------------
  public int getCollectionSize(String name)
  {
    // An unknown name gives null. It matches no instanceof test, so it reaches the
    // RuntimeException below.
    Object obj = collections.get(name);

    // The size is obtained according to the type of collection
    if (obj instanceof Dictionary)           return ((Dictionary) obj).size();
    else if (obj instanceof Map)             return ((Map) obj).size();
    else if (obj instanceof Vector)          return ((Vector) obj).size();
    else if (obj instanceof Collection)      return ((Collection) obj).size();
    else if (obj instanceof ICollection)     return ((ICollection) obj).size();
    else
    {
      throw new RuntimeException("Invalid collection type: " + obj);
    }
  }
}

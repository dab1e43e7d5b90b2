package belvidor.realtime.sdk.env.customclasses;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * Provides methods to create and populate the local cache of custom classes
 * which can be subsequently returned to the user.
 */
public abstract class ACustomClassSource
{
    /**
     * Two indexes over the same CustomClass objects; a class added through addCustomClassToCache
     * is reachable by either its associated name or its unique name.
     */
    private Hashtable cached_by_associated_name = null;
    private Hashtable cached_by_unique_name     = null;

    protected ACustomClassSource()
    {
        cached_by_associated_name = new Hashtable();
        cached_by_unique_name = new Hashtable();
    }

    /**
     * Null arguments are rejected before anything is stored, so neither table is changed by a
     * failed call. A repeated key replaces the earlier entry in that table only, so the two tables
     * can then disagree on which object a name maps to.
     */
    protected void addCustomClassToCache(CustomClass custom_class,
            String assoc_name, String unique_name)
    throws XInputParameterError
    {
        if (custom_class == null)
        {
            throw new XInputParameterError("addClassToCache",
                "custom_class", "null");
        }
        if (assoc_name == null)
        {
            throw new XInputParameterError("addClassToChache",
                "assoc_name", assoc_name);
        }
        if (unique_name == null)
        {
            throw new XInputParameterError("addClassToCache",
                "unique_name", unique_name);
        }
        // Hashtable also rejects null keys and values, but the explicit checks above report which
        // argument was missing.
        cached_by_associated_name.put(assoc_name, custom_class);
        cached_by_unique_name.put(unique_name, custom_class);
    }

    /**
     * A name that is not cached raises XNoAssociatedCustomClass instead of returning null. Passing
     * null here makes Hashtable throw NullPointerException, so subclasses check for null first.
     */
    protected CustomClass getCustomClassFromCacheByAssociatedName(String name)
    throws XCustomClassException
    {
        CustomClass custom_class =
            (CustomClass) cached_by_associated_name.get(name);
        if (custom_class == null)
        {
            throw new XNoAssociatedCustomClass(name);
        }
        return custom_class;
    }

    /**
     * Same contract as the associated-name lookup, including the XNoAssociatedCustomClass
     * exception on a miss.
     */
    protected CustomClass getCustomClassFromCacheByUniqueName(String name)
    throws XCustomClassException
    {
        CustomClass custom_class =
            (CustomClass) cached_by_unique_name.get(name);
        if (custom_class == null)
        {
            throw new XNoAssociatedCustomClass(name);
        }
        return custom_class;
    }

    /**
     * Returns a reference to a CustomClass with the specified associated
     * name.
     *
     * <br>
     * @exception XCustomClassException Thrown if a custom class with the 
     *            specified name could not be found.
     */
    public abstract CustomClass getCustomClassByAssociatedName(String name)
    throws XCustomClassException;

    /**
     * Returns a reference to a CustomClass with the specified unique
     * name.
     *
     * <br>
     * @exception XCustomClassException Thrown if a custom class with the 
     *            specified name could not be found.
     */
    public abstract CustomClass getCustomClassByUniqueName(String name)
    throws XCustomClassException;

    /**
     * Returns a hashtable containing all custom classes associated with
     * this custom class source. The hashkeys are the unique names of the
     * custom classes and the elements are CustomClass objects.
     *
     * <br>
     * @return A hashtable of all custom classes associated with this
     *         source.
     */
    public abstract Hashtable getAllCustomClassesByUniqueName();

    /**
     * Returns the live table, not a copy, so changes made by a caller show up in later lookups.
     */
    protected Hashtable getClassesByUniqueName()
    {
        return cached_by_unique_name;
    }

    protected Hashtable getClassesByAssociatedName()
    {
        return cached_by_associated_name;
    }
}

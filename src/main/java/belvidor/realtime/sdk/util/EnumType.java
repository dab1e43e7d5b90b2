package belvidor.realtime.sdk.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A base class that provides functionality for the creation of enumeration
 * types.
 * 
 * This class should be extended as per the following example:
 * 
 * public class Planet extends EnumType
 * // ... you may have to disable some warnings ... //
 * {
 *    public static final Planet           MERCURY = new Planet("early");
 *    public static final Planet             VENUS = new Planet("second");
 *    public static final Planet             EARTH = new Planet("middle");
 *    // ...... //
 * 
 *    private Planet(String value) {
 *       super(value);
 *    }
 *
 *    /**
 *    *  This method may be made public.
 *    * /
 *    protected static EnumType getFromValue(Class  extending_class,
 *                                           String value
 *                                          )
 *    {
 *       return EnumType.getFromValue(Planet.class, value);
 *    }
 * }
 * 
 */
public abstract class EnumType
{
    /**
     * The ordinal is the order in which the element was created within its subclass, starting at
     * 0.
     */
    public final int ordinal;

    public final String value;

    private static Hashtable enum_types = new Hashtable();

    /**
     * This private constructor prevents the default constructor from being instantiated by a subclass.
     */
    private EnumType()
    {
        // Never used, since the constructor is private; it exists only to give the final fields
        // values.
        ordinal = 0;
        value = null;
    }

    /**
     * Creates new instance of this object.
     * 
     * @param value the element's value
     */
    protected EnumType(String value)
    {
        // Elements are grouped by their runtime class, so each subclass has its own values and
        // ordinals.
        Elements enum_type_elements = (Elements) enum_types.get(getClass());

        if (enum_type_elements == null)
        {
            enum_type_elements = new Elements();
            enum_types.put(getClass(), enum_type_elements);
        }

        // A duplicate value throws here, before this.value is assigned, so the constructor of a
        // repeated constant fails.
        ordinal = enum_type_elements.addElement(this, value);
        this.value = value;
    }

    /**
     * Returns the enumeration element that has this value.
     * 
     * @param extending_class the class that extends <code>EnumType</code>.
     * @param value           the value of the enumeration element to return.
     * @return the enum type's element with the given value, or <code>null</code> if no such element exists
     */
    protected static EnumType getFromValue(Class extending_class, String value)
    {
        Elements enum_type_elements = (Elements) enum_types.get(extending_class);

        if (enum_type_elements == null)
        {
            // Returns null for a class none of whose constants have been created yet, such as
            // before it is loaded.
            return null;
        }

        return enum_type_elements.getFromValue(value);
    }

    /**
     * @return the hashCode of this object's value.
     */
    public int hashCode()
    {
        // This matches equals(), which compares the value string, so an element and its value
        // string give the same hash.
        return value.hashCode();
    }

    /**
     * @return the string representation of this enumeration.
     */
    public String toString()
    {
        return getValue();
    }

    /**
     * Returns the element's value.
     * 
     * @return the element's value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param obj the object to test for equality
     * @return <code>true</code> this is the given object or the given object equals this element's value;
     *         <code>false</code> otherwise
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }

        // An element equals its own value string, but that String does not equal the element, so
        // the relation is not symmetric.
        return value.equals(obj);
    }

    /**
     * A class that wraps vectors for enum type elements.
     */
    private class Elements
    {
        private Vector elements_by_ordinal = new Vector();

        private Hashtable elements_by_value = new Hashtable();

        public EnumType getFromValue(String value)
        {
            return (EnumType) elements_by_value.get(value);
        }

        public int addElement(EnumType element, String value) throws XInvalidParameter
        {
            Object old_element = elements_by_value.get(value);

            if (old_element != null)
            {
                throw new XInvalidParameter("addElement", "value", value);
            }

            // The ordinal is the current size, taken before the add, so ordinals run 0, 1, 2 in
            // order of creation.
            int ordinal = elements_by_ordinal.size();

            elements_by_ordinal.addElement(element);
            elements_by_value.put(value, element);

            return ordinal;
        }
    }
}

package belvidor.realtime.apps.systeminfo.infocollection.items;

import java.util.Hashtable;
import java.util.Map;

/**
 * For creating properties with values that are mapped to something else, one can use this convenience class. For
 * example, with this one can create a property that represents on and off values of 1 and 0 as enabled
 * and disabled rather than the normal on and off.
 * <p>
 *
 */
public class MappedValueProperty<T> extends ValueProperty<T>
{

    /**
     * The mapped value string converter.
     */
    private static final class MapStringConverter<T> implements IStringConverter<T>
    {
        /**
         * The table that maps values to other values, to String representations.
         */
        private Hashtable<T, String> map = new Hashtable<T, String>();
        
        /**
         * Each property gets its own converter, so mappings put into one instance are not shared
         * with others.
         */
        public MapStringConverter()
        {
           // do nothing, default ok. 
        }
        
        /**
         * This is the implementation of {@link IStringConverter#convert(Object)} used by mapped value
         * properties.
         * <p>
         * @param raw_value To represent the value of a property as a String, this will look up the map
         *                  and return whatever String value is stored under <var>raw_value</var>.
         *                  
         * @return the (converted) given value as a String, if found in the map. If not found, then
         *         <tt>&lt;Undefined&gt;</tt> is returned. 
         *         
         * @see     belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty.IStringConverter#convert(Object)
         */
        public String convert(T raw_value)
        {
            // Hashtable.get throws on a null key, so a null raw_value is treated as unmapped.
            String string = (raw_value == null) ? null : map.get(raw_value);
            
            if (string == null)
            {   
                // Unmapped values show this marker instead of the raw value's own string.
                return "<Undefined>";
            }
            else
            {
                return string;
            }
        }
        
        /**
         * Places a mapping in this string converter. If there's already one stored under <var>key</var>,
         * it will be replaced.
         * <p>
         * @param key       The key that will represent the value as a string.
         * @param value     The value to map to <var>key</var>.
         */
        public void put(T key, String value)
        {
            // A null key or value throws NullPointerException from the Hashtable.
            map.put(key, value);
        }
        
        /**
         * Places some mappings in this string converter.
         * <p>
         * @param map       A table, where each key represents the keys of mappings, and the value.
         */
        public void putAll(Map<T, String> map)
        {
            this.map.putAll(map);
        }
    }
    
    /**
     * Constructor that creates and returns a mapped value property with the given name and raw value.
     */
    public MappedValueProperty(String name, T raw_value)
    {
        super(name, raw_value, new MapStringConverter<T>());
    }

    /**
     * Constructor that creates and returns a mapped value property with the given name and raw value.
     *
     * @param name      The name of the property. 
     * @param raw_value Any object that represents the raw, object value of this property.</br>
     *                  Its String representation is looked up in the mappings of this property.
     * @param help      Any help or remark information associated with the property
     *
     */
    public MappedValueProperty(String name, T raw_value, String help)
    {
        super(name, raw_value, new MapStringConverter<T>(), help);
    }

    /**
     * Places a mapping in this string converter. If there's already one stored under <var>key</var>,
     * it will be replaced.
     * <p>
     * @param key       The key that will represent the value as a string.
     * @param value     The value to map to <var>key</var>.
     */
    public void put(T key, String value)
    {
        ((MapStringConverter<T>)converter).put(key, value);
    }
    
    /**
     * Places some mappings in this string converter.
     * <p>
     * @param map       A table, where each key represents the keys of mappings, and the value.
     */
    public void putAll(Map<T, String> map)
    {
        ((MapStringConverter<T>)converter).putAll(map);
    }

}

// Stand-in for the IAIK iaik.utils.Util class: the general helpers the project calls.
package iaik.utils;

import java.lang.reflect.Array;

public class Util
{
    /**
     * Returns a copy of the given array with the given length and the same component type, cut short or
     * padded with nulls (zeros) at the end.
     */
    public static Object resizeArray(Object array, int new_size)
    {
        Object resized = Array.newInstance(array.getClass().getComponentType(), new_size);
        System.arraycopy(array, 0, resized, 0, Math.min(Array.getLength(array), new_size));
        return resized;
    }
}

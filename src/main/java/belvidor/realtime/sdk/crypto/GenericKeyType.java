/*
 * Enumerated generic key types, each registered through EnumType by its string value.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Key types handled by the GenericKey
 */
public class GenericKeyType
    extends EnumType
{
    protected GenericKeyType (String value)
    {
        super (value);
    }


    public static GenericKeyType getFromValue (String value)
    {
        GenericKeyType element = (GenericKeyType)getFromValue (GenericKeyType.class, value);
        if (element == null)
        {
            // An unmatched value yields INVALID instead of null.
            return INVALID;
        }
        return element;
    }

    public static GenericKeyType HMACK = new GenericKeyType ("HMACK");
    public static GenericKeyType INVALID = new GenericKeyType ("INVALID");
}

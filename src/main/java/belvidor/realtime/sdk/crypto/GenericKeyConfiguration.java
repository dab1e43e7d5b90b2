package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;

public class GenericKeyConfiguration extends AKeyConfiguration
{
    private GenericKeyType keyType;
    
    public GenericKeyConfiguration(String name)
    {
        super(name);
    }
    
    /**
     *  Creates a {@link GenericKeyConfiguration} object containing the
     *  attributes provided.
     *
     *  @param  name                        The key's name.
     *  @param  parentName                  The parent key name.
     *  @param  keyType                     The key type.
     *  @param  hsmType                     The HSM type the key is on.
     *  @param  isVolatile                  Flag indicating whether a key is <i>volatile</i> or not.
     *  @param  extendedData                Optional extended data.
     * 
     *  @throws XInvalidParameter           A required parameter was <code>null</code>.
     */
    
    public GenericKeyConfiguration(String name,
                                 String parentName,
                                 GenericKeyType keyType,
                                 HsmType hsmType,
                                 boolean isVolatile,
                                 HashtableMessage extendedData)
    {
        // The type is set after the base fields and setType rejects null, so a null keyType fails
        // construction.
        super(name, parentName, hsmType, isVolatile, extendedData);
        
        // Set type

        setType(keyType);
    }
    
    // Public -------------------------------------------------------------------------------------
    
    /**
     *  Creates a copy of <i>this</i> key configuration instance and gives it the provided <i>name</i>.
     *  The {@link #getParentName()} still references the same <i>parent key instance</i> and the type,
     *  and extended data are also the same.
     * 
     *  @param  name                        The name to use for the copy.
     * 
     *  @return                             The newly created key configuration.
     */
    
    @Override
    public AKeyConfiguration copy(String name)
    {
        // The extended data object is passed as is, so the copy and this configuration may share
        // it.
        GenericKeyConfiguration copy = new GenericKeyConfiguration(name, getParentName(),
                getType(), getHsmType(), isVolatile(), getExtendedData());
        
        return copy;
    }
 
    /**
     *  Obtain the value of an extended data field.
     * 
     *  @param  fieldName                   The name of the field.
     * 
     *  @return                             The value of the field. <code>null</code> if the field is not found.
     */

    public String getExtendedDataField(String fieldName)
    {
        HashtableMessage extendedData = getExtendedData();
        
        if (extendedData != null) 
        {
            return extendedData.get(fieldName);
        }
        
        return null;
    }
    
    /**
     *  Obtain the type.
     * 
     *  @return                             The type.
     */

    public GenericKeyType getType()
    {
        return keyType;
    }

    // Setters ------------------------------------------------------------------------------------
    
    /**
     *  Set the key type.
     * 
     *  @param keyType                      The key type. (Cannot be <code>null</code>.)
     * 
     *  @throws XInvalidParameter           If <code>keyType</code> is <code>null</code>.
     */
    
    public void setType(GenericKeyType keyType)
    {
        if (keyType == null)
        {
            throw new XInvalidParameter("setType", "keyType", "null");
        }
                
        this.keyType = keyType;    
    }
    
    /**
     *  Set the value of an extended data field.
     *  If no field with the specified name is found, then a new one is created.
     *  Note that <code>value</code> cannot be <code>null</code>.
     * 
     *  @param  fieldName                   The name of the field.
     *  @param  value                       The new value.
     */

    public void setExtendedDataField(String fieldName, String value)
    {
        // The extended data table is created on first write, so callers need not create it.
        if (getExtendedData() == null)
        {
            setExtendedData(new HashtableMessage());
        } 
        
        getExtendedData().put(fieldName, value);
    }
}

package belvidor.realtime.sdk.env;

import java.util.HashMap;

public class BooleanPropertyValidator extends PropertiesManager.APropertyValidator
{
    private String default_value;
    
    /**
     * Sole constructor
     * @param default_value  value returned if the validation fails.
     */
    public BooleanPropertyValidator(String default_value)
    {
        // Returned as given on any failed evaluation. It is not itself checked to be a boolean.
        this.default_value = default_value;
    }
    
    /**
     * Returns the evaluated boolean value. If the evaluation fails then logs an event and returns the property´s default value.
     *
     * @param value  the property value prior to the validation
     * @return the evaluated boolean value.
     */
    @Override
    public String validateValue (String property, String value, HashMap<String, String> associated_properties)
    {
        try
        {
            // Normalises any accepted spelling to "true" or "false".
            return String.valueOf(SystemProperties.evaluateBooleanProperty(value));
        } 
        catch (XIllegalArgument e)
        {
            return logImproperPropertyValueAndReturnDefaultValue(property, value);
        }
    }
    
    private String logImproperPropertyValueAndReturnDefaultValue(String property, String value)
    {
        logImproperPropertyValue(property, value, this.default_value);
        return this.default_value;
    }
}

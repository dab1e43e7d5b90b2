package belvidor.realtime.sdk.env;

import java.util.HashMap;

/**
 * The background throttle property must be an integer between 10 and 100.
 * In case an error is encountered a warning event will get logged and the default of 80 is used. 
 **/
public class BackgrThrottlePropertyValidator extends PropertiesManager.APropertyValidator
{    
    public BackgrThrottlePropertyValidator()
    {
        super();        
    }
    
    /**
     * Constructor.
     * @param backgr_throttle_prop_name  ignored.
     * @see #BackgrThrottlePropertyValidator()
     * @deprecated
     */
    @Deprecated
    public BackgrThrottlePropertyValidator(String backgr_throttle_prop_name)
    {
        this();        
    }
    
    /**
     * Validates the value of the bg throttle property.     
     *
     * @return the validated BACKGR THROTTLE PROPERTY.
     */
    @Override
    public String validateValue (String property, String value, HashMap<String, String> associated_properties)
    {
        // 80 is used both when parsing fails and when the value is outside 10..100, with 10 and
        // 100 both allowed.
        int background_processing_throttle = 80;
        try
        {
            background_processing_throttle = Integer.parseInt(value);

        } catch (NumberFormatException e)
        {
            // A non-numeric value is logged with its original text, then replaced by the default.
            String backgr_processing_throttle_str =  Integer.toString(80);
            logImproperPropertyValue(property, value, backgr_processing_throttle_str);            
            return backgr_processing_throttle_str;
        }

        if (background_processing_throttle < 10
        ||  background_processing_throttle > 100)
        {
            // An out-of-range value is logged in its parsed form, so " 5" would not reach here
            // anyway, since parseInt rejects spaces.
            logImproperPropertyValue(property, Integer.toString(background_processing_throttle), Integer.toString(80));
            background_processing_throttle = 80;                
        }
        
        return Integer.toString(background_processing_throttle);
    }
}

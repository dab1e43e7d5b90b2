package belvidor.realtime.sdk.env;

import java.util.HashMap;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.BinaryEventDataInTheClearPropertyDisabled;
import belvidor.realtime.sdk.eventrecorder.events.BinaryEventDataInTheClearPropertyEnabled;

public class ClearBinaryEventDataPropertyValidator extends PropertiesManager.APropertyValidator
{
    public ClearBinaryEventDataPropertyValidator()
    {
        super();
    }

    /**
     * Constructor.
     * @param clear_bin_evt_data_prop_name  ignored.
     * @see #ClearBinaryEventDataPropertyValidator()
     * @deprecated
     */
    @Deprecated
    public ClearBinaryEventDataPropertyValidator(String clear_bin_evt_data_prop_name)
    {
        this();
    }
    
    /** 
     * Returns the validated clear binary event ids. A comma separated list of numeric values, or an empty value, is required. If the provided value does not match then logs an event and returns the property´s default value.
     *
     * @return the validated clear binary event ids.
     */
    @Override
    public String validateValue (String property, String value, HashMap<String, String> associatedProperties)
    {
        // Accepts comma-separated integers with optional whitespace, for example " 1, 22 ,3 ". The
        // value is returned as given, not trimmed. A null value throws a NullPointerException
        // here.
        if (value.matches("\\s*\\d+\\s*(,\\s*\\d+)*\\s*"))
        {
            // The enabled or disabled event is recorded only when event data desensitising is on.
            if(SystemProperties.shouldDesensitizeEventData())
            {
                EventRecorder.recordEvent(new BinaryEventDataInTheClearPropertyEnabled(new String[] {value}));
            }
            return value;            
        }
        else if (value.equals(""))
        {
            if(SystemProperties.shouldDesensitizeEventData())
            {
                EventRecorder.recordEvent(new BinaryEventDataInTheClearPropertyDisabled());
            }
            return value;            
        }
        else
        {
            // The fallback comes from SystemProperties at call time rather than being a constant.
            String clear_bin_evt_data_default_val = SystemProperties.getClearBinaryEventDataEventIds();
            logImproperPropertyValue(property, value, clear_bin_evt_data_default_val);
            return clear_bin_evt_data_default_val;
        }
    }
}

package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.env.SystemProperties;

/**
 * Node data is masked in full only when both event-data and node-data desensitization are turned
 * on.
 */
public class FieldSensitizerNodeData extends AFieldSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		// Event data desensitizing disabled => node data also not desensitized.
		if ( ! SystemProperties.shouldDesensitizeEventData() ) 
		{
			return false;
		}
		
		// Then check if node data desensitizing is disabled. 
		return SystemProperties.shouldDesensitizeNodeData();
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#getSensitizedDataString(belvidor.realtime.sdk.message.Field, boolean)
	 *
	 * @param field
	 * @param is_binary
	 * @return
	 */
	@Override
	public String getSensitizedDataString(Field field, boolean is_binary)
	{
		AFieldSensitizer the_sensitizer = null;
		// The setting is read again on each call, so a change takes effect without a new instance.
		if( isSensitive() )
		{
			// Mask all
			the_sensitizer = FieldSensitizer.getAll();
		}
		else
		{
			// Do no sensitizing
			the_sensitizer = FieldSensitizer.getNone(); 
		}
		
		// Null handling comes from the sensitizer chosen above.
		return the_sensitizer.getSensitizedDataString(field, is_binary);
	}
}

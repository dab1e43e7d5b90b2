/*
 * Holds a clear and a desensitized copy of binary event data and returns one of them. getData
 * returns the desensitized copy only when desensitization is switched on and the event's low-word
 * ID is missing from a comma-separated system property listing IDs that stay clear. That list is
 * parsed into a static set shared by all instances and rebuilt only when the property string
 * changes, all under a lock on the set.
 */
package belvidor.realtime.sdk.eventrecorder;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.XInvalidInput;

public class BinaryEventData {
    // >------------------------------------ constructors --------------------------------------< \\

    /**
     * Constructs an instance of this class with the specified parameters.
     * @param clear_data The binary event data in clear form
     * @param desensitized_data The binary event data with sensitive data removed
     */
    public BinaryEventData(byte[] clear_data, byte[] desensitized_data) {
	if (clear_data == null)
	    throw new XInvalidInput("The 'clear_data' parameter may not be null.");
	if (desensitized_data == null)
	    throw new XInvalidInput("The 'desensitized_data' parameter may not be null.");
	this.clear_data = clear_data;
	this.desensitized_data = desensitized_data;
    }

    // >------------------------------- implementation methods ---------------------------------< \\

    public byte[] getData(Integer event_id){
	if (SystemProperties.shouldDesensitizeEventData()) {
	    // A null event ID falls into the desensitized branch.
	    if (shouldDesensitizeBinaryEventData(event_id))
		return desensitized_data;
	    return clear_data;
	}
	return clear_data;
    }
    
    // >-------------------------------- helper methods ----------------------------------------< \\
    
    private static boolean shouldDesensitizeBinaryEventData(Integer event_id) {
	
	if (event_id == null) // no event ID: always desensitize
	    return true;
	
	boolean should_desensitize;
	
	synchronized (clear_binary_evt_data_evt_ids) {
	    String clear_evt_ids_sys_prop_str = SystemProperties.getClearBinaryEventDataEventIds();
	    // A differing property string means the list changed, so the set is cleared and refilled
	    // and removed IDs stop counting as clear.
	    if (clear_binary_evt_data_evt_ids_str == null || !clear_binary_evt_data_evt_ids_str.equals(clear_evt_ids_sys_prop_str)) {
		clear_binary_evt_data_evt_ids_str = clear_evt_ids_sys_prop_str.trim();
		clear_binary_evt_data_evt_ids.clear();

		// Spaces around commas are dropped, so "5, 7" yields entries "5" and "7".
		String[] clear_evt_ids = clear_binary_evt_data_evt_ids_str.split("\\s*,\\s*");
		for (int i=0; i<clear_evt_ids.length; i++) {
		    clear_binary_evt_data_evt_ids.add(clear_evt_ids[i]);
		}
	    }

	    // Only the ID's low word is matched, as a decimal string, against the set's entries.
	    String event_id_str = Integer.toString(belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(event_id));
	    should_desensitize = !clear_binary_evt_data_evt_ids.contains(event_id_str);
	}
	
	return should_desensitize;
    }
    
    // >--------------------------------- instance variables ---------------------------------< \\
    
    private byte[] clear_data;
    private byte[] desensitized_data;
    private static String clear_binary_evt_data_evt_ids_str = null;
    /**
     * This set is also the lock object for reading and rebuilding the cached list.
     */
    private static java.util.HashSet<String> clear_binary_evt_data_evt_ids = new java.util.HashSet<String>();
}

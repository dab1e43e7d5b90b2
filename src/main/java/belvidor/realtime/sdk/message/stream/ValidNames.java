package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

//
// this class is used in a small cache inside the StreamMessage class
// holding the valid names of a stream formatter.
// It is package private and is not meant to be broadcast
//
class ValidNames
{
	/**
	 * These tables are handed to every StreamMessage built on the same formatter, so they must not
	 * be changed.
	 */
	Hashtable valid_field_names = null;
	Hashtable valid_repeat_names = null;
	
	public ValidNames(Hashtable valid_field_names,Hashtable valid_repeat_names)
	{
		this.valid_field_names = valid_field_names;
		this.valid_repeat_names = valid_repeat_names;
    }
}
